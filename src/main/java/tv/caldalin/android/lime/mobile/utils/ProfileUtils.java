/*
 * Keeps the settings and the channel table in step with the current profile. Profiles are ordered
 * by id, the chosen profile's id and access level go into PreferenceUtils, and each channel's
 * cur_profile_accessory flag is set to 1 or 0 through the ContentResolver. The flag comes from
 * comparing the channel's access level sort order with that of the profile's level.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public final class ProfileUtils {

    private ProfileUtils() {
    }

    /**
     * @return the profiles by id, the account's first profile first
     */
    public static List<Profile> sortProfiles(List<Profile> profiles) {
        // Copies the list so the caller's list keeps its order; null gives an empty list.
        List<Profile> sorted = profiles == null ? new ArrayList<Profile>() : new ArrayList<>(profiles);
        // A null id sorts as 0, so ids null, 7, 3 come out as null, 3, 7.
        Collections.sort(sorted, (a, b) -> Long.compare(a.getId() == null ? 0 : a.getId(), b.getId() == null ? 0 : b.getId()));
        return sorted;
    }

    /**
     * Stores the current profile's id and access level.
     */
    public static void updateProfileParams(Profile profile) {
        if (profile == null) {
            return;
        }
        if (profile.getId() != null) {
            PreferenceUtils.putLong("cur_p", profile.getId());
        }
        // A missing access level is stored as 0 rather than leaving the previous profile's level
        // in place.
        PreferenceUtils.putLong("key_max_level_id", profile.getCurrentAccessLevelId() == null ? 0 : profile.getCurrentAccessLevelId());
    }

    /**
     * Marks the channels the profile may watch (cur_profile_accessory 1): those whose access
     * level is not above the profile's. Without a known profile level every channel is open.
     */
    public static void updateLockedChannelByProfile(Context context, Profile profile) {
        // A null profile, a null level id or a level that loads as null all take the branch that
        // opens every channel.
        AccessLevelDictionaryDomain level = profile == null || profile.getCurrentAccessLevelId() == null ? null
                : AccessLevelDictionaryDomain.load(context.getContentResolver(), profile.getCurrentAccessLevelId());
        ContentValues open = new ContentValues();
        open.put(ChannelContract.Columns.CUR_PROFILE_ACCESSORY, 1);
        if (level == null) {
            context.getContentResolver().update(ChannelContract.CONTENT_URI, open, null, null);
            return;
        }
        String[] args = {String.valueOf(level.getAccessLevel().getSortOrder())};
        // Channels with no sort order count as open; with a level sort order of 20, channels at 20
        // or below get 1.
        context.getContentResolver().update(ChannelContract.CONTENT_URI, open,
                ChannelContract.Columns.ACCESS_LEVEL_SORT_ORDER + " IS NULL OR " + ChannelContract.Columns.ACCESS_LEVEL_SORT_ORDER + " <= ?", args);
        ContentValues locked = new ContentValues();
        locked.put(ChannelContract.Columns.CUR_PROFILE_ACCESSORY, 0);
        // Channels above the level get 0; together with the update before, every row gets a flag,
        // and rows with a NULL sort order get 1.
        context.getContentResolver().update(ChannelContract.CONTENT_URI, locked,
                ChannelContract.Columns.ACCESS_LEVEL_SORT_ORDER + " > ?", args);
    }
}
