package tv.caldalin.android.lime.mobile.db.provider;

import android.net.Uri;

/**
 * Contract for the search_entry table: the text each catalogue item is found by, with its kind
 * (1 a film, 2 a series).
 */
public final class SearchEntryContract {

    public static final String TABLE_NAME = "search_entry";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    private SearchEntryContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, content_id LONG, text TEXT)";
    }
}
