package com.torteria.tvbox.core.preschedNotifications;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Deletes the notification of one time.
 */
class NotificationDao_Impl$2 extends SharedSQLiteStatement {
    NotificationDao_Impl$2(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM notifications WHERE time = ?";
    }
}
