package tv.caldalin.android.lime.mobile.db.provider;

/**
 * Contract for the channel_modify_time table.
 */
public final class ChannelModifyTimeContract {

    public static final String TABLE_NAME = "channel_modify_time";

    private ChannelModifyTimeContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id LONG, name TEXT)";
    }
}
