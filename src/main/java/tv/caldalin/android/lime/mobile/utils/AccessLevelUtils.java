package tv.caldalin.android.lime.mobile.utils;

import android.content.ContentValues;
import android.content.Context;

import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;

public final class AccessLevelUtils {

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
}
