/*
 * Describes a content-provider view that joins content metadata rows with the favorites table on
 * favorites.content_id, for listing favorite items. It supplies the join expression used as the
 * table name, the URI and MIME types that identify it, an ascending sort on the favorites' own
 * sort_order, and two column sets: qualified column names and a map from flat alias names to
 * aliased SQL expressions.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FavoritesMoviesJoinContract{

    public static String TABLE_NAME = "Meta\u0421ontent JOIN favorites ON ( Meta\u0421ontent._id = favorites.content_id )";
    public static String URI_PATH = "Meta\u0421ontent-join-favorites";
    public static Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    public static String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    /**
     * CONTENT_TYPE_LIST is vnd.android.cursor.dir/ plus MIME_TYPE and CONTENT_TYPE_ITEM is
     * vnd.android.cursor.item/ plus it, the standard pair for a many-row and a single-row result.
     */
    public static String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    /**
     * Lower sort_order values come first, so favorites keep their stored order rather than any
     * content field; rows with sort_order 0, 2, 1 list as 0, 1, 2.
     */
    public static final String SORT_ORDER = "favorites.sort_order ASC";

    /**
     * Qualified names keep the two tables' columns apart; both favorites columns are included, so
     * each row carries its content id and its place in the favorites order.
     */
    public static final String[] PROJECTION = new String[]{
            "Meta\u0421ontent._id", "Meta\u0421ontent.type",
            "Meta\u0421ontent.film_url", "Meta\u0421ontent.provider_id",
            "Meta\u0421ontent.seasonId", "Meta\u0421ontent.seriesId",
            "Meta\u0421ontent.name", "Meta\u0421ontent.drm_type",
            "Meta\u0421ontent.dvr_drm_type", "Meta\u0421ontent.description",
            "Meta\u0421ontent.originalName", "Meta\u0421ontent.year",
            "Meta\u0421ontent.seriesUniqueId", "Meta\u0421ontent.accessLevel",
            "Meta\u0421ontent.accessLevelSortOrder", "Meta\u0421ontent.recommended",
            "Meta\u0421ontent.startDate", "Meta\u0421ontent.endDate",
            "Meta\u0421ontent.version", "Meta\u0421ontent.parent",
            "Meta\u0421ontent.duration", "Meta\u0421ontent.genres_ids",
            "Meta\u0421ontent.genres_names", "Meta\u0421ontent.country",
            "Meta\u0421ontent.actors", "Meta\u0421ontent.logo", "Meta\u0421ontent.imdb_r",
            "Meta\u0421ontent.kinop_r", "Meta\u0421ontent.directors",
            "Meta\u0421ontent.purchased", "Meta\u0421ontent.services",
            "favorites.content_id",
            "favorites.sort_order"
    };

    /**
     * Keys are the flat names a caller requests and values the SQL that yields them; the AS alias
     * gives the result column the key's name, so key favorites_sort_order yields
     * favorites.sort_order under that name. Only _id has no alias, and it comes from the content
     * table.
     */
    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
    static {
        PROJECTION_MAP.put("_id", "Meta\u0421ontent._id");
        PROJECTION_MAP.put("Meta\u0421ontent_type", "Meta\u0421ontent.type AS Meta\u0421ontent_type");
        PROJECTION_MAP.put("Meta\u0421ontent_film_url", "Meta\u0421ontent.film_url AS Meta\u0421ontent_film_url");
        PROJECTION_MAP.put("Meta\u0421ontent_provider_id", "Meta\u0421ontent.provider_id AS Meta\u0421ontent_provider_id");
        PROJECTION_MAP.put("Meta\u0421ontent_description", "Meta\u0421ontent.description AS Meta\u0421ontent_description");
        PROJECTION_MAP.put("Meta\u0421ontent_seasonId", "Meta\u0421ontent.seasonId AS Meta\u0421ontent_seasonId");
        PROJECTION_MAP.put("Meta\u0421ontent_seriesId", "Meta\u0421ontent.seriesId AS Meta\u0421ontent_seriesId");
        PROJECTION_MAP.put("Meta\u0421ontent_name", "Meta\u0421ontent.name AS Meta\u0421ontent_name");
        PROJECTION_MAP.put("Meta\u0421ontent_drm_type", "Meta\u0421ontent.drm_type AS Meta\u0421ontent_drm_type");
        PROJECTION_MAP.put("Meta\u0421ontent_dvr_drm_type", "Meta\u0421ontent.dvr_drm_type AS Meta\u0421ontent_dvr_drm_type");
        PROJECTION_MAP.put("Meta\u0421ontent_country", "Meta\u0421ontent.country AS Meta\u0421ontent_country");
        PROJECTION_MAP.put("Meta\u0421ontent_logo", "Meta\u0421ontent.logo AS Meta\u0421ontent_logo");
        PROJECTION_MAP.put("Meta\u0421ontent_originalName", "Meta\u0421ontent.originalName AS Meta\u0421ontent_originalName");
        PROJECTION_MAP.put("Meta\u0421ontent_year", "Meta\u0421ontent.year AS Meta\u0421ontent_year");
        PROJECTION_MAP.put("Meta\u0421ontent_seriesUniqueId", "Meta\u0421ontent.seriesUniqueId AS Meta\u0421ontent_seriesUniqueId");
        PROJECTION_MAP.put("Meta\u0421ontent_accessLevel", "Meta\u0421ontent.accessLevel AS Meta\u0421ontent_accessLevel");
        PROJECTION_MAP.put("Meta\u0421ontent_accessLevelSortOrder", "Meta\u0421ontent.accessLevelSortOrder AS Meta\u0421ontent_accessLevelSortOrder");
        PROJECTION_MAP.put("Meta\u0421ontent_recommended", "Meta\u0421ontent.recommended AS Meta\u0421ontent_recommended");
        PROJECTION_MAP.put("Meta\u0421ontent_startDate", "Meta\u0421ontent.startDate AS Meta\u0421ontent_startDate");
        PROJECTION_MAP.put("Meta\u0421ontent_endDate", "Meta\u0421ontent.endDate AS Meta\u0421ontent_endDate");
        PROJECTION_MAP.put("Meta\u0421ontent_version", "Meta\u0421ontent.version AS Meta\u0421ontent_version");
        PROJECTION_MAP.put("Meta\u0421ontent_parent", "Meta\u0421ontent.parent AS Meta\u0421ontent_parent");
        PROJECTION_MAP.put("Meta\u0421ontent_duration", "Meta\u0421ontent.duration AS Meta\u0421ontent_duration");
        PROJECTION_MAP.put("Meta\u0421ontent_genres_ids", "Meta\u0421ontent.genres_ids AS Meta\u0421ontent_genres_ids");
        PROJECTION_MAP.put("Meta\u0421ontent_genres_names", "Meta\u0421ontent.genres_names AS Meta\u0421ontent_genres_names");
        PROJECTION_MAP.put("Meta\u0421ontent_actors", "Meta\u0421ontent.actors AS Meta\u0421ontent_actors");
        PROJECTION_MAP.put("Meta\u0421ontent_directors", "Meta\u0421ontent.directors AS Meta\u0421ontent_directors");
        PROJECTION_MAP.put("Meta\u0421ontent_purchased", "Meta\u0421ontent.purchased AS Meta\u0421ontent_purchased");
        PROJECTION_MAP.put("Meta\u0421ontent_imdb_r", "Meta\u0421ontent.imdb_r AS Meta\u0421ontent_imdb_r");
        PROJECTION_MAP.put("Meta\u0421ontent_kinop_r", "Meta\u0421ontent.kinop_r AS Meta\u0421ontent_kinop_r");
        PROJECTION_MAP.put("Meta\u0421ontent_services", "Meta\u0421ontent.services AS Meta\u0421ontent_services");
        PROJECTION_MAP.put("favorites_content_id", "favorites.content_id AS favorites_content_id");
        PROJECTION_MAP.put("favorites_sort_order", "favorites.sort_order AS favorites_sort_order");
    }

    /**
     * Returns a URI equal to CONTENT_URI; no id, path segment or query is appended.
     */
    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }


}
