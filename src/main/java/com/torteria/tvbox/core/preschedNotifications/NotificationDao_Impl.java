/*
 * Maps NotificationItemDataModel objects to and from rows of the Room table notifications, and
 * runs table writes inside database transactions. Inserts go through NotificationInsertionAdapter,
 * which binds each field to a numbered placeholder. Deletes use SharedSQLiteStatement subclasses
 * that are acquired, run and released. FirstRowCallable turns the first row of a caller-built
 * query back into a model. All of them share the database handle __db, which NotificationManager
 * also uses directly with __preparedStmtOfDeleteOld and FirstRowCallable. The type column holds
 * enum constant names, so writer and reader must agree on the same spellings.
 */
package com.torteria.tvbox.core.preschedNotifications;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torteria.tvbox.models.NotificationItemDataModel;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Both write methods check assertNotSuspendingTransaction() first and wrap their work in
 * begin/setTransactionSuccessful/end, so a failure part way rolls the whole call back.
 */
public final class NotificationDao_Impl implements NotificationDao {
    public final NotificationDatabase_Impl __db;
    /**
     * Built once in the constructor; its insert(items) binds and executes one row per list
     * element.
     */
    public final EntityInsertionAdapter<NotificationItemDataModel> __insertionAdapterOfNotificationItemDataModel;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Not run inside this class; NotificationManager acquires it, binds the current time to its
     * single placeholder, runs it and releases it.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteOld;

    public NotificationDao_Impl(NotificationDatabase_Impl __db) {
        this.__db = __db;
        this.__insertionAdapterOfNotificationItemDataModel = new NotificationInsertionAdapter(this, __db);
        new DeleteByTimeStatement(__db);
        this.__preparedStmtOfDeleteAll = new DeleteAllStatement(__db);
        this.__preparedStmtOfDeleteOld = new DeleteOldStatement(__db);
    }

    @Override
    public void insertAll(final ArrayList<NotificationItemDataModel> items) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // One statement is reused for every item. The inner finally returns it through release()
            // even if a bind or executeInsert() throws. The outer finally always runs endTransaction(),
            // even when setTransactionSuccessful() is never reached.
            __insertionAdapterOfNotificationItemDataModel.insert(items);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is taken before beginTransaction(), so the outer finally gives it back even
        // when beginTransaction() or the delete fails.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        try {
            this.__db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Builds the single-row insert used by insertAll; bind() fills placeholders 1 to 5 in the
     * order of the column list in createQuery().
     */
    static class NotificationInsertionAdapter extends EntityInsertionAdapter<NotificationItemDataModel> {
        @Override
        public String createQuery() {
            // OR REPLACE means a new row that clashes with an existing row's unique key replaces
            // that row instead of failing the insert.
            return "INSERT OR REPLACE INTO `notifications` (`type`,`time`,`title`,`message`,`icon`) VALUES (?,?,?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, NotificationItemDataModel value) {
            if (value.type == null) {
                stmt.bindNull(1);
            } else {
                final String _typeName;
                // The type is stored as its constant name. This must stay in step with the read switch
                // in FirstRowCallable, or saved rows will fail to load. The default case is
                // reached only if an enum constant has no case here.
                switch (value.type) {
                    case TOAST:
                        _typeName = "TOAST";
                        break;
                    case DIALOG:
                        _typeName = "DIALOG";
                        break;
                    case UNKNOWN:
                        _typeName = "UNKNOWN";
                        break;
                    default:
                        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + value.type);
                }
                stmt.bindString(1, _typeName);
            }
            // time is a primitive long, so it is always bound and never NULL; NotificationManager
            // uses this value both as the alarm time and as the key it looks rows up by.
            stmt.bindLong(2, value.time);

            // title, message and icon each bind NULL when absent, and FirstRowCallable maps NULL
            // back to null.
            if (value.title == null) {
                stmt.bindNull(3);
            } else {
                stmt.bindString(3, value.title);
            }

            if (value.message == null) {
                stmt.bindNull(4);
            } else {
                stmt.bindString(4, value.message);
            }

            if (value.icon == null) {
                stmt.bindNull(5);
            } else {
                stmt.bindString(5, value.icon);
            }
        }

