package tv.caldalin.android.lime.mobile.db.provider;

/**
 * Contract for the genre_dictionary table.
 */
public final class GenreDictionaryContract {

    public static final String TABLE_NAME = "genre_dictionary";

    private GenreDictionaryContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
