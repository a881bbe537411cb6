package com.torteria.tvbox.core.preschedNotifications;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Deletes every notification (deleteAll).
 */
class NotificationDao_Impl$3 extends SharedSQLiteStatement {
    NotificationDao_Impl$3(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM notifications";
    }
}
