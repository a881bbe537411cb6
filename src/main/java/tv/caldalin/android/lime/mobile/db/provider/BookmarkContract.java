package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Contract for the bookmark table: bookmarks in movies and programmes.
 */
public final class BookmarkContract {

    public static final String TABLE_NAME = "bookmark";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Each column under the name "bookmark_" + column, as the domain reads it.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "_id AS bookmark__id",
            "content_id AS bookmark_content_id",
            "type AS bookmark_type",
            "value AS bookmark_value",
            "uuid AS bookmark_uuid",
            "profile_id AS bookmark_profile_id",
            "update_time AS bookmark_update_time",
            "comment AS bookmark_comment"
    };

    private BookmarkContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id LONG, type TEXT, value LONG, uuid TEXT, profile_id LONG, update_time LONG, comment TEXT)";
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
