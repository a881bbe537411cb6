package tv.caldalin.android.lime.mobile.utils;

import android.content.ContentValues;
import android.content.Context;

import androidx.collection.LongSparseArray;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public final class AccessLevelUtils {

    /**
     * What the current profile may do with content of an access level: open it, open it after
     * its PIN, or not open it.
     */
    public enum AccessLevelState {
        ACCESS, BLOCKED_BY_PIN, BLOCKED_BY_MAX_ACCESS_LEVEL
    }

    private AccessLevelUtils() {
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
     * Compares the level's order with the current profile's level: a level above it needs the
     * profile's PIN where the profile has one enabled, and is closed otherwise. Without a profile,
     * a level or a known order, content is open.
     */
    public static AccessLevelState isAccessByAccessLevel(Context context, Long accessLevelId) {
        Profile profile = DataCache.getInst().getCurProfile();
        if (profile == null || accessLevelId == null || profile.getCurrentAccessLevelId() == null) {
            return AccessLevelState.ACCESS;
        }
        LongSparseArray<AccessLevelDictionaryDomain> levels = AccessLevelDictionaryDomain.loadAllAsIdMap(context.getContentResolver());
        AccessLevelDictionaryDomain level = levels.get(accessLevelId);
        AccessLevelDictionaryDomain profileLevel = levels.get(profile.getCurrentAccessLevelId());
        if (level == null || profileLevel == null || level.getAccessLevel().getSortOrder() == null
                || profileLevel.getAccessLevel().getSortOrder() == null
                || level.getAccessLevel().getSortOrder() <= profileLevel.getAccessLevel().getSortOrder()) {
            return AccessLevelState.ACCESS;
        }
        return Boolean.TRUE.equals(profile.getPinEnable()) ? AccessLevelState.BLOCKED_BY_PIN : AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL;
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
