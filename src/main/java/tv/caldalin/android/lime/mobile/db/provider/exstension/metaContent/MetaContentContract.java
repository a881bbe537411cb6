package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

/**
 * Contract for the MetaСontent table: catalogue items, _id being the item id. The name is
 * spelt with a Cyrillic С, as the join contracts spell it.
 */
public final class MetaContentContract {

    public static final String TABLE_NAME = "Meta\u0421ontent";

    private MetaContentContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id LONG PRIMARY KEY ON CONFLICT REPLACE, type TEXT, name TEXT)";
    }
}
