package tv.caldalin.android.lime.mobile.db.provider;

/**
 * Contract for the aspect_ratio table.
 */
public final class AspectRatioContract {

    public static final String TABLE_NAME = "aspect_ratio";

    private AspectRatioContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
