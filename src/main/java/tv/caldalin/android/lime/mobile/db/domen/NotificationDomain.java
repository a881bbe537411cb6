/*
 * Stores programme reminders in the notifications table and reads them back. The public
 * constructor builds a reminder from an EPGDomain and looks up the channel name through
 * ChannelDomain.load. save inserts the reminder and reports success by the returned uri, remove
 * deletes one row and removeAll deletes every row. Both load methods query with
 * NotificationsContract.PROJECTION and pass the cursor to getList, which turns each row into a
 * reminder and closes the cursor.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.NotificationsContract;

/**
 * A reminder of a programme, kept on this device until its alarm has gone off; its id is the
 * programme's id.
 */
public class NotificationDomain {

    public long id;
    public long channelId;
    public String channelName;
    public String epgName;
    /**
     * When the programme starts, in milliseconds.
     */
    public long notificationTime;

    /**
     * A reminder of the programme, named after its channel as stored.
     */
    public NotificationDomain(EPGDomain epgDomain, ContentResolver contentResolver) {
        // The reminder's id is the programme's id, so remove and load(context, id) address it by
        // the programme.
        id = epgDomain.epg.getId();
        channelId = epgDomain.epg.getChannelId();
        epgName = epgDomain.epg.getName();
        // The reminder time is the programme's start; startTime throws when the programme has no
        // start date.
        notificationTime = epgDomain.startTime();
        ChannelDomain channelDomain = ChannelDomain.load(contentResolver, channelId);
        // A channel missing from the table gives an empty name rather than null, so the reminder
        // can still be saved.
        channelName = channelDomain == null ? "" : channelDomain.channel.getName();
    }

    private NotificationDomain(Cursor cursor) {
        // Columns are read under their notifications_ prefixed aliases, which rows queried with
        // NotificationsContract.PROJECTION must carry.
        id = cursor.getLong(cursor.getColumnIndexOrThrow("notifications__id"));
        channelId = cursor.getLong(cursor.getColumnIndexOrThrow("notifications_channel_id"));
        channelName = cursor.getString(cursor.getColumnIndexOrThrow("notifications_channel_name"));
        epgName = cursor.getString(cursor.getColumnIndexOrThrow("notifications_epg_name"));
        notificationTime = cursor.getLong(cursor.getColumnIndexOrThrow("notifications_notification_time"));
    }

    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("channel_id", channelId);
        values.put("channel_name", channelName);
        values.put("epg_name", epgName);
        values.put("notification_time", notificationTime);
        return values;
    }

    /**
     * @return true when the reminder was stored
     */
    public boolean save(ContentResolver contentResolver) {
        // ContentResolver.insert gives null when the row was not inserted, and that null is
        // reported as false.
        return contentResolver.insert(NotificationsContract.CONTENT_URI, toContentValues()) != null;
    }

    public void remove(ContentResolver contentResolver) {
        // Deletes by the programme id in the uri; no row is an error.
        contentResolver.delete(NotificationsContract.buildUri(id), null, null);
    }

    public static void removeAll(ContentResolver contentResolver) {
        contentResolver.delete(NotificationsContract.CONTENT_URI, null, null);
    }

    /**
     * @return the stored reminder, or null when there is none with the id
     */
    public static NotificationDomain load(Context context, long id) {
        List<NotificationDomain> list = getList(context.getContentResolver().query(NotificationsContract.buildUri(id),
                NotificationsContract.PROJECTION, null, null, null));
        // The uri names one id, and only the first row read is used.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return every stored reminder, earliest first
     */
    public static List<NotificationDomain> load(Context context) {
        // Earliest start first, so the next reminder due is at index 0.
        return getList(context.getContentResolver().query(NotificationsContract.CONTENT_URI,
                NotificationsContract.PROJECTION, null, null, "notification_time ASC"));
    }

    private static List<NotificationDomain> getList(Cursor cursor) {
        List<NotificationDomain> list = new ArrayList<>();
        if (cursor != null) {
            try {
                // There is no rewind, so reading starts at the cursor's current position, which
                // for the freshly queried cursors from load is before the first row.
                while (cursor.moveToNext()) {
                    list.add(new NotificationDomain(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }
}
