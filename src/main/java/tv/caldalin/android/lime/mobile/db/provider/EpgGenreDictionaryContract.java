package tv.caldalin.android.lime.mobile.db.provider;

/**
 * Contract for the epg_genre_dictionary table.
 */
public final class EpgGenreDictionaryContract {

    public static final String TABLE_NAME = "epg_genre_dictionary";

    private EpgGenreDictionaryContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
