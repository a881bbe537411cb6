/*
 * Keeps one subtitle-language choice per content id and type string, reading and writing it
 * through the content resolver. save deletes the earlier row for the same pair before it inserts,
 * so repeated saves for a pair leave a single row. loadByContentIdType builds an instance from the
 * first matching row with the private cursor constructor. delete is public, so callers can also
 * clear a choice without saving a new one.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import tv.caldalin.android.lime.mobile.db.provider.exstension.SubtitlesContract;

/**
 * The subtitle language chosen for a content (a channel or a video), kept in the subtitles table.
 */
public class SubtitlesDomain {

    public enum ContentType {
        CHANNEL, VIDEO
    }

    /**
     * The choice: the content, its type, the profile that made it and the language.
     */
    public static class Subtitles {
        public long contentId;
        public String type;
        public long profileId;
        public String langCode;
        public String name;
    }

    /**
     * Created at declaration so that both constructors fill the same object field by field.
     */
    public Subtitles subtitles = new Subtitles();

    public SubtitlesDomain(long contentId, String type, long profileId, String langCode, String name) {
        subtitles.contentId = contentId;
        subtitles.type = type;
        subtitles.profileId = profileId;
        subtitles.langCode = langCode;
        subtitles.name = name;
    }

    /**
     * The cursor must carry the projection's "subtitles_"-prefixed column names; a missing one
     * makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private SubtitlesDomain(Cursor cursor) {
        subtitles.contentId = cursor.getLong(cursor.getColumnIndexOrThrow("subtitles_content_id"));
        subtitles.type = cursor.getString(cursor.getColumnIndexOrThrow("subtitles_type"));
        subtitles.profileId = cursor.getLong(cursor.getColumnIndexOrThrow("subtitles_profile_id"));
        subtitles.langCode = cursor.getString(cursor.getColumnIndexOrThrow("subtitles_langCode"));
        subtitles.name = cursor.getString(cursor.getColumnIndexOrThrow("subtitles_name"));
    }

    /**
     * Replaces the stored choice for the same content and type.
     */
    public void save(ContentResolver contentResolver) {
        // The delete runs first so the insert replaces the old choice instead of adding a second
        // row for the pair.
        delete(contentResolver, subtitles.contentId, subtitles.type);
        ContentValues values = new ContentValues();
        values.put("content_id", subtitles.contentId);
        values.put("type", subtitles.type);
        values.put("profile_id", subtitles.profileId);
        values.put("langCode", subtitles.langCode);
        values.put("name", subtitles.name);
        // update_time records the wall-clock milliseconds at save time, not a value taken from the
        // caller.
        values.put("update_time", System.currentTimeMillis());
        contentResolver.insert(SubtitlesContract.CONTENT_URI, values);
    }

    public static void delete(ContentResolver contentResolver, long contentId, String type) {
        // Both the content id, passed as a string argument, and the type must match for a row to
        // be removed.
        contentResolver.delete(SubtitlesContract.CONTENT_URI, "content_id = ? AND type = ?",
                new String[]{String.valueOf(contentId), type});
    }

    /**
     * @return the stored choice, or null when there is none
     */
    public static SubtitlesDomain loadByContentIdType(ContentResolver contentResolver, long contentId, String type) {
        Cursor cursor = contentResolver.query(SubtitlesContract.CONTENT_URI, SubtitlesContract.PROJECTION,
                "content_id = ? AND type = ?", new String[]{String.valueOf(contentId), type}, null);
        // ContentResolver.query may return null; this method then answers null, the same as when
        // no row matches.
        if (cursor == null) {
            return null;
        }
        try {
            // If several rows match, only the first is read.
            return cursor.moveToFirst() ? new SubtitlesDomain(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
