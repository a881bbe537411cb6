package tv.caldalin.android.lime.mobile.db.provider;

import android.net.Uri;

/**
 * Contract for the aspect_ratio table: the aspect ratio chosen in the player for a content.
 */
public final class AspectRatioContract {

    public static final String TABLE_NAME = "aspect_ratio";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    public static final String[] PROJECTION = new String[]{
            "_id",
            "type AS aspect_ratio_type",
            "content_id AS aspect_ratio_content_id",
            "update_time AS aspect_ratio_update_time",
            "aspect_ratio AS aspect_ratio_aspect_ratio"
    };

    private AspectRatioContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, content_id LONG, update_time LONG, aspect_ratio INTEGER)";
    }
}
