package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Contract for the movie table: films of the older catalogue, _id being the film id, and the
 * descriptions kept for catalogue items.
 */
public final class MovieContract {

    public static final String TABLE_NAME = "movie";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private MovieContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id LONG PRIMARY KEY ON CONFLICT REPLACE, name TEXT, android_id TEXT, description TEXT)";
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
