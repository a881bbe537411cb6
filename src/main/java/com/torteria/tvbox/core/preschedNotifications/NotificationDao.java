package com.torteria.tvbox.core.preschedNotifications;

import com.torteria.tvbox.models.NotificationItemDataModel;

import java.util.ArrayList;

/**
 * Access to the table of prescheduled notifications (Room DAO; NotificationDao_Impl implements it).
 */
public interface NotificationDao
{
	void insertAll(ArrayList<NotificationItemDataModel> items);

	void deleteAll();
}
