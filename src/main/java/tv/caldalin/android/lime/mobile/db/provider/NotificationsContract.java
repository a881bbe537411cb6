package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Contract for the notifications table: reminders set on this device, _id being the programme id.
 */
public final class NotificationsContract {

    public static final String TABLE_NAME = "notifications";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Each column under the name "notifications_" + column, as the domain reads it.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "_id AS notifications__id",
            "channel_id AS notifications_channel_id",
            "channel_name AS notifications_channel_name",
            "epg_name AS notifications_epg_name",
            "notification_time AS notifications_notification_time"
    };

    private NotificationsContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id LONG PRIMARY KEY ON CONFLICT REPLACE, channel_id LONG, channel_name TEXT, epg_name TEXT, notification_time LONG)";
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
