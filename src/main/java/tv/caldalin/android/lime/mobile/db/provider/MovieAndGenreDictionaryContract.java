package tv.caldalin.android.lime.mobile.db.provider;

/**
 * Contract for the movie_and_genre_dictionary_ref table.
 */
public final class MovieAndGenreDictionaryContract {

    public static final String TABLE_NAME = "movie_and_genre_dictionary_ref";

    private MovieAndGenreDictionaryContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
