package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

/**
 * Contract for the meta_image table.
 */
public final class MetaImageContract {

    public static final String TABLE_NAME = "meta_image";

    private MetaImageContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, meta_content_id LONG, id LONG, name TEXT)";
    }
}
