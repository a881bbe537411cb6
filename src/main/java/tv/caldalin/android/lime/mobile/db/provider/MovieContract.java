package tv.caldalin.android.lime.mobile.db.provider;

/**
 * Contract for the movie table.
 */
public final class MovieContract {

    public static final String TABLE_NAME = "movie";

    private MovieContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
