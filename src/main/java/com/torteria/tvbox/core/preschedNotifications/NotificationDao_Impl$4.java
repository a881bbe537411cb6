package com.torteria.tvbox.core.preschedNotifications;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Deletes the notifications whose time has passed (NotificationManager).
 */
class NotificationDao_Impl$4 extends SharedSQLiteStatement {
    NotificationDao_Impl$4(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM notifications WHERE time < ?";
    }
}
