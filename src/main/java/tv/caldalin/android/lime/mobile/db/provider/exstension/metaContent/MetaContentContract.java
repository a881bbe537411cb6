package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

import android.content.ContentUris;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;

/**
 * Contract for the MetaСontent table: catalogue items, _id being the item id. The name is
 * spelt with a Cyrillic С, as the join contracts spell it. A query names each column as
 * "MetaСontent_" + column, as MetaContentDomain reads it.
 */
public final class MetaContentContract {

    public static final String TABLE_NAME = "Meta\u0421ontent";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * The stored columns besides _id, with their types.
     */
    private static final String[][] COLUMNS = {
            {"type", "TEXT"}, {"film_url", "TEXT"}, {"provider_id", "LONG"}, {"seasonId", "LONG"},
            {"seriesId", "LONG"}, {"name", "TEXT"}, {"drm_type", "TEXT"}, {"dvr_drm_type", "TEXT"},
            {"description", "TEXT"}, {"originalName", "TEXT"}, {"year", "TEXT"}, {"seriesUniqueId", "TEXT"},
            {"accessLevel", "LONG"}, {"accessLevelSortOrder", "INTEGER"}, {"recommended", "INTEGER"},
            {"startDate", "LONG"}, {"endDate", "LONG"}, {"version", "LONG"}, {"parent", "LONG"},
            {"duration", "INTEGER"}, {"genres_ids", "TEXT"}, {"genres_names", "TEXT"}, {"country", "TEXT"},
            {"actors", "TEXT"}, {"logo", "TEXT"}, {"imdb_r", "REAL"}, {"kinop_r", "REAL"}, {"directors", "TEXT"},
            {"purchased", "INTEGER"}, {"services", "TEXT"}
    };

    public static final String[] PROJECTION = new String[COLUMNS.length + 1];
    public static final Map<String, String> PROJECTION_MAP = new HashMap<>();

    static {
        PROJECTION[0] = "_id";
        PROJECTION_MAP.put("_id", TABLE_NAME + "._id");
        for (int i = 0; i < COLUMNS.length; i++) {
            String alias = TABLE_NAME + "_" + COLUMNS[i][0];
            PROJECTION[i + 1] = alias;
            PROJECTION_MAP.put(alias, TABLE_NAME + "." + COLUMNS[i][0] + " AS " + alias);
        }
    }

    private MetaContentContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        StringBuilder sb = new StringBuilder("DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id LONG PRIMARY KEY ON CONFLICT REPLACE");
        for (String[] column : COLUMNS) {
            sb.append(", ").append(column[0]).append(' ').append(column[1]);
        }
        return sb.append(')').toString();
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /**
     * The items of one type (MetaContentType name).
     */
    public static Uri buildUriByType(String type) {
        return CONTENT_URI.buildUpon().appendPath("type").appendPath(type).build();
    }
}
