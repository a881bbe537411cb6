/*
 * Describes a provider view joining the movie-genre link table to the genre dictionary and to
 * content metadata, so each row pairs one content item with one genre and an item in three genres
 * appears three times. Its column list and projection map merge the three source contracts'
 * projections while dropping duplicate "_id" entries, and its URIs add path segments or a limit
 * parameter.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class MetaContentJoinMetaGenreDictionaryContract {
    public static final String TABLE_NAME = "movie_and_genre_dictionary_ref JOIN genre_dictionary ON (movie_and_genre_dictionary_ref.genre_dictionary_id = genre_dictionary._id ) " +
            "JOIN Meta\u0421ontent ON (movie_and_genre_dictionary_ref.movie_id = Meta\u0421ontent._id )";
    public static final String URI_PATH = "movie_and_genre_dictionary_ref-join-Meta\u0421ontent";
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    public static final String SORT_ORDER = "Meta\u0421ontent.year  DESC";
    public static final String SORT_ORDER_GENRE_LIST = "movie_and_genre_dictionary_ref.genre_dictionary_id ASC";
    /**
     * A copy of MetaContentContract.PROJECTION_MAP taken at class load, holding no genre or link
     * columns.
     */
    public static final Map<String, String> PROJECTIONS_MAP_UNIQUE_MOVIE_IN_DIFFERENT_GENRES = new HashMap<String, String>();

    private static final ArrayList<String> PROJECTIONS_FOR_GENRE_LIST;
    static {
        PROJECTIONS_MAP_UNIQUE_MOVIE_IN_DIFFERENT_GENRES.putAll(MetaContentContract.PROJECTION_MAP);
        PROJECTIONS_FOR_GENRE_LIST = new ArrayList<>();
        PROJECTIONS_FOR_GENRE_LIST.add("genre_dictionary._id");
        PROJECTIONS_FOR_GENRE_LIST.add("genre_dictionary.name");
        PROJECTIONS_FOR_GENRE_LIST.add("genre_dictionary.external_id");
    }

    private static final ArrayList<String> PROJECTIONS;
    static {
        PROJECTIONS = new ArrayList<>();
        PROJECTIONS.addAll(Arrays.asList(GenreDictionaryContract.PROJECTION));
        // ArrayList.remove(Object) drops only the first match, so each call removes at most one
        // "_id"; both run before the content columns are appended, so content's "_id" survives.
        PROJECTIONS.remove("_id");
        // remove _id from MovieAndGenreDictionaryContract
        PROJECTIONS.addAll(Arrays.asList(MovieAndGenreDictionaryContract.PROJECTION));
        PROJECTIONS.remove("_id");
        PROJECTIONS.addAll(Arrays.asList(MetaContentContract.PROJECTION));
    }

    /**
     * Must stay below the static blocks that fill both lists, since static initializers run in
     * text order and the lists would otherwise still be null.
     */
    public static final String[] PROJECTION = PROJECTIONS.toArray(new String[PROJECTIONS.size()]);
    public static final String[] PROJECTION_FOR_GENRE_LIST = PROJECTIONS_FOR_GENRE_LIST.toArray(new String[PROJECTIONS_FOR_GENRE_LIST.size()]);



    public static final Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
    static {
        // Later putAll calls overwrite shared keys, so content metadata entries win over genre
        // ones, which win over link ones; "_id" is removed before content's is added.
        PROJECTION_MAP.putAll(MovieAndGenreDictionaryContract.PROJECTION_MAP);
        PROJECTION_MAP.remove("_id");

        PROJECTION_MAP.putAll(GenreDictionaryContract.PROJECTION_MAP);
        PROJECTION_MAP.remove("_id");

        PROJECTION_MAP.putAll(MetaContentContract.PROJECTION_MAP);
    }

    private MetaContentJoinMetaGenreDictionaryContract() {

    }

    public static Uri buildUniqueUri() {
        return CONTENT_URI.buildUpon().appendEncodedPath("UNIQUE").build();
    }

    public static Uri buildUniqueUriInDifferentGenres() {
        return CONTENT_URI.buildUpon().appendEncodedPath("UNIQUE_IN_GENRES").build();
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Appends value.toString() as a path segment, so a null value throws NullPointerException.
     */
    public static Uri buildByUri(MetaContentType value) {
        return CONTENT_URI.buildUpon().appendEncodedPath(value.toString()).build();
    }

    public static Uri buildLimitUri(int offset, int limit) {
        // The value is "offset,limit", the order SQLite's comma form of LIMIT takes; offset 20 and
        // limit 10 give "20,10", with the comma percent-encoded by Uri.Builder.
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(offset + "," + limit)).build();
    }
}
