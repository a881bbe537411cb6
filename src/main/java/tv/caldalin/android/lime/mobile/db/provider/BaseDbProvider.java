/*
 * Serves the tables registered in tables() through the ContentProvider calls, and through static
 * helpers that write via the shared DbHelper without a ContentResolver. Each call maps the URI's
 * first path segment to a Table. selection() and selectionArgs() then add a row condition from the
 * remaining segments; both branch on the same segment counts, so the condition and its argument
 * stay paired. Queries register the request URI for change notifications, and writes notify it.
 * Bulk inserts run in one transaction and count only the rows SQLite accepted.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.db.provider.exstension.AudioTracksContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.CustomLanguagesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.FavoritesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.MediaPositionContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.SubtitlesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaContentContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaImageContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaTrailerContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaCountriesDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaGenresDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.metaDictionaries.MetaRubricsDictionaryContract;

/**
 * The program's local database. A URI names a table by its contract's URI_PATH, optionally
 * followed by a row _id, or by a column and its value, and a "limit" query parameter
 * ("offset,count").
 */
public class BaseDbProvider extends ContentProvider {

    /**
     * Each contract builds its CONTENT_URI from this value, so a provider URI and a contract URI
     * agree only while both read it.
     */
    public static final String AUTHORITY = BaseBuildConfigConstants.AUTHORITY;

    /**
     * Created on first call to helper() and guarded by the class lock; it stays null until then.
     */
    private static DbHelper sDbHelper;
    /**
     * Null until the first lookup through tables(); after that it is the only table registry.
     */
    private static Map<String, Table> sTables;

    /**
     * A table or join the provider serves, with the map from requested column names to SQL
     * where its contract has one.
     */
    private static final class Table {
        /**
         * Used both as the FROM clause and to qualify columns in row conditions, as in
         * "channel_subject._id = ?".
         */
        final String name;
        /**
         * Null means requested column names reach SQLite unchanged.
         */
        final Map<String, String> projectionMap;

        Table(String name, Map<String, String> projectionMap) {
            this.name = name;
            this.projectionMap = projectionMap;
        }
    }

    /**
     * Built on first use rather than in a static block: the contracts read AUTHORITY while they
     * initialise.
     */
    private static synchronized Map<String, Table> tables() {
        // The map is filled completely before it is stored, and every reader goes through this
        // synchronized method.
        if (sTables == null) {
            Map<String, Table> tables = new HashMap<>();
            tables.put(ChannelContract.URI_PATH, new Table(ChannelContract.TABLE_NAME, ChannelContract.PROJECTION_MAP));
            tables.put(ChannelSubjectContract.URI_PATH, new Table(ChannelSubjectContract.TABLE_NAME, ChannelSubjectContract.PROJECTION_MAP));
            tables.put(ChannelAndChannelSubjectContract.URI_PATH, new Table(ChannelAndChannelSubjectContract.TABLE_NAME, ChannelAndChannelSubjectContract.PROJECTION_MAP));
            tables.put(ChannelJoinChannelSubjectContract.URI_PATH, new Table(ChannelJoinChannelSubjectContract.TABLE_NAME, ChannelJoinChannelSubjectContract.PROJECTION_MAP));
            // From here on no table has a map, so queries on these URIs must use the stored column
            // names or their own SQL aliases.
            tables.put(EPGContract.URI_PATH, new Table(EPGContract.TABLE_NAME, null));
            tables.put(ServiceContract.URI_PATH, new Table(ServiceContract.TABLE_NAME, null));
            tables.put(DrmTokenContract.URI_PATH, new Table(DrmTokenContract.TABLE_NAME, null));
            tables.put(AccessLevelDictionaryContract.URI_PATH, new Table(AccessLevelDictionaryContract.TABLE_NAME, null));
            tables.put(MessageContract.URI_PATH, new Table(MessageContract.TABLE_NAME, null));
            tables.put(NotificationsContract.URI_PATH, new Table(NotificationsContract.TABLE_NAME, null));
            tables.put(BookmarkContract.URI_PATH, new Table(BookmarkContract.TABLE_NAME, null));
            tables.put(FavoritesContract.URI_PATH, new Table(FavoritesContract.TABLE_NAME, null));
            tables.put(CustomLanguagesContract.URI_PATH, new Table(CustomLanguagesContract.TABLE_NAME, null));
            tables.put(MediaPositionContract.URI_PATH, new Table(MediaPositionContract.TABLE_NAME, null));
            tables.put(AudioTracksContract.URI_PATH, new Table(AudioTracksContract.TABLE_NAME, null));
            tables.put(SubtitlesContract.URI_PATH, new Table(SubtitlesContract.TABLE_NAME, null));
            tables.put(MetaContentContract.URI_PATH, new Table(MetaContentContract.TABLE_NAME, MetaContentContract.PROJECTION_MAP));
            tables.put(MetaImageContract.URI_PATH, new Table(MetaImageContract.TABLE_NAME, null));
            tables.put(MetaTrailerContract.URI_PATH, new Table(MetaTrailerContract.TABLE_NAME, null));
            tables.put(MetaGenresDictionaryContract.URI_PATH, new Table(MetaGenresDictionaryContract.TABLE_NAME, null));
            tables.put(MetaCountriesDictionaryContract.URI_PATH, new Table(MetaCountriesDictionaryContract.TABLE_NAME, null));
            tables.put(MetaRubricsDictionaryContract.URI_PATH, new Table(MetaRubricsDictionaryContract.TABLE_NAME, null));
            tables.put(FavoritesMoviesJoinContract.URI_PATH, new Table(FavoritesMoviesJoinContract.TABLE_NAME, null));
            tables.put(SearchEntryContract.URI_PATH, new Table(SearchEntryContract.TABLE_NAME, null));
            tables.put(MovieContract.URI_PATH, new Table(MovieContract.TABLE_NAME, null));
            tables.put(AspectRatioContract.URI_PATH, new Table(AspectRatioContract.TABLE_NAME, null));
            sTables = tables;
        }
        return sTables;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is opened on the first call that needs it, through
        // helper().
        return true;
    }

