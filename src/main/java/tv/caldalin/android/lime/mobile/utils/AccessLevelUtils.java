package tv.caldalin.android.lime.mobile.utils;

import android.content.ContentValues;
import android.content.Context;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public final class AccessLevelUtils {

    /**
     * Whether content of an access level may be shown to the current profile, or only after the
     * profile's PIN.
     */
    public enum AccessLevelState {
        ACCESSIBLE,
        BLOCKED_BY_PIN,
        BLOCKED_BY_MAX_ACCESS_LEVEL
    }

    private AccessLevelUtils() {
    }

    /**
     * Content is blocked when its access level ranks above the current profile's (open with the
     * PIN where the profile has one enabled); content or a profile without a level, or a level the
     * dictionary lacks, is accessible.
     */
    public static AccessLevelState isAccessByAccessLevel(Context context, Long accessLevelId) {
        Profile profile = DataCache.getInst().getCurProfile();
        if (accessLevelId == null || profile == null || profile.getCurrentAccessLevelId() == null) {
            return AccessLevelState.ACCESSIBLE;
        }
        AccessLevelDictionaryDomain content = AccessLevelDictionaryDomain.load(context.getContentResolver(), accessLevelId);
        AccessLevelDictionaryDomain allowed = AccessLevelDictionaryDomain.load(context.getContentResolver(), profile.getCurrentAccessLevelId());
        if (content != null && allowed != null && content.getAccessLevel().getSortOrder() != null
                && allowed.getAccessLevel().getSortOrder() != null
                && content.getAccessLevel().getSortOrder() > allowed.getAccessLevel().getSortOrder()) {
            return Boolean.TRUE.equals(profile.getPinEnable())
                    ? AccessLevelState.BLOCKED_BY_PIN : AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL;
        }
        return AccessLevelState.ACCESSIBLE;
    }

    /**
     * Copies each access level's sort order from the dictionary onto the channels of that level.
     */
    public static void setupSortOrder(Context context) {
        for (AccessLevelDictionaryDomain level : AccessLevelDictionaryDomain.loadAll(context.getContentResolver())) {
            ContentValues values = new ContentValues();
            values.put(ChannelContract.Columns.ACCESS_LEVEL_SORT_ORDER, level.getAccessLevel().getSortOrder());
            context.getContentResolver().update(ChannelContract.CONTENT_URI, values,
                    ChannelContract.Columns.ACCESS_LEVEL_ID + " = ?", new String[]{String.valueOf(level.getAccessLevel().getId())});
        }
    }

    /**
     * @return the sort order of the access level, 0 for none or one the dictionary lacks
     */
    public static int getSortOrder(Long accessLevelId) {
        AccessLevelDictionaryDomain level = accessLevelId == null ? null
                : AccessLevelDictionaryDomain.load(BaseApp.getInstance().getContentResolver(), accessLevelId);
        return level == null || level.getAccessLevel().getSortOrder() == null ? 0 : level.getAccessLevel().getSortOrder();
    }

    /**
     * @return the highest access level id content may have for the profile's level; no limit when
     * the dictionary lacks that level
     */
    public static long checkMaxAccessLevelForContent(Context context, long maxAccessLevelId) {
        return AccessLevelDictionaryDomain.load(context.getContentResolver(), maxAccessLevelId) != null
                ? maxAccessLevelId : Long.MAX_VALUE;
    }
}
