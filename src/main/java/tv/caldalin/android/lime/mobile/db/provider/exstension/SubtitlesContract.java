package tv.caldalin.android.lime.mobile.db.provider.exstension;

import android.content.ContentUris;
import android.net.Uri;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

/**
 * Contract for the subtitles table: the subtitle track chosen for each content.
 */
public final class SubtitlesContract {

    public static final String TABLE_NAME = "subtitles";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Each column under the name "subtitles_" + column, as the domain reads it.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "_id AS subtitles__id",
            "content_id AS subtitles_content_id",
            "type AS subtitles_type",
            "profile_id AS subtitles_profile_id",
            "langCode AS subtitles_langCode",
            "name AS subtitles_name",
            "update_time AS subtitles_update_time"
    };

    private SubtitlesContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id LONG, type TEXT, profile_id LONG, langCode TEXT, name TEXT, update_time LONG)";
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
