package tv.caldalin.android.lime.mobile.db.domen.exstension;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.MediaPositionContract;
import tv.caldalin.android.lime.mobile.enums.IEnumUtils;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.sdk.sdp.objects.MediaPosition;

/**
 * Where the profile last stopped in a programme or a movie, as kept in the local database; id is
 * the content's id.
 */
public class MediaPositionDomain {

    /**
     * What a position belongs to; the name is the type the server uses.
     */
    public enum ContentType {
        PROGRAM,
        VIDEOMOVIE
    }

    public Long id;
    public ContentType contentType;
    public Long value;
    public String action;
    public String profileName;
    public String resourceId;
    public DateTime date;
    /**
     * Filled in by MediaPositionsLoader from the movie or programme: when it starts and ends, and
     * for a programme the channel's name; not stored.
     */
    public Date startDate;
    public Date endDate;
    public String channelName;

    public MediaPositionDomain(MediaPosition mediaPosition) {
        id = Long.parseLong(mediaPosition.getContentId());
        contentType = contentType(mediaPosition.getType());
        value = mediaPosition.getValue();
        action = mediaPosition.getAction();
        profileName = mediaPosition.getProfile();
        resourceId = mediaPosition.getResourceId();
        date = new DateTime(mediaPosition.getDate() == null ? 0 : mediaPosition.getDate().getTime());
    }

    private MediaPositionDomain(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("media_position_content_id"));
        contentType = contentType(cursor.getString(cursor.getColumnIndexOrThrow("media_position_type")));
        value = cursor.getLong(cursor.getColumnIndexOrThrow("media_position_value"));
        action = cursor.getString(cursor.getColumnIndexOrThrow("media_position_action"));
        profileName = cursor.getString(cursor.getColumnIndexOrThrow("media_position_profile"));
        resourceId = cursor.getString(cursor.getColumnIndexOrThrow("media_position_resource_id"));
        date = new DateTime(cursor.getLong(cursor.getColumnIndexOrThrow("media_position_date")));
    }

    /**
     * @return the type with the name, or null for a type the program does not know
     */
    private static ContentType contentType(String name) {
        try {
            return name == null ? null : IEnumUtils.valueOfIgnoreCase(ContentType.class, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("content_id", id);
        values.put("type", contentType == null ? null : contentType.name());
        values.put("value", value);
        values.put("action", action);
        values.put("profile", profileName);
        values.put("resource_id", resourceId);
        values.put("date", date.getMillis());
        return values;
    }

    /**
     * @return the stored position of the content, or null when there is none
     */
    public static MediaPositionDomain load(ContentResolver contentResolver, long contentId) {
        Cursor cursor = contentResolver.query(MediaPositionContract.CONTENT_URI, MediaPositionContract.PROJECTION,
                "content_id = ?", new String[]{String.valueOf(contentId)}, "date DESC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new MediaPositionDomain(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the stored position of the content, or null when there is none
     */
    public static MediaPositionDomain loadLastMediaPosition(ContentResolver contentResolver, long contentId) {
        return load(contentResolver, contentId);
    }

    /**
     * @return every stored position, the latest first
     */
    public static List<MediaPositionDomain> loadHistoryMediaPositions(ContentResolver contentResolver) {
        List<MediaPositionDomain> positions = new ArrayList<>();
        Cursor cursor = contentResolver.query(MediaPositionContract.CONTENT_URI, MediaPositionContract.PROJECTION,
                null, null, "date DESC");
        if (cursor == null) {
            return positions;
        }
        try {
            while (cursor.moveToNext()) {
                positions.add(new MediaPositionDomain(cursor));
            }
        } finally {
            cursor.close();
        }
        return positions;
    }

    /**
     * Replaces every stored position with the given ones.
     */
    public static void save(List<MediaPosition> mediaPositions, ContentResolver contentResolver) {
        contentResolver.delete(MediaPositionContract.CONTENT_URI, null, null);
        List<ContentValues> rows = new ArrayList<>();
        for (MediaPosition mediaPosition : mediaPositions) {
            rows.add(new MediaPositionDomain(mediaPosition).toContentValues());
        }
        BaseDbProvider.bulkInsert(MediaPositionContract.TABLE_NAME, rows);
    }

    /**
     * Stores one position in place of the content's earlier one; the title is not kept.
     */
    public static void save(MediaPosition mediaPosition, String title, ContentResolver contentResolver) {
        contentResolver.delete(MediaPositionContract.CONTENT_URI, "content_id = ?", new String[]{mediaPosition.getContentId()});
        contentResolver.insert(MediaPositionContract.CONTENT_URI, new MediaPositionDomain(mediaPosition).toContentValues());
    }

    /**
     * @return the name of the programme the device last played, or null when the guide has none
     */
    public static String getNowPlayingText(Context context, Device device) {
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(MediaPositionContract.CONTENT_URI, MediaPositionContract.PROJECTION,
                "resource_id = ? AND type = ?", new String[]{device.getUid(), ContentType.PROGRAM.name()}, "date DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            List<EPGDomain> epgs = EPGDomain.getList(resolver.query(EPGContract.buildUri(new MediaPositionDomain(cursor).id),
                    EPGContract.PROJECTION, null, null, null));
            return epgs.isEmpty() ? null : epgs.get(0).epg.getName();
        }
    }
}
