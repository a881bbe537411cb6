/*
 * Runnable that either clears every stored pre-scheduled notification and cancels their pending
 * alarm, or asks the notification manager to schedule the next alarm, with kind choosing which.
 */
package app.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.preschedNotifications.NotificationDao_Impl;
import com.torteria.tvbox.core.preschedNotifications.NotificationDatabase;
import com.torteria.tvbox.core.preschedNotifications.NotificationManager;

public final class NotificationAlarmTask implements Runnable
{
	/**
	 * Kind value for the clearing branch; every other kind falls through to scheduling.
	 */
	protected static final int CANCEL_ALL = 0;

	public final NotificationManager manager;
	public final int kind;

	public NotificationAlarmTask(final NotificationManager manager, final int kind)
	{
		this.kind = kind;
		this.manager = manager;
	}

	@Override
	public void run()
	{
		switch (kind)
		{
			case CANCEL_ALL:
			{
				final NotificationManager notificationManager = manager;
				((NotificationDao_Impl)NotificationDatabase.getInstance().dao()).deleteAll();
				// If no AlarmManager service is available, the database rows are still deleted but
				// no alarm is cancelled.
				final AlarmManager alarmManager = (AlarmManager)CoreApplication.instance.appContext.getSystemService(Context.ALARM_SERVICE);
				if (alarmManager != null)
				{
					final Context context = CoreApplication.instance.appContext;
					final Intent notificationIntent = new Intent(context, notificationManager.alarmReceiverClass);
					notificationIntent.putExtra("notificationId", -1L);
					// AlarmManager.cancel only drops an alarm whose PendingIntent matches this
					// one's request code and intent target; extras such as notificationId are
					// ignored in that match.
					final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 43690, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					alarmManager.cancel(pendingIntent);
				}
			}
			break;

			default:
			{
				manager.scheduleNextAlarm();
			}
			break;
		}
	}
}
