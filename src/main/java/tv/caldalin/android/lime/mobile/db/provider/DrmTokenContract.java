package tv.caldalin.android.lime.mobile.db.provider;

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
            "drm_id AS drm_token_drm_id",
            "channel AS drm_token_channel",
            "token AS drm_token_token",
            "servers AS drm_token_servers",
            "actions AS drm_token_actions",
            "exp_date AS drm_token_exp_date"
    };

    private DrmTokenContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, drm_id TEXT, channel LONG, token TEXT, servers TEXT, actions TEXT, exp_date LONG)";
    }

    /**
     * The tokens of one content; DRMManager selects them by the channel column itself.
     */
    public static Uri buildUri(long contentId) {
        return CONTENT_URI.buildUpon().appendQueryParameter("channel", String.valueOf(contentId)).build();
    }
}
