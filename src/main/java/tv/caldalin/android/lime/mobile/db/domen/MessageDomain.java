/*
 * Keeps server messages in the message table, so that the status a message gets on this device is
 * stored. saveNewMessage looks the message up by the server's id through load and inserts it only
 * when no row exists, so repeated calls for one message give a single row. save then inserts or
 * updates, depending on whether the local row id is known yet. Both constructors are private, so
 * instances come only from load and saveNewMessage.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import tv.caldalin.android.lime.mobile.db.provider.MessageContract;
import tv.caldalin.android.sdk.sdp.objects.Message;

/**
 * A server message kept on the device once it was opened, with the status it was given here.
 */
public class MessageDomain {

    /**
     * The local row id, which stays 0 until the row is inserted; save uses 0 to choose insert over
     * update.
     */
    private long id;
    /**
     * The server's id of the message, used by load as the lookup key, unlike the local row id.
     */
    private int messageId;
    /**
     * May be null; getStatus reports null as 0.
     */
    private Integer status;
    private Long date;
    private Long endDate;
    private Integer autohideTimeout;
    private String text;
    private String name;
    private String logo;

    private MessageDomain(Message message) {
        messageId = message.getId();
        status = message.getStatus();
        date = message.getStartDate();
        endDate = message.getEndDate();
        autohideTimeout = message.getAutohideTimeout();
        text = message.getText();
        name = message.getName();
        logo = message.getLogo();
    }

    private MessageDomain(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow(MessageContract.Columns._ID));
        messageId = cursor.getInt(cursor.getColumnIndexOrThrow(MessageContract.Columns.MESSAGE_ID));
        status = cursor.getInt(cursor.getColumnIndexOrThrow(MessageContract.Columns.STATUS));
        // The date, end date and autohide timeout columns may be NULL, and isNull keeps them as
        // null instead of 0.
        date = cursor.isNull(cursor.getColumnIndexOrThrow(MessageContract.Columns.DATE)) ? null
                : cursor.getLong(cursor.getColumnIndexOrThrow(MessageContract.Columns.DATE));
        endDate = cursor.isNull(cursor.getColumnIndexOrThrow(MessageContract.Columns.END_DATE)) ? null
                : cursor.getLong(cursor.getColumnIndexOrThrow(MessageContract.Columns.END_DATE));
        autohideTimeout = cursor.isNull(cursor.getColumnIndexOrThrow(MessageContract.Columns.AUTOHIDE_TIMEOUT)) ? null
                : cursor.getInt(cursor.getColumnIndexOrThrow(MessageContract.Columns.AUTOHIDE_TIMEOUT));
        text = cursor.getString(cursor.getColumnIndexOrThrow(MessageContract.Columns.TEXT));
        name = cursor.getString(cursor.getColumnIndexOrThrow(MessageContract.Columns.NAME));
        logo = cursor.getString(cursor.getColumnIndexOrThrow(MessageContract.Columns.LOGO));
    }

    /**
     * @return the stored message with the server's id, or null
     */
    public static MessageDomain load(ContentResolver contentResolver, int messageId) {
        // try-with-resources also accepts a null cursor and skips closing it, and the null check
        // below then returns null.
        try (Cursor cursor = contentResolver.query(MessageContract.CONTENT_URI, MessageContract.PROJECTION,
                MessageContract.Columns.MESSAGE_ID + " = ?", new String[]{String.valueOf(messageId)}, null)) {
            // When several rows share the server id, only the first is used.
            return cursor != null && cursor.moveToFirst() ? new MessageDomain(cursor) : null;
        }
    }

    /**
     * Stores the message unless it is stored already; returns the stored one.
     */
    public static MessageDomain saveNewMessage(ContentResolver contentResolver, Message message) {
        // An already stored message is returned as it is in the table, so its local status is kept
        // and any fields the server changed since are not written.
        MessageDomain stored = load(contentResolver, message.getId());
        if (stored != null) {
            return stored;
        }
        MessageDomain domain = new MessageDomain(message);
        domain.save(contentResolver);
        return domain;
    }

    public void save(ContentResolver contentResolver) {
        ContentValues values = new ContentValues();
        values.put(MessageContract.Columns.MESSAGE_ID, messageId);
        values.put(MessageContract.Columns.STATUS, status);
        values.put(MessageContract.Columns.DATE, date);
        values.put(MessageContract.Columns.END_DATE, endDate);
        values.put(MessageContract.Columns.AUTOHIDE_TIMEOUT, autohideTimeout);
        values.put(MessageContract.Columns.TEXT, text);
        values.put(MessageContract.Columns.NAME, name);
        values.put(MessageContract.Columns.LOGO, logo);
        if (id == 0) {
            Uri uri = contentResolver.insert(MessageContract.CONTENT_URI, values);
            // The new row id is the uri's last segment, so a uri ending in /12 gives 12. A null
            // uri leaves id at 0, so the next save tries another insert.
            id = uri == null ? 0 : Long.parseLong(uri.getLastPathSegment());
        } else {
            // Updates by local row id, writing every field, including messageId.
            contentResolver.update(MessageContract.buildUri(id), values, null, null);
        }
    }

    public int getMessageId() {
        return messageId;
    }

    public Integer getStatus() {
        // A null status reads as 0 for callers.
        return status == null ? 0 : status;
    }

    /**
     * Changes only the in-memory value; save must be called to store it.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getDate() {
        return date;
    }

    public Long getEndDate() {
        return endDate;
    }

    public Integer getAutohideTimeout() {
        return autohideTimeout;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
