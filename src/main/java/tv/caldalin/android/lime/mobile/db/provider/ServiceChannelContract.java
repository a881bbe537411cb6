package tv.caldalin.android.lime.mobile.db.provider;

/**
 * Contract for the service_channel table.
 */
public final class ServiceChannelContract {

    public static final String TABLE_NAME = "service_channel";

    private ServiceChannelContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
