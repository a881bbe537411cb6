package tv.caldalin.android.lime.mobile.db.provider.exstension;

import android.content.ContentUris;
import android.net.Uri;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

/**
 * Contract for the media_position table: where each content was last stopped.
 */
public final class MediaPositionContract {

    public static final String TABLE_NAME = "media_position";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Each column under the name "media_position_" + column, as the domain reads it.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "_id AS media_position__id",
            "content_id AS media_position_content_id",
            "type AS media_position_type",
            "value AS media_position_value",
            "action AS media_position_action",
            "profile AS media_position_profile",
            "resource_id AS media_position_resource_id",
            "date AS media_position_date"
    };

    private MediaPositionContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id LONG, type TEXT, value LONG, action TEXT, profile TEXT, resource_id TEXT, date LONG)";
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
