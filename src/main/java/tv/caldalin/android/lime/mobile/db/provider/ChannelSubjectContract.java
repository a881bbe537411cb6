/*
 * Describes the category table: its URI, create statement, default sort order and the map
 * BaseDbProvider uses to serve it. Because the provider registers PROJECTION_MAP for this URI,
 * queries name columns from PROJECTION or Names. The create statement and the map both read
 * Columns, so renaming a column there changes both together.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Contract for the channel_subject table: the channel categories. Results name each column
 * "channel_subject_" + column, so they stay distinct when joined with the channel table.
 */
public final class ChannelSubjectContract {

    public static final String TABLE_NAME = "channel_subject";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    /**
     * Qualified with the table, so it stays valid when another table in the FROM clause has a
     * column named sort_order.
     */
    public static final String SORT_ORDER = TABLE_NAME + "." + Columns.SORT_ORDER + " ASC";

    public static final String[] PROJECTION = new String[]{
            BaseColumns._ID,
            Names._ID,
            Names.NAME,
            Names.LOGO,
            Names.SORT_ORDER
    };

    public static final Map<String, String> PROJECTION_MAP = new HashMap<>();

    static {
        // A plain _id column is kept alongside the prefixed one, since Android cursor adapters
        // look for a column named exactly "_id".
        PROJECTION_MAP.put(BaseColumns._ID, TABLE_NAME + "." + BaseColumns._ID);
        // The double underscore comes from the "channel_subject_" prefix followed by "_id".
        PROJECTION_MAP.put(Names._ID, TABLE_NAME + "." + BaseColumns._ID + " AS " + Names._ID);
        PROJECTION_MAP.put(Names.NAME, TABLE_NAME + "." + Columns.NAME + " AS " + Names.NAME);
        PROJECTION_MAP.put(Names.LOGO, TABLE_NAME + "." + Columns.LOGO + " AS " + Names.LOGO);
        PROJECTION_MAP.put(Names.SORT_ORDER, TABLE_NAME + "." + Columns.SORT_ORDER + " AS " + Names.SORT_ORDER);
    }

    private ChannelSubjectContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME + " ("
                + BaseColumns._ID + " LONG PRIMARY KEY ON CONFLICT REPLACE, "
                + Columns.NAME + " TEXT, " + Columns.LOGO + " TEXT, " + Columns.SORT_ORDER + " INTEGER)";
    }

    public interface Columns extends BaseColumns {
        String NAME = "name";
        String LOGO = "logo";
        String SORT_ORDER = "sort_order";
    }

    public interface Names {
        String _ID = TABLE_NAME + "__id";
        String NAME = TABLE_NAME + "_name";
        String LOGO = TABLE_NAME + "_logo";
        String SORT_ORDER = TABLE_NAME + "_sort_order";
    }
}
