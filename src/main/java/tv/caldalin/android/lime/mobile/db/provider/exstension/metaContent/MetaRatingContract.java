package tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent;

/**
 * Contract for the meta_rating table.
 */
public final class MetaRatingContract {

    public static final String TABLE_NAME = "meta_rating";

    private MetaRatingContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, meta_content_id LONG, id LONG, name TEXT)";
    }
}
