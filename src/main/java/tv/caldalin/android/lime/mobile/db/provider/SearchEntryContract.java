package tv.caldalin.android.lime.mobile.db.provider;

/**
 * Contract for the search_entry table.
 */
public final class SearchEntryContract {

    public static final String TABLE_NAME = "search_entry";

    private SearchEntryContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
