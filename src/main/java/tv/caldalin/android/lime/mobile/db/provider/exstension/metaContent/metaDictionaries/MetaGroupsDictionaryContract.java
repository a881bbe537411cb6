package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

/**
 * Contract for the meta_groups_dictionary table.
 */
public final class MetaGroupsDictionaryContract {

    public static final String TABLE_NAME = "meta_groups_dictionary";

    private MetaGroupsDictionaryContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
