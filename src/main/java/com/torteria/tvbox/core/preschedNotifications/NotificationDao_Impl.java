package com.torteria.tvbox.core.preschedNotifications;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torteria.tvbox.models.NotificationItemDataModel;

import java.util.ArrayList;

/**
 * DAO over the `notifications` table. NotificationManager uses its public fields directly to run
 * queries this interface doesn't offer.
 */
public final class NotificationDao_Impl implements NotificationDao {
    public final NotificationDatabase_Impl __db;
    public final EntityInsertionAdapter<NotificationItemDataModel> __insertionAdapterOfNotificationItemDataModel;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public final SharedSQLiteStatement __preparedStmtOfDeleteOld;

    public NotificationDao_Impl(NotificationDatabase_Impl __db) {
        this.__db = __db;
        this.__insertionAdapterOfNotificationItemDataModel = new NotificationDao_Impl$1(this, __db);
        new NotificationDao_Impl$2(__db);
        this.__preparedStmtOfDeleteAll = new NotificationDao_Impl$3(__db);
        this.__preparedStmtOfDeleteOld = new NotificationDao_Impl$4(__db);
    }

    @Override
    public void insertAll(final ArrayList<NotificationItemDataModel> items) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // One statement is reused for every item. The inner finally returns it through c()
            // even if a bind or P() throws. The outer finally always runs j(), even when m() is
            // never reached.
            __insertionAdapterOfNotificationItemDataModel.insert(items);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is taken before c(), so the outer finally gives it back even when c() or
        // the delete fails.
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

}
