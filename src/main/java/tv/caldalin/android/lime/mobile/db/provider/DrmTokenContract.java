package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Contract for the drm_token table: DRM tokens kept until they expire.
 */
public final class DrmTokenContract {

    public static final String TABLE_NAME = "drm_token";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Each column under the name "drm_token_" + column, as the domain reads it.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "_id AS drm_token__id",
            "drm_id AS drm_token_drm_id",
            "drm_type AS drm_token_drm_type",
            "content_type AS drm_token_content_type",
            "content_id AS drm_token_content_id",
            "asset_id AS drm_token_asset_id",
            "action AS drm_token_action",
            "token AS drm_token_token",
            "license_server AS drm_token_license_server",
            "expire_date AS drm_token_expire_date"
    };

    private DrmTokenContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, drm_id LONG, drm_type TEXT, content_type TEXT, content_id LONG, asset_id LONG, action TEXT, token TEXT, license_server TEXT, expire_date LONG)";
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