    /**
     * The one helper of the database, shared by the provider and its static methods, which may
     * run before the system has created the provider.
     */
    private static synchronized DbHelper helper() {
        if (sDbHelper == null) {
            // Takes the application instance as context, so the static methods work without a
            // provider instance.
            sDbHelper = new DbHelper(BaseApp.getInstance(), "");
        }
        return sDbHelper;
    }

    /**
     * Drops and recreates every table filled from the server.
     */
    public static void onClear() {
        helper().createDB(helper().getWritableDatabase());
    }

    /**
     * Drops and recreates the tables kept on this device (favourites, notifications, media
     * positions, bookmarks).
     */
    public static void onClearLocal() {
        helper().onUpgradeLocal(helper().getWritableDatabase());
    }

    /**
     * Inserts the rows into the named table in one transaction and notifies its observers.
     */
    public static int bulkInsert(String tableName, List<ContentValues> values) {
        // Observers are notified even when no row went in, e.g. for an empty list. The URI is
        // built from the table name, so it reaches a contract's observers where URI_PATH equals
        // TABLE_NAME, as in every contract shown.
        int count = insertAll(tableName, values.toArray(new ContentValues[0]));
        BaseApp.getInstance().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + tableName), null);
        return count;
    }

    private static int insertAll(String tableName, ContentValues[] values) {
        SQLiteDatabase db = helper().getWritableDatabase();
        int count = 0;
        // One transaction for the whole array, so a large batch commits once instead of once per
        // row.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // insert returns -1 instead of throwing when SQLite rejects a row; that row is
                // skipped and the others stay. For example, five rows with one rejected give 4.
                if (db.insert(tableName, null, value) != -1) {
                    count++;
                }
            }
            // Reached only if the loop finishes; an exception thrown inside it leaves the
            // transaction unmarked, so endTransaction rolls back every row of the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    private static Table table(Uri uri) {
        Table table = uri.getPathSegments().isEmpty() ? null : tables().get(uri.getPathSegments().get(0));
        if (table == null) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    /**
     * A URI ending in a row id narrows the selection to that row, one ending in a column and a
     * value to the rows with that value.
     */
    private static String selection(Uri uri, Table table, String selection) {
        List<String> segments = uri.getPathSegments();
        // Three segments are table, column and value. "channel_subject/name/News" adds
        // "channel_subject.name = ?", with "News" bound by selectionArgs(). The column name goes
        // into the SQL text; only the value is bound. concatenateWhere ANDs the condition with the
        // caller's selection.
        if (segments.size() == 3) {
            return DatabaseUtils.concatenateWhere(selection, table.name + "." + segments.get(1) + " = ?");
        }
        // Any other count above one is read as a row id. "epg/42" adds "epg._id = ?".
        return segments.size() > 1
                ? DatabaseUtils.concatenateWhere(selection, table.name + "." + BaseColumns._ID + " = ?")
                : selection;
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() == 3) {
            // Appended after the caller's arguments, matching the "?" that selection() appends
            // last.
            return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        // parseId reads the last segment and throws NumberFormatException when it is not a number.
        return uri.getPathSegments().size() > 1
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{String.valueOf(ContentUris.parseId(uri))})
                : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Table table = table(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table.name);
        if (table.projectionMap != null) {
            // With a map, requested names are rewritten to qualified, aliased SQL:
            // channel_subject_name becomes "channel_subject.name AS channel_subject_name". A null
            // projection selects every mapped column.
            builder.setProjectionMap(table.projectionMap);
        }
        // The limit parameter is passed as the LIMIT text, so "limit=20,10" skips 20 rows and
        // returns 10. With no parameter, the query has no limit.
        Cursor cursor = builder.query(helper().getReadableDatabase(), projection, selection(uri, table, selection),
                selectionArgs(uri, selectionArgs), null, null, sortOrder, uri.getQueryParameter("limit"));
        // The cursor watches the request URI, so writes through this provider that notify that URI
        // tell the cursor's observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Does not consult tables(), so any first segment gets a type. "epg/42" gives an item type
        // and "epg" a directory type. A URI with no path throws on get(0).
        String type = uri.getPathSegments().size() > 1 ? ContentResolver.CURSOR_ITEM_BASE_TYPE : ContentResolver.CURSOR_DIR_BASE_TYPE;
        return type + "/vnd." + AUTHORITY + "." + uri.getPathSegments().get(0);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper().getWritableDatabase().insert(table(uri).name, null, values);
        // Notifies even when the insert failed; the caller then gets null instead of a row URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Takes the same transactional path as the static bulkInsert, but notifies the request URI
        // rather than one built from the table name.
        int count = insertAll(table(uri).name, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Table table = table(uri);
        int count = helper().getWritableDatabase().update(table.name, values, selection(uri, table, selection),
                selectionArgs(uri, selectionArgs));
        // No notification when no row matched.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Table table = table(uri);
        int count = helper().getWritableDatabase().delete(table.name, selection(uri, table, selection),
                selectionArgs(uri, selectionArgs));
        // Tests the caller's selection, not the one with the row condition. A delete on "epg/42"
        // with no selection therefore notifies even when row 42 did not exist, as does clearing an
        // already empty table.
        if (count > 0 || TextUtils.isEmpty(selection)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
