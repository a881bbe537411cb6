package com.torteria.tvbox.core.preschedNotifications;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torteria.tvbox.models.NotificationItemDataModel;

/**
 * Binds one NotificationItemDataModel to the insert below. Indexes 1 to 5 must follow the column
 * order in that SQL.
 */
class NotificationDao_Impl$1 extends EntityInsertionAdapter<NotificationItemDataModel> {
    @Override
    public String createQuery() {
        // OR REPLACE means a row that clashes on a unique or primary key overwrites the stored row
        // instead of failing the batch.
        return "INSERT OR REPLACE INTO `notifications` (`type`,`time`,`title`,`message`,`icon`) VALUES (?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, NotificationItemDataModel value) {
        if (value.type == null) {
            stmt.bindNull(1);
        } else {
            final String _typeName;
            // The type is stored as its constant name. This must stay in step with the read switch
            // in NotificationDao_Impl$5, or saved rows will fail to load. The default case is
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
        // time is a primitive long, so it is always bound and never NULL.
        stmt.bindLong(2, value.time);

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
    public NotificationDao_Impl$1(NotificationDao_Impl dao, NotificationDatabase_Impl database) {
        super(database);
        this.dao = dao;
    }
}
