/*
 * Checks whether the local channel table holds at least one row by querying the content resolver
 * for only the channel id column.
 */
package tv.caldalin.android.lime.mobile.content;

import android.content.Context;
import android.database.Cursor;

import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;

public final class ContentWorkerMain {

    private ContentWorkerMain() {
    }

    /**
     * @return true when the local database holds channels from an earlier loading
     */
    public static boolean isDataLoaded(Context context) {
        // Only _ID is projected because just the row count matters. A null cursor counts as
        // nothing loaded.
        Cursor cursor = context.getContentResolver().query(ChannelContract.buildLimitUri(0, 1),
                new String[]{ChannelContract.Names._ID}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
