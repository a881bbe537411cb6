/*
 * Posts, replaces and cancels app notifications through the system NotificationManager. Every send
 * reuses the single mBuilder instance, so a setting applied by one call stays on the builder for
 * later calls unless that call overwrites it. On Android O and later, the builder is bound to the
 * "main_lime" channel, which is registered when the instance is constructed. Earlier versions get
 * an empty channel id, which those versions ignore.
 */
package tv.caldalin.android.lime.mobile.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import tv.caldalin.android.lime.mobile.R

class NotificationBuilder(val context: Context) {

    private val mNotificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private val mRes: Resources = context.resources
    /**
     * Property initializers run in order, so createNotificationChannel runs while the builder is
     * being created, before any notification is sent.
     */
    private val mBuilder = NotificationCompat.Builder(

        context, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel(
            "main_lime",
            "My Background Service"
        ) else ""
    )

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_DEFAULT
        )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_SECRET
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is registered only when the app has no channels at all. If any other channel
        // already exists, "main_lime" is not created, yet its id is still returned.
        if (manager.notificationChannels.isEmpty()) {
            manager.createNotificationChannel(chan)
        }
        return channelId
    }

    fun buildSyncMessage(): NotificationCompat.Builder {
        mBuilder.setContentTitle("Sync")
        return mBuilder
    }

    /**
     * Sets auto-cancel on tap, default sound, vibration and lights, the current time as the
     * timestamp, and the app name as the title.
     */
    private fun buildSimpleNotification(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        return builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
            .setContentTitle(mRes.getString(R.string.app_name)).setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.icl_launcher)
    }

    /**
     * This matches buildSimpleNotification but leaves the title unset, so the caller can supply
     * one.
     */
    private fun buildSimpleNotificationNoTitle(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        return builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icl_launcher)
    }

    private fun buildValues(
        builder: NotificationCompat.Builder,
        value: String,
        pendingIntent: PendingIntent
    ): NotificationCompat.Builder {
        return buildSimpleNotification(builder).setContentText(value).setContentIntent(pendingIntent)
    }

    /**
     * This overload starts from the untitled base and then sets the caller's title in place of the
     * app name.
     */
    private fun buildValues(
        builder: NotificationCompat.Builder,
        value: String,
        title: String,
        pendingIntent: PendingIntent
    ): NotificationCompat.Builder {
        return buildSimpleNotificationNoTitle(builder).setContentText(value).setContentTitle(title)
            .setContentIntent(pendingIntent)
    }

    /**
     * Posting again with the same id replaces the notification already shown under that id.
     */
    fun sendRemindNotification(id: Int, value: String, pendingIntent: PendingIntent) {
        mNotificationManager.notify(id, buildValues(mBuilder, value, pendingIntent).build())
    }

    /**
     * Because mBuilder is shared, the title set here remains on it until the next buildSyncMessage
     * or three-argument send replaces it.
     */
    fun sendRemindNotification(id: Int, value: String, title: String, pendingIntent: PendingIntent) {
        mNotificationManager.notify(id, buildValues(mBuilder, value, title, pendingIntent).build())
    }

    /**
     * This removes the notification posted under id; an id with nothing posted has no visible
     * effect.
     */
    fun removeNotification(id: Int) {
        mNotificationManager.cancel(id)
    }
}
