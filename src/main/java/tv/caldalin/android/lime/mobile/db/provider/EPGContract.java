package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentUris;
import android.net.Uri;

/**
 * Contract for the epg table: one row per programme, _id being the programme id.
 */
public final class EPGContract {

    public static final String TABLE_NAME = "epg";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Each column under the name "epg_" + column, as the domain reads it.
     */
    public static final String[] PROJECTION = new String[]{
            "_id",
            "_id AS epg__id",
            "channel_id AS epg_channel_id",
            "name AS epg_name",
            "description AS epg_description",
            "start_date AS epg_start_date",
            "end_date AS epg_end_date",
            "access_level_id AS epg_access_level_id",
            "logo AS epg_logo",
            "channel_logo AS epg_channel_logo",
            "series_number AS epg_series_number",
            "recordable AS epg_recordable",
            "rec_series AS epg_rec_series"
    };

    private EPGContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id LONG PRIMARY KEY ON CONFLICT REPLACE, channel_id LONG, name TEXT, description TEXT, start_date LONG, end_date LONG, access_level_id LONG, logo TEXT, channel_logo TEXT, series_number TEXT, recordable INTEGER, rec_series INTEGER)";
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }
}
