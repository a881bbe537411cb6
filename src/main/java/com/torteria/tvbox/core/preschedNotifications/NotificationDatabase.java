/*
 * Lazily builds and shares one Room database named preschedNotifications, from which callers get
 * the NotificationDao.
 */
package com.torteria.tvbox.core.preschedNotifications;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.torteria.tvbox.core.CoreApplication;

public abstract class NotificationDatabase extends RoomDatabase {

    public abstract NotificationDao dao();


    public static volatile NotificationDatabase instance = null;

    public static NotificationDatabase getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from building two databases.
        if(instance == null) {
            synchronized (NotificationDatabase.class) {
                if(instance == null) {
                    instance = Room.databaseBuilder(CoreApplication.instance.appContext, NotificationDatabase.class, "preschedNotifications").build();
                }
            }
        }
        return instance;
    }
}
