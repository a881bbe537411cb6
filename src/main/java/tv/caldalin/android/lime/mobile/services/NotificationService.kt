/*
 * Schedules notification jobs and runs them through the handleWork method inherited from
 * ANotificationService. start enqueues an immediate job carrying the notification id and action,
 * with no network constraint. It tags the job with the class name followed by the id and the
 * action, so stop cancels only work with that tag. For example, id 12 and action 3 give the tag
 * "NotificationService123".
 */
package tv.caldalin.android.lime.mobile.services

import android.content.Context
import android.content.Intent

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.receivers.NotificationReceiverService

class NotificationService(
    context: Context, workerParams: WorkerParameters
) : ANotificationService(context, workerParams) {

    companion object {
        fun start(notificationId: Long, notificationAction: Int) {
            val data = Data.Builder()
            data.putInt("extra_notification_action", notificationAction)
            data.putLong("extra_notification_item_id", notificationId)

            val request = OneTimeWorkRequest.Builder(NotificationService::class.java)
                .setInitialDelay(0, TimeUnit.MILLISECONDS).setInputData(data.build())
                .addTag(NotificationService::class.java.simpleName + notificationId + notificationAction).build()

            WorkManager.getInstance().enqueue(request)
        }

        fun stop(notificationId: Long, notificationAction: Int) {
            WorkManager.getInstance()
                .cancelAllWorkByTag(NotificationService::class.java.simpleName + notificationId + notificationAction)
        }
    }

    override suspend fun doWork(): Result {
        return handleWork()
    }

    /**
     * Supplies the base class with an Intent built for the given notification and aimed at
     * NotificationReceiverService.
     */
    override fun newIntentFromNotificationReceiver(
        context: Context, domain: NotificationDomain
    ): Intent {
        return NotificationReceiverService.newIntent(context, domain, NotificationReceiverService::class.java)
    }
}
