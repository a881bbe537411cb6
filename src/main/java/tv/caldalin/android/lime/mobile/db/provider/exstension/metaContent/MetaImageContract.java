package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.net.Uri;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

/**
 * Contract for the meta_image table: the images of each catalogue item
 * (screenshots separated by commas).
 */
public final class MetaImageContract {

    public static final String TABLE_NAME = "meta_image";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private MetaImageContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, meta_content_id LONG, logo TEXT, poster TEXT, screenshots TEXT)";
    }
}
