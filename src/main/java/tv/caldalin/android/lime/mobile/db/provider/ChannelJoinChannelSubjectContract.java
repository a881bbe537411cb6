/*
 * Joins channel_and_channel_subject_ref to channel_subject and to channel through the ref table's
 * subject_id and channel_id. It exposes that join as one provider path with its own URIs and MIME
 * types. The static block merges the projections and projection maps of the three contracts, so
 * one query can return fields from all of them under their own aliases.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ChannelJoinChannelSubjectContract {

    /**
     * The path joins the ref table name, "-join-" and "channel", giving
     * "channel_and_channel_subject_ref-join-channel".
     */
    public static final String URI_PATH = "channel_and_channel_subject_ref" + "-join-" + ChannelContract.TABLE_NAME;
    /**
     * Sorts by subject name, then by channel number within each subject.
     */
    public static final String SORT_ORDER = "channel_subject.name" + " ASC " +
            ", " + ChannelContract.Qualified.NUM + " ASC ";
    public static final String SORT_ORDER_BY_NUM = ChannelContract.Qualified.NUM + " ASC ";
    /**
     * The value is a JOIN expression rather than a single table, so it can stand wherever a FROM
     * clause takes a table name. Column references against it need qualifying, which is why the
     * sort strings use "channel_subject.name" and ChannelContract.Qualified.NUM.
     */
    public static final String TABLE_NAME = "channel_and_channel_subject_ref" + " JOIN "
            + "channel_subject" + " ON ("
            + "channel_and_channel_subject_ref.subject_id" + " = "
            + "channel_subject._id" + " ) "
            + "JOIN " + ChannelContract.TABLE_NAME + " ON ("
            + "channel_and_channel_subject_ref.channel_id" + " = "
            + ChannelContract.Qualified._ID + " )";
    private static final ArrayList<String> PROJECTIONS = new ArrayList<String>();
    public static final String[] PROJECTION;
    public static final Map<String, String> PROJECTION_MAP;
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY
            + "." + URI_PATH;
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + MIME_TYPE;

    static {
        // ArrayList.remove(Object) removes only the first match. This call therefore drops the
        // channel projection's plain _id before the next contract's entries are added.
        PROJECTIONS.addAll(Arrays.asList(ChannelContract.PROJECTION));
        PROJECTIONS.remove(BaseColumns._ID);
        PROJECTIONS.addAll(Arrays.asList(ChannelSubjectContract.PROJECTION));
        // This runs after the subject projection has been added, so it strips that projection's
        // first plain _id. Whatever the ref contract's projection adds next is kept as it is.
        PROJECTIONS.remove(BaseColumns._ID);
        PROJECTIONS.addAll(Arrays.asList(ChannelAndChannelSubjectContract.PROJECTION));

        PROJECTION = PROJECTIONS.toArray(new String[PROJECTIONS.size()]);

        // Merges the maps in the same order as the projections. putAll replaces keys that already
        // exist, so an entry from a later contract wins over an earlier one with the same key.
        // Each remove takes out the plain _id mapping before the next contract's map is added.
        PROJECTION_MAP = new HashMap<String, String>();
        PROJECTION_MAP.putAll(ChannelContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(BaseColumns._ID);
        PROJECTION_MAP.putAll(ChannelSubjectContract.PROJECTION_MAP);
        PROJECTION_MAP.remove(BaseColumns._ID);
        PROJECTION_MAP.putAll(ChannelAndChannelSubjectContract.PROJECTION_MAP);
    }

    private ChannelJoinChannelSubjectContract() {
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    /**
     * Builds a limit of the form "offset,size". For example, offset 0 and size 50 give limit
     * "0,50".
     */
    public static Uri buildLimitUri(int offset, int size) {
        return CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(offset + "," + size)).build();
    }
}