        @SuppressWarnings({"unused", "RedundantSuppression"})
        public final NotificationDao_Impl dao;

        /**
         * Creates an EntityInsertionAdapter that can insert the Entity into the given
         * database.
         *
         * @param database The database to insert into.
         */
        public NotificationInsertionAdapter(NotificationDao_Impl dao, NotificationDatabase_Impl database) {
            super(database);
            this.dao = dao;
        }
    }

    /**
     * Deletes the notification of one time.
     */
    static class DeleteByTimeStatement extends SharedSQLiteStatement {
        DeleteByTimeStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            return "DELETE FROM notifications WHERE time = ?";
        }
    }

    /**
     * Deletes every notification (deleteAll).
     */
    static class DeleteAllStatement extends SharedSQLiteStatement {
        DeleteAllStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            return "DELETE FROM notifications";
        }
    }

    /**
     * Deletes the notifications whose time has passed (NotificationManager).
     */
    static class DeleteOldStatement extends SharedSQLiteStatement {
        DeleteOldStatement(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            // Strict less-than: a row whose time equals the bound value survives. With the bound
            // value 1000, a row at 999 is deleted and one at 1000 is kept.
            return "DELETE FROM notifications WHERE time < ?";
        }
    }

    /**
     * Runs a caller-built RoomSQLiteQuery and converts its first row into a model; call() either
     * returns a non-null model or throws, and the cursor is closed on both paths. The query must
     * select all five columns.
     */
    static class FirstRowCallable implements Callable<NotificationItemDataModel> {
        @Override
        public void finalize() {
            // release() runs on the query only when this callable is garbage-collected, not after call().
            query.release();
        }

        @Override
        public NotificationItemDataModel call() throws Exception {
            final Cursor _cursor = dao.__db.query(query);
            try {
                // Columns are looked up by name, so the query may list them in any order; a
                // missing column throws IllegalArgumentException before any row is read.
                final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                final NotificationItemDataModel _result;
                // Only the first row is read; NotificationManager's query also uses LIMIT 1, so
                // there is at most one.
                if(_cursor.moveToFirst()) {
                    final NotificationItemDataModel.Type _tmpType;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmpType = null;
                    } else {
                        final String _typeName = _cursor.getString(_cursorIndexOfType);
                        // The stored names must match those written by NotificationInsertionAdapter. Any
                        // other text, for example "toast", throws here rather than falling back to
                        // UNKNOWN.
                        switch (_typeName) {
                            case "TOAST":
                                _tmpType = NotificationItemDataModel.Type.TOAST;
                                break;
                            case "UNKNOWN":
                                _tmpType = NotificationItemDataModel.Type.UNKNOWN;
                                break;
                            case "DIALOG":
                                _tmpType = NotificationItemDataModel.Type.DIALOG;
                                break;
                            default:
                                throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _typeName);
                        }
                    }
                    final long _tmpTime;
                    _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                    final String _tmpTitle;
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                    }
                    final String _tmpMessage;
                    if (_cursor.isNull(_cursorIndexOfMessage)) {
                        _tmpMessage = null;
                    } else {
                        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
                    }
                    final String _tmpIcon;
                    if (_cursor.isNull(_cursorIndexOfIcon)) {
                        _tmpIcon = null;
                    } else {
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                    }
                    _result = new NotificationItemDataModel(_tmpType,_tmpTime,_tmpTitle,_tmpMessage,_tmpIcon);
                } else {
                    _result = null;
                }
                // An empty cursor becomes EmptyResultSetException carrying the SQL text, so a
                // Single built on call() reports it through onError instead of emitting null.
                if(_result == null) {
                    throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
                }
                return _result;
            } finally {
                _cursor.close();
            }
        }

        @SuppressWarnings({"unused", "RedundantSuppression"})
        public final RoomSQLiteQuery query;

        public final NotificationDao_Impl dao;

        /**
         * Creates the callable that runs the given query.
         */
        public FirstRowCallable(NotificationDao_Impl dao, RoomSQLiteQuery query) {
            this.dao = dao;
            this.query = query;
        }
    }
}
