package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

/**
 * Contract for the meta_years_dictionary table.
 */
public final class MetaYearsDictionaryContract {

    public static final String TABLE_NAME = "meta_years_dictionary";

    private MetaYearsDictionaryContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
