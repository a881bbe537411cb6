package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries;

/**
 * Contract for the meta_award_nomination_type_dictionary table.
 */
public final class MetaAwardNominationTypeDictContract {

    public static final String TABLE_NAME = "meta_award_nomination_type_dictionary";

    private MetaAwardNominationTypeDictContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
