/*
 * Dispatches incoming push-message data maps to app-side actions by their "msg_type" value. Change
 * notices for bookmarks, npvr, subscriptions, wishlist and notifications each re-queue a refresh
 * runnable on the shared coreApp.puzzleware handler. A reminder either becomes a system
 * notification while the app is backgrounded or a dialog over the current activity while it is
 * foregrounded. A generic notification becomes a snackbar on a foregrounded TV device or a system
 * notification while backgrounded. All state comes from the CoreApplication singleton, which must
 * exist before any message arrives.
 */
package com.torteria.tvbox.core.mw;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torteria.tvbox.MainActivity;
import com.torteria.tvbox.MainActivityTv;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;
import com.torteria.tvbox.core.dialogs.ReminderNotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.NotificationUtils;
import com.torteria.tvbox.models.ChannelDataModel;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import mv.medianet.app.android.R;

public abstract class ExternalEventManager
{
	//"Routes" notification payloads coming from Firebase to their destinations
	public static void handlePushMessage(Map dataMap, Context baseContext)
	{
		CoreApplication coreApp = CoreApplication.instance;

		// A null or unrecognised type matches none of the literal equals() checks below, so the
		// message is ignored.
		String msgType = (String)dataMap.get("msg_type");

		if ("bookmark_changed".equals(msgType))
		{
			// Removing before posting leaves at most one pending copy of the runnable, so a burst
			// of change messages collapses into one refresh; holding the coreApp monitor keeps the
			// remove and the post together for other code that locks the same object.
			synchronized (coreApp)
			{
				coreApp.puzzleware.handler.removeCallbacks(coreApp.puzzleware.bookmarkRunnable);
				coreApp.puzzleware.handler.post(coreApp.puzzleware.bookmarkRunnable);
			}
		}
		else if ("reminder_changed".equals(msgType))
			coreApp.cancelPendingTask();
		else if ("npvr_changed".equals(msgType))
		{
			synchronized (coreApp)
			{
				coreApp.puzzleware.handler.removeCallbacks(coreApp.puzzleware.npvrRunnable);
				coreApp.puzzleware.handler.post(coreApp.puzzleware.npvrRunnable);
			}
		}
		else if ("subscriptions_changed".equals(msgType))
		{
			synchronized (coreApp)
			{
				coreApp.puzzleware.handler.removeCallbacks(coreApp.puzzleware.subscriptionsRunnable);
				coreApp.puzzleware.handler.post(coreApp.puzzleware.subscriptionsRunnable);
			}
			// The start time is reset only after the subscription refresh has been queued.
			coreApp.setStartTime(System.currentTimeMillis());
		}
		else if ("wishlist_changed".equals(msgType))
		{
			synchronized (coreApp)
			{
				coreApp.puzzleware.handler.removeCallbacks(coreApp.puzzleware.wishlistRunnable);
				coreApp.puzzleware.handler.post(coreApp.puzzleware.wishlistRunnable);
			}
			coreApp.setStartTime(System.currentTimeMillis());
		}
		else if ("notifications_changed".equals(msgType))
		{
			synchronized (coreApp)
			{
				coreApp.puzzleware.handler.removeCallbacks(coreApp.puzzleware.notificationsRunnable);
				coreApp.puzzleware.handler.post(coreApp.puzzleware.notificationsRunnable);
			}
		}
		else if ("reminder".equals(msgType))
		{
			// The pending task is cancelled before any validation, so even a reminder rejected
			// below still cancels it.
			coreApp.cancelPendingTask();

			String inPayload = (String)dataMap.getOrDefault("payload", null);
			if (TextUtils.isEmpty(inPayload))
			{
				Log.w("TVBoxCore", "processReminder: malformed reminder");
				return;
			}
			RemoteAPI.PuzzlewareFcmReminderPayload payload;
			try
			{
				payload = (RemoteAPI.PuzzlewareFcmReminderPayload)new Gson().fromJson(inPayload, RemoteAPI.PuzzlewareFcmReminderPayload.class);
			}
			catch (JsonSyntaxException e)
			{
				Log.w("TVBoxCore", "processReminder: malformed payload " + e.getMessage());
				return;
			}

			// A missing stored profile reads as -1, so the payload's profileId must equal the last
			// selected profile or the reminder is dropped.
			if (payload.profileId != coreApp.settings.storage.getInt("lastProfile", -1))
			{
				Log.w("TVBoxCore", "processReminder: reminder for wrong profile");
				return;
			}
			if (payload.epg == null || payload.epg.titles == null || payload.epg.titles.isEmpty())
			{
				Log.w("TVBoxCore", "processReminder: no actual reminders sent");
				return;
			}

			// Only the first title is used, even when several are sent.
			RemoteAPI.PuzzlewareFcmReminderEpgTitleData title = payload.epg.titles.get(0);

			// epg.start is in seconds. Reminders whose start is 60 s or more in the past are
			// dropped: start 1000 gives 1,000,000 ms, and at now = 1,060,000 the difference is
			// exactly 60000, so the reminder is skipped. Future starts give a negative difference
			// and pass.
			if (System.currentTimeMillis() - payload.epg.start * 1000L >= 60000L)
				return;

			// Despite its name, this holds the programme start as epoch milliseconds.
			long utcOffset = payload.epg.start * 1000L;

			String reminderTime = DateUtils.formatTimeOfDay(new Date(utcOffset), false);

			String channelName = null;
			ChannelDataModel channelModel = coreApp.findChannel(payload.channelId);
			if (channelModel != null)
				channelName = channelModel.name;

			// Strings are resolved from the foreground activity when there is one, otherwise from
			// the caller's context.
			Context currentActivity = CoreApplication.instance.getCurrentActivity();
			Context context = currentActivity;
			if (context == null)
				context = baseContext;
			String reminderMsg = TextUtils.isEmpty(channelName) ?
				context.getString(R.string.fcm_reminder_notification_message_short, title.title, reminderTime) :
				context.getString(R.string.fcm_reminder_notification_message, title.title, reminderTime, channelName);

			String reminderTitle = context.getString(R.string.fcm_reminder_notification_title);

			// While backgrounded, TV devices get nothing, and other devices get a system
			// notification only if the reminders channel is enabled. Either way the method returns
			// here.
			if (!coreApp.foregrounded)
			{
				if (!CoreUtils.isTvDevice() &&
					NotificationUtils.isNotificationEnabled(NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL))
				{
					// The cast keeps only the low 32 bits of epgId. The id is derived from the
					// programme, so it is the same for each reminder about that programme.
					int notificationId = (int)payload.epgId;

					long channelId = payload.channelId;

					Context appContext = CoreApplication.instance.appContext;

					boolean isTVDevice = CoreUtils.isTvDevice();
					Class homeActivity = isTVDevice ? MainActivityTv.class : MainActivity.class;

					Intent intent = new Intent(appContext, homeActivity);
					// NEW_TASK is required to start an activity from the application context, and
					// CLEAR_TASK replaces whatever task was already running.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

					// A positive channel id turns the intent into an ACTION_VIEW deep link to that
					// channel. If building the Uri throws, the intent still opens the home
					// activity without data.
					if (channelId > 0)
					{
						intent.setAction(Intent.ACTION_VIEW);
						try
						{
							Uri uri = new Uri.Builder()
								.scheme("tvbox")
								.authority("tvbox.example")
								.appendPath("channel")
								.appendQueryParameter("id", Long.toString(channelId))
								.build();
							intent.setData(uri);
						}
						catch (Exception ignored) {}
					}

					// On API 30 and above the PendingIntent is made immutable; below that no flags
					// are passed.
					int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0;

					NotificationUtils.showNotification(notificationId, reminderTitle, reminderMsg, PendingIntent.getActivity(appContext, 0, intent, pendingFlags),
						"puzzleware.app.reminders", "puzzleware.app.reminders.group", 666666);
				}
				return;
			}

			// In the foreground a dialog is shown only when the channel is known locally and the
			// current activity can host fragments.
			if (channelModel == null)
				return;
			if (!(currentActivity instanceof FragmentActivity))
				return;

			Uri uri = new Uri.Builder()
				.scheme("tvbox")
				.authority("tvbox.example")
				.appendPath("channel")
				.appendQueryParameter("id", Long.toString(channelModel.id))
				.build();

			FragmentActivity activity = (FragmentActivity)currentActivity;
			FragmentManager fm = activity.getSupportFragmentManager();

			NotificationDialog dialog = new ReminderNotificationDialog(CoreUtils.isTvDevice(), reminderMsg,
				CoreUtils.isTvDevice() ? MainActivityTv.class : MainActivity.class, uri);

			Class dialogClass = ReminderNotificationDialog.class;

			// An earlier reminder dialog is dismissed first, so only the newest reminder stays on
			// screen.
			NotificationDialog currentDlgFragment = (ReminderNotificationDialog)dialog.findDialogFragment(fm, dialogClass);
			if (currentDlgFragment != null)
				currentDlgFragment.dismiss();

			dialog.showDialog(fm);
		}
		else if ("notification".equals(msgType))
		{
			// Unlike reminders, generic notifications have no profile or time checks, and
			// cancelPendingTask is not called.
			String inPayload = (String)dataMap.getOrDefault("payload", null);
			if (TextUtils.isEmpty(inPayload))
			{
				Log.w("TVBoxCore", "processNotification: malformed notification");
				return;
			}
			RemoteAPI.PuzzlewareGenericNotificationPayload payload;
			try
			{
				payload = (RemoteAPI.PuzzlewareGenericNotificationPayload)new Gson().fromJson(inPayload, RemoteAPI.PuzzlewareGenericNotificationPayload.class);
			}
			catch (JsonSyntaxException e)
			{
				Log.w("TVBoxCore", "processNotification: malformed payload " + e.getMessage());
				return;
			}

			// A payload is dropped only when both the title and the body are empty.
			if (TextUtils.isEmpty(payload.title) && TextUtils.isEmpty(payload.body))
				return;

			// The snackbar text joins the non-empty parts. Title "Live" with body "Goal" gives
			// "Live Goal", and title "Live" with an empty body gives "Live". A foregrounded non-TV
			// device matches neither branch and shows nothing.
			if (CoreUtils.isTvDevice() && coreApp.foregrounded)
				CoreUtils.showSnackbar(-1, TextUtils.isEmpty(payload.title) ? payload.body :
					(TextUtils.isEmpty(payload.body) ? payload.title : payload.title + " " + payload.body));
			else if (!coreApp.foregrounded &&
				NotificationUtils.isNotificationEnabled(NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL))
			{
				Context appContext = CoreApplication.instance.appContext;

				boolean isTVDevice = CoreUtils.isTvDevice();
				Class homeActivity = isTVDevice ? MainActivityTv.class : MainActivity.class;

				Intent intent = new Intent(appContext, homeActivity);
				int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0;

				// A random id keeps each generic notification separate instead of replacing the
				// previous one.
				NotificationUtils.showNotification(UUID.randomUUID().hashCode(), payload.title, payload.body,
					PendingIntent.getActivity(coreApp.appContext, 0, intent, pendingFlags),
					"puzzleware.app.generic.notification",
					"puzzleware.app.generic.notification.group", 777777);
			}
		}
	}
}
