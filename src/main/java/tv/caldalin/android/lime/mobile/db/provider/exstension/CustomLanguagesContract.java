package tv.caldalin.android.lime.mobile.db.provider.exstension;

import android.content.ContentUris;
import android.net.Uri;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

/**
 * Contract for the custom_languages table: language names the server defines.
 */
public final class CustomLanguagesContract {

    public static final String TABLE_NAME = "custom_languages";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Each column under the name "custom_languages_" + column, as the domain reads it.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "_id AS custom_languages__id",
            "external_id AS custom_languages_external_id",
            "name AS custom_languages_name"
    };

    private CustomLanguagesContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, external_id TEXT, name TEXT)";
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
