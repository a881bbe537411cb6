/*
 * Defines the messages table: its columns, a create script run by DbHelper.createDB, a
 * newest-first sort, and its content URIs and MIME types.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class MessageContract {

    public static final String TABLE_NAME = "messages";

    public static final String SORT_DATE = Columns.DATE + " DESC";

    public static final String URI_PATH = TABLE_NAME;

    public static final String[] PROJECTION = new String[]{
            Columns._ID, Columns.MESSAGE_ID, Columns.STATUS,
            Columns.DATE,Columns.END_DATE,
            Columns.AUTOHIDE_TIMEOUT, Columns.TEXT,Columns.NAME,
            Columns.LOGO};

    public static final Uri CONTENT_URI = Uri.parse("content://" + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY + "." + URI_PATH;
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + MIME_TYPE;

    private MessageContract() {
    }


    /**
     * Builds a two-statement script joined by "//", which DbHelper.execSQL splits; the table is
     * dropped first, so every run starts it empty.
     */
    public static String getCreateSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME).append("//");
        sql.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        // ON CONFLICT IGNORE makes an insert whose _id is already present keep the old row and
        // skip the new one; AUTOINCREMENT keeps ids from being reused after deletes.
        sql.append(Columns._ID).append(" INTEGER PRIMARY KEY ON CONFLICT IGNORE AUTOINCREMENT,");
        sql.append(Columns.MESSAGE_ID).append(" INTEGER,");
        // SQLite gives the declared type LONG numeric affinity, so whole-number timestamps are
        // stored as integers.
        sql.append(Columns.DATE).append(" LONG,");
        sql.append(Columns.STATUS).append(" INTEGER,");
        sql.append(Columns.END_DATE).append(" LONG,");
        sql.append(Columns.AUTOHIDE_TIMEOUT).append(" INTEGER,");
        sql.append(Columns.TEXT).append(" TEXT,");
        sql.append(Columns.NAME).append(" TEXT,");
        sql.append(Columns.LOGO).append(" TEXT");
        sql.append(")");

        return sql.toString();
    }

    /**
     * For example, id 7 gives CONTENT_URI with /7 appended.
     */
    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    public interface Columns extends BaseColumns {
        String MESSAGE_ID = "message_id";
        String DATE = "date";
        String END_DATE = "end_date";
        String STATUS = "status";
        String AUTOHIDE_TIMEOUT = "autohide_timout";
        String TEXT = "text";
        String NAME = "name";
        String LOGO = "logo";
    }

}
