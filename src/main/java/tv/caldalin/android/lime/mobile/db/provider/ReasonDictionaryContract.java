package tv.caldalin.android.lime.mobile.db.provider;

/**
 * Contract for the reason_dictionary table.
 */
public final class ReasonDictionaryContract {

    public static final String TABLE_NAME = "reason_dictionary";

    private ReasonDictionaryContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
