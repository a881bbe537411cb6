package com.torteria.tvbox.core.preschedNotifications;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.EmptyResultSetException;
import androidx.room.util.CursorUtil;

import com.torteria.tvbox.models.NotificationItemDataModel;

import java.util.concurrent.Callable;

/**
 * Reads the first row of the query as a NotificationItemDataModel. An empty result is an error,
 * never a null value.
 */
class NotificationDao_Impl$5 implements Callable<NotificationItemDataModel> {
    @Override
    public void finalize() {
        // k() runs on the query only when this callable is garbage-collected, not after call().
        query.release();
    }

    @Override
    public NotificationItemDataModel call() throws Exception {
        final Cursor _cursor = dao.__db.query(query);
        try {
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final NotificationItemDataModel _result;
            if(_cursor.moveToFirst()) {
                final NotificationItemDataModel.Type _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    final String _typeName = _cursor.getString(_cursorIndexOfType);
                    // The stored names must match those written by NotificationDao_Impl$1. Any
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
                // Any rows after the first are ignored.
                _result = new NotificationItemDataModel(_tmpType,_tmpTime,_tmpTitle,_tmpMessage,_tmpIcon);
            } else {
                _result = null;
            }
            // With no row, subscribers get EmptyResultSetException through onError instead of a
            // null item.
            if(_result == null) {
                throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
            }
            return _result;
        } finally {
            // The cursor is closed on every path, including the enum and empty-result exceptions.
            _cursor.close();
        }
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public final RoomSQLiteQuery query;

    public final NotificationDao_Impl dao;

    /**
     * Creates the callable that runs the given query.
     */
    public NotificationDao_Impl$5(NotificationDao_Impl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }
}
