/*
 * Describes the table that links channels to categories: its URI, create statement and the
 * projection map BaseDbProvider registers for it. Columns holds the stored names. Names holds the
 * aliases the results carry, each prefixed with the table name. PROJECTION_MAP turns each alias
 * into its qualified column, e.g. channel_and_channel_subject_ref_channel_id into
 * channel_and_channel_subject_ref.channel_id AS channel_and_channel_subject_ref_channel_id.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * Contract for the channel_and_channel_subject_ref table: which channel is in which category.
 */
public final class ChannelAndChannelSubjectContract {

    public static final String TABLE_NAME = "channel_and_channel_subject_ref";
    public static final String URI_PATH = TABLE_NAME;
    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);

    /**
     * Every entry is a key of PROJECTION_MAP, so the query builder accepts each name it requests.
     */
    public static final String[] PROJECTION = new String[]{
            BaseColumns._ID,
            Names.CHANNEL_ID,
            Names.SUBJECT_ID
    };

    public static final Map<String, String> PROJECTION_MAP = new HashMap<>();

    static {
        // _id keeps its plain name but is qualified with the table, so it stays unambiguous when
        // another table with an _id is in the query.
        PROJECTION_MAP.put(BaseColumns._ID, TABLE_NAME + "." + BaseColumns._ID);
        PROJECTION_MAP.put(Names.CHANNEL_ID, TABLE_NAME + "." + Columns.CHANNEL_ID + " AS " + Names.CHANNEL_ID);
        PROJECTION_MAP.put(Names.SUBJECT_ID, TABLE_NAME + "." + Columns.SUBJECT_ID + " AS " + Names.SUBJECT_ID);
    }

    private ChannelAndChannelSubjectContract() {
    }

    /**
     * Drops and recreates the table, in statements separated by "//".
     */
    public static String getCreateSql() {
        // No unique constraint on the pair, so inserting the same channel and category twice
        // stores two rows.
        return "DROP TABLE IF EXISTS " + TABLE_NAME + "//CREATE TABLE " + TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Columns.CHANNEL_ID + " LONG, " + Columns.SUBJECT_ID + " LONG)";
    }

    public interface Columns extends BaseColumns {
        String CHANNEL_ID = "channel_id";
        String SUBJECT_ID = "subject_id";
    }

    public interface Names {
        String CHANNEL_ID = TABLE_NAME + "_channel_id";
        String SUBJECT_ID = TABLE_NAME + "_subject_id";
    }
}
