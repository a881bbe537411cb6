/*
 * Turns a fired reminder alarm into something the user sees. onHandleIntent runs inside a
 * foreground notification and hands the intent to onReceive. onReceive then forwards a removal
 * request, drops the reminder when its channel or stored record is gone, broadcasts it to a
 * visible activity, or posts a notification that opens the app. Subclasses supply the activity
 * intents and the intent that cancels a stored reminder. The companion builds the two kinds of
 * intent this service accepts: a reminder intent with id, channel and program extras, and a
 * remove-action intent with only the id.
 */
package tv.caldalin.android.lime.mobile.receivers

import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.notification.NotificationBuilder
import tv.caldalin.android.lime.mobile.services.ANotificationService
import tv.caldalin.android.lime.mobile.services.NotificationService

/**
 * Event received notification
 */
abstract class ANotificationReceiverService(name: String) : IntentService(name) {

    val tag = "NotificationReceiverS"

    override fun onHandleIntent(intent: Intent?) {
        Log.d(tag, "handleIntent")
        // Foreground status is taken before any work because, from Android O, alarms start this
        // service through a foreground-service PendingIntent; stopForeground(true) drops the sync
        // notification with id 999 once onReceive returns.
        startForeground(999, NotificationBuilder(this).buildSyncMessage().build())

        if (intent != null) {
            onReceive(this, intent)
        }

        stopForeground(true)
    }

    fun onReceive(context: Context, intent: Intent) {
        // Missing numeric extras read as -1; a removal intent carries only the id, so the channel,
        // names and preview flag fall back to their defaults there.
        val notifId = intent.getLongExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_ID, -1)
        val channelId = intent.getLongExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_ID, -1)
        val channelName = intent.getStringExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_NAME)
        val programName = intent.getStringExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_PROGRAMM_NAME)
        val isPreviewNotification =
            intent.getBooleanExtra(ANotificationService.FLAG_PREVIEW_NOTIFICATION, false)
        val action = intent.action

        // The remove action is what removeNotification sends back to this service, so a posted
        // reminder is finally cancelled through NotificationService.
        if (action == EVENT_NOTIFICATION_RECEIVER_ACTION_REMOVE) {
            NotificationService.start(
                notifId,
                ANotificationService.NOTIFICATION_SERVICE_ACTION_CANCEL_NOTIFICATION
            )
            return
        }

        //remove notifications if channel is absent
        val channelDomain = ChannelDomain.load(context.contentResolver, channelId)
        if (channelDomain == null) {
            // A preview alarm leaves the record in place; the later exact alarm for the same
            // reminder reaches this check too and does the removal.
            if (!isPreviewNotification) removeNotification(context, notifId)
            return
        }

        //nothing to show if notification is absent
        val notificationDomain = NotificationDomain.load(context, notifId) ?: return

        // When an activity is visible the reminder is only broadcast, with the id under
        // ANotificationService's extra key rather than this class's, and the stored record is not
        // removed in this branch.
        if (BaseApp.getInstance().isActivityVisible) {
            // ---> open event
            //start notify dialog when application is started
            val localIntent = Intent(EVENT_NOTIFICATION_RECEIVER)
            localIntent.putExtra(ANotificationService.EXTRA_NOTIFICATION_ITEM_ID, notifId)
            localIntent.putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_ID, channelId)
            localIntent.putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_NAME, channelName)
            localIntent.putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_PROGRAMM_NAME, programName)
            localIntent.putExtra(ANotificationService.FLAG_PREVIEW_NOTIFICATION, isPreviewNotification)
            context.sendBroadcast(localIntent)
        } else {
            // ---> open application and event
            val launcherIntent =
                if (BaseApp.getInstance().isActivityCreated) {
                    buildLauncherIntentMainActivity(context, channelId, notifId)
                } else {
                    buildIntentSplashActivity(context, channelId, notifId)
                }

            // The request code is the reminder id, and FLAG_CANCEL_CURRENT discards any earlier
            // PendingIntent with that code so a tap opens the latest launcher intent.
            val pendingIntent =
                PendingIntent.getActivity(
                    context,
                    notifId.toInt(),
                    launcherIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT
                )

            val message: String
            // Preview alarms fire five minutes early and get the five-minute text; an exact alarm
            // whose program name equals the no-EPG string falls back to the simple message without
            // names.
            if (isPreviewNotification) {
                message = context.getString(R.string.notification_message_five_minutes, channelName, programName)
            } else {
                if (programName != context.getString(R.string.notification_epg_does_not_exists)) {
                    message = context.getString(R.string.notification_message, channelName, programName)
                } else {
                    message = context.getString(R.string.notification_message_dialog_simple)
                }
            }

            val notificationBuilder = NotificationBuilder(context)
            notificationBuilder.sendRemindNotification(notifId.toInt(), message, pendingIntent)

            // Only the exact alarm ends the reminder: reminder 42 posts its preview at T minus
            // five minutes, then posts again at T and sends the remove intent for 42.
            if (!isPreviewNotification) removeNotification(context, notifId)
        }
    }

    /**
     * For NotificationReceiverService the subclass-built intent is a remove-action intent aimed
     * back at itself, handled at the top of onReceive.
     */
    private fun removeNotification(context: Context, notificationId: Long) {
        val intentService = buildIntentForCancelNotification(context, notificationId)
        context.startService(intentService)
    }

    protected abstract fun buildLauncherIntentMainActivity(context: Context, channelId: Long, notificationId: Long): Intent

    protected abstract fun buildIntentSplashActivity(context: Context, channelId: Long, notificationId: Long): Intent

    protected abstract fun buildIntentForCancelNotification(context: Context, notificationId: Long): Intent

    companion object {

        const val EXTRA_NOTIFICATION_RECEIVER_ITEM_ID = "extra_notification_receiver_item_id"
        const val EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_ID = "extra_notification_receiver_item_channel_id"
        const val EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_NAME = "extra_notification_receiver_item_channel_name"
        const val EXTRA_NOTIFICATION_RECEIVER_ITEM_PROGRAMM_NAME = "extra_notification_receiver_item_programm_name"
        const val EVENT_NOTIFICATION_RECEIVER = "event_notification_receiver"

        const val EVENT_NOTIFICATION_RECEIVER_ACTION_REMOVE = "event_notification_receiver_remove"

        /**
         * Reminder intents have no action, so onReceive never takes the remove branch for them;
         * the scheduler adds FLAG_PREVIEW_NOTIFICATION afterwards.
         */
        fun newIntent(
            context: Context,
            notificationDomain: NotificationDomain,
            cls: Class<out ANotificationReceiverService>
        ): Intent {
            val intent = Intent(context, cls)
            intent.putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_ID, notificationDomain.id)
            intent.putExtra(
                EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_ID,
                notificationDomain.channelId
            )
            intent.putExtra(
                EXTRA_NOTIFICATION_RECEIVER_ITEM_CHANNEL_NAME,
                notificationDomain.channelName
            )
            intent.putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_PROGRAMM_NAME, notificationDomain.epgName)
            return intent
        }

        fun cancelNotificationEvent(
            context: Context,
            notificationId: Long,
            cls: Class<out ANotificationReceiverService>
        ): Intent {
            val intent = Intent(context, cls)
            intent.action = EVENT_NOTIFICATION_RECEIVER_ACTION_REMOVE
            intent.putExtra(EXTRA_NOTIFICATION_RECEIVER_ITEM_ID, notificationId)
            return intent
        }
    }
}
