/*
 * Schedules and cancels AlarmManager alarms for stored reminders as WorkManager work. The
 * companion's start enqueues a one-time request whose input data holds an action code and a
 * reminder id, tagged so that stop can cancel it. handleWork reads these back, loads the stored
 * NotificationDomain and dispatches by action. Each reminder owns two alarms, a preview five
 * minutes before its time and one at its time, both aimed at the receiver-service intent the
 * subclass builds. Cancelling rebuilds the same PendingIntents so AlarmManager can match them, and
 * the recreate action rebuilds the store and alarms from UserServicesDAO, then posts
 * ReloadRemindersEvent.
 */
package tv.caldalin.android.lime.mobile.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.ReloadRemindersEvent
import tv.caldalin.android.lime.mobile.utils.Logger
import tv.caldalin.android.sdk.sdp.SdpException
import tv.caldalin.android.sdk.sdp.dao.UserServicesDAO

/**
 * alarm Created|Removed reminder
 */
abstract class ANotificationService(val context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    private val TAG = ANotificationService::class.java.simpleName

    /**
     * Every path returns success; a caught Throwable is only logged, so a failure here is never
     * reported to WorkManager as one.
     */
    fun handleWork(): Result {
        try {
            val notificationId = inputData.getLong(EXTRA_NOTIFICATION_ITEM_ID, -1)
            val action = inputData.getInt(EXTRA_NOTIFICATION_ACTION, NOTIFICATION_SERVICE_ACTION_CREATE_NOTIFICATION)

            // An id of -1 means no reminder was given, so no load is tried.
            val notificationDomain = if(notificationId == -1L)null else NotificationDomain.load(context, notificationId)

            // only these actions work without a stored notification
            if (notificationDomain == null && action != NOTIFICATION_SERVICE_ACTION_CANCEL_ALL_NOTIFICATIONS && action != NOTIFICATION_SERVICE_ACTION_UPDATE_ALL_NOTIFICATIONS && action != NOTIFICATION_SERVICE_ACTION_RECREATE_ALL_NOTIFICATIONS) {
                return Result.success()
            }

            when (action) {
                // The create, cancel and delete-current actions can use !! only because the guard
                // above has already returned when no record was found for them.
                NOTIFICATION_SERVICE_ACTION_CREATE_NOTIFICATION -> createNotification(notificationDomain!!, true)
                NOTIFICATION_SERVICE_ACTION_CANCEL_NOTIFICATION -> cancelNotification(notificationDomain!!, true)
                NOTIFICATION_SERVICE_ACTION_CANCEL_ALL_NOTIFICATIONS -> {
                    cancelAllNotifications(false)
                    setEmptyReminders()
                }
                NOTIFICATION_SERVICE_ACTION_UPDATE_ALL_NOTIFICATIONS -> updateAllNotifications()
                NOTIFICATION_SERVICE_ACTION_UPDATE_ALL_NOTIFICATIONS_DELETE_CURRENT -> {
                    cancelNotification(notificationDomain!!, true)
                    updateAllNotifications()
                }
                NOTIFICATION_SERVICE_ACTION_RECREATE_ALL_NOTIFICATIONS -> reloadRemindersRecrateNotifications()
            }
        } catch (e: Throwable){
            Logger.e(e.message)
        }

        return Result.success()
    }

    protected abstract fun newIntentFromNotificationReceiver(context: Context, notificationDomain: NotificationDomain): Intent

    private fun setEmptyReminders() {

    }

    private fun createNotification(notificationDomain: NotificationDomain, ind: Boolean) {
        Logger.i(TAG, "createNotification " + notificationDomain.id + " " + notificationDomain.notificationTime)

        // A reminder at time T gets a preview alarm at T minus 300000 ms and an exact one at T; if
        // now is T minus 120000, only the exact alarm is set, and once T has passed neither is.
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        //5 minutes before event
        val timeToStartFiveMinutes = notificationDomain.notificationTime - FIVE_MINUTES_IN_MILLIS

        //plane alarm -5min
        if (System.currentTimeMillis() < timeToStartFiveMinutes) {
            Logger.i(TAG, "createALARM 5 min")
            val pendingIntent5Minute = newIntentFromNotificationReceiver(context, notificationDomain)
            pendingIntent5Minute.putExtra(FLAG_PREVIEW_NOTIFICATION, true)
            // AlarmManager.set replaces an earlier alarm with a matching PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras, so creating the same reminder twice leaves
            // one preview alarm.
            alarm.set(
                AlarmManager.RTC_WAKEUP,
                timeToStartFiveMinutes,
                getPendingIntent(context, notificationDomain.id.toInt(), pendingIntent5Minute, PendingIntent.FLAG_UPDATE_CURRENT)
            )
        }

        //plan alarm
        if (System.currentTimeMillis() < notificationDomain.notificationTime) {
            Logger.i(TAG, "createALARM in time")
            val pendingIntent = newIntentFromNotificationReceiver(context, notificationDomain)
            pendingIntent.putExtra(FLAG_PREVIEW_NOTIFICATION, false)
            // The exact alarm uses the negated id as its request code so it stays distinct from
            // the preview; reminder 42 uses 42 for the preview and -42 here.
            val intent = getPendingIntent(context, (notificationDomain.id * -1).toInt(), pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            alarm.set(AlarmManager.RTC_WAKEUP, notificationDomain.notificationTime, intent)
        }
    }

    private fun getPendingIntent(context: Context, id: Int, intent: Intent, flag: Int): PendingIntent {
        // From Android O a foreground-service PendingIntent lets the alarm start the service from
        // the background; the receiver service meets that by calling startForeground at the top of
        // onHandleIntent.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(context, id, intent, flag)
        } else {
            PendingIntent.getService(context, id, intent, flag)
        }
    }

    /**
     * Rebuilds both PendingIntents with the same component and request codes as
     * createNotification; PendingIntent matching ignores extras, so only those must agree for
     * cancel to find the alarms.
     */
    private fun cancelNotification(notificationDomain: NotificationDomain, ind: Boolean) {
        Logger.i(TAG, "cancelNotification" + notificationDomain.id + " " + notificationDomain.notificationTime)

        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        Logger.i(TAG, "cancelAlarm 5 min")
        val pendingIntent5Minute = newIntentFromNotificationReceiver(context, notificationDomain)
        pendingIntent5Minute.putExtra(FLAG_PREVIEW_NOTIFICATION, true)

        alarm.cancel(getPendingIntent(context, notificationDomain.id.toInt(), pendingIntent5Minute, PendingIntent.FLAG_UPDATE_CURRENT))

        Logger.i(TAG, "cancelAlarm")
        val pendingIntent = newIntentFromNotificationReceiver(context, notificationDomain)
        pendingIntent.putExtra(FLAG_PREVIEW_NOTIFICATION, false)

        alarm.cancel(getPendingIntent(context, (notificationDomain.id * -1).toInt(), pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        // With the record gone, any later onReceive for this id stops at its
        // NotificationDomain.load check.
        notificationDomain.remove(context.contentResolver)
    }

    private fun cancelAllNotifications(ind: Boolean) {
        Logger.i(TAG, "cancelAllNotifications")

        // A null result counts as no reminders; each cancelNotification also deletes that record.
        val items = NotificationDomain.load(applicationContext)

        Logger.i(TAG, "cancelAllNotifications " + (items?.size ?: 0))

        items?.forEach {
            cancelNotification(it, ind)
        }


    }

    private fun updateAllNotifications() {
    }

    @Throws(SdpException::class)
    private fun reloadRemindersRecrateNotifications() {
        // A null factoryDAO fails this cast with an exception, which handleWork's catch logs.
        val userServicesDAO = MetaDataManager.factoryDAO?.userServicesDAO as UserServicesDAO

        val userProfileDomain = DataCache.getInst().curProfile
        // Without a profile id nothing is reloaded and no ReloadRemindersEvent is posted.
        val profileId = userProfileDomain.id ?: return

        val reminders = userServicesDAO.getReminders(profileId)

        Log.d(TAG, "Reminders Loaded: " + reminders.size)

        if (reminders.size > 0) {
            val epgs = ChannelWorker.loadEPGByIds(applicationContext, reminders)

            Log.d(TAG, "Reminders EPGs Loaded: " + epgs.size)

            // Old alarms and records are cleared only after the EPG load, so an exception before
            // this point leaves the previous schedule as it was.
            cancelAllNotifications(false)

            for (epg in epgs) {
                val notificationDomain = NotificationDomain(epg, applicationContext.contentResolver)
                // Only reminders whose record saves get alarms, so stored records and alarms stay
                // in step.
                if (notificationDomain.save(applicationContext.contentResolver)) {
                    createNotification(notificationDomain, false)
                }
            }
        } else {
            // An empty reminder list clears every stored record in one call.
            NotificationDomain.removeAll(applicationContext.contentResolver)
        }

        // The worker runs off the main thread, so the bus event is posted on the main looper for
        // its subscribers.
        Handler(Looper.getMainLooper()).post { BusProvider.getInstanceBus().post(ReloadRemindersEvent()) }
    }

    companion object {

        const val EXTRA_NOTIFICATION_ITEM_ID = "extra_notification_item_id"

        const val FLAG_PREVIEW_NOTIFICATION = "flag_preview_notification"

        const val EXTRA_NOTIFICATION_ACTION = "extra_notification_action"

        /**
         * Codes read from EXTRA_NOTIFICATION_ACTION; handleWork treats a missing key as create
         * (0).
         */
        const val NOTIFICATION_SERVICE_ACTION_CREATE_NOTIFICATION = 0
        const val NOTIFICATION_SERVICE_ACTION_CANCEL_NOTIFICATION = 2
        const val NOTIFICATION_SERVICE_ACTION_CANCEL_ALL_NOTIFICATIONS = 3
        const val NOTIFICATION_SERVICE_ACTION_RECREATE_ALL_NOTIFICATIONS = 5
        const val NOTIFICATION_SERVICE_ACTION_UPDATE_ALL_NOTIFICATIONS = 1
        const val NOTIFICATION_SERVICE_ACTION_UPDATE_ALL_NOTIFICATIONS_DELETE_CURRENT = 4
        /**
         * 1000 × 60 × 5 = 300000 ms.
         */
        const val FIVE_MINUTES_IN_MILLIS = 1000 * 60 * 5L

        /**
         * The tag joins class name, id and action: NotificationService, 42 and 2 give
         * "NotificationService422", which stop rebuilds to cancel that request.
         */
        private fun <T: ANotificationService> start(notificationId: Long, notificationAction: Int, clazz: Class<T>) {
            val builderData = Data.Builder()
                .putInt(EXTRA_NOTIFICATION_ACTION, notificationAction)
                .putLong(EXTRA_NOTIFICATION_ITEM_ID, notificationId)

            val request = OneTimeWorkRequest.Builder(clazz)
                .setInitialDelay(0, TimeUnit.MILLISECONDS)
                .setInputData(builderData.build())
                .addTag(clazz.simpleName + notificationId + notificationAction)
                .build()

            WorkManager.getInstance().enqueue(request)
        }

        /**
         * Only affects work still enqueued or running under that tag; alarms already set stay
         * scheduled.
         */
        private fun <T: ANotificationService> stop(notificationId: Long, notificationAction: Int, clazz: Class<T>) {
            WorkManager.getInstance().cancelAllWorkByTag(clazz.simpleName + notificationId + notificationAction)
        }

    }
}
