/*
 * Holds the schema, provider URIs, MIME types and projection for a dictionary of access levels
 * kept in SQLite behind BaseDbProvider.AUTHORITY. getCreateSql returns a drop-then-create script,
 * so running it erases any stored rows.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public final class AccessLevelDictionaryContract {

    public static final String TABLE_NAME = "access_level_dictionary";
    public static final String URI_PATH = TABLE_NAME;
    /**
     * Puts the highest sort_order first.
     */
    public static final String SORT_ORDER = Columns.SORT_ORDER + " DESC";
    /**
     * Becomes the subtype after the platform's cursor dir or item base type below, which tells a
     * list result apart from a single row.
     */
    private static final String MIME_TYPE = "vnd." + BaseDbProvider.AUTHORITY
            + "." + URI_PATH;
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + BaseDbProvider.AUTHORITY + "/" + URI_PATH);
    public static final String CONTENT_TYPE_LIST = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + MIME_TYPE;
    public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + MIME_TYPE;

    public static final String[] PROJECTION = new String[]{
            Columns._ID,
            Columns.ID,
            Columns.NAME,
            Columns.DESCRIPTION,
            Columns.SORT_ORDER
    };

    private AccessLevelDictionaryContract() {
    }

    /**
     * Gives back two statements in one string, so the caller has to split them before running each
     * one; SQLiteDatabase.execSQL runs a single statement per call.
     */
    public static String getCreateSql() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ");
        sb.append(TABLE_NAME);
        // statements are separated by "//"
        sb.append("//");

        sb.append("CREATE TABLE ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        // INTEGER PRIMARY KEY makes _id an alias of the rowid, and AUTOINCREMENT stops ids of
        // deleted rows from being handed out again.
        sb.append(Columns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        // A second row with an id that is already stored fails the insert under SQLite's default
        // ABORT handling. Rows with a NULL id can still repeat.
        sb.append(Columns.ID).append(" LONG UNIQUE,");
        sb.append(Columns.NAME).append(" TEXT,");
        sb.append(Columns.SORT_ORDER).append(" LONG,");
        sb.append(Columns.DESCRIPTION).append(" TEXT");
        sb.append(")");

        return sb.toString();
    }

    public static Uri buildUri(long id) {
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    public static Uri buildByUri() {
        return CONTENT_URI.buildUpon().build();
    }

    public interface Columns extends BaseColumns {
        String ID = "id";
        String NAME = "name";
        String DESCRIPTION = "description";
        String SORT_ORDER = "sort_order";
    }

}
