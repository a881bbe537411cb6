/*
 * Handles SDP push notifications by turning each ANotificationManager callback into a local
 * action. That may be a database update, a background reload on the thread-pool scheduler, a
 * posted event, or a message or restart through the held screen. The single instance is tied to
 * the DAO factory that existed when it was built. When MetaDataManager's factory changes,
 * getInstance unsubscribes the old instance and replaces it. It also points the instance at the
 * newest non-null screen. Several notifications are only logged.
 */
package tv.caldalin.android.lime.mobile.managers

import android.content.ContentValues
import android.content.Intent
import android.util.Log

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.content.ChannelWorker
import tv.caldalin.android.lime.mobile.content.ContentWorker
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.services.ANotificationService
import tv.caldalin.android.lime.mobile.services.NotificationService
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.sdk.sdp.dao.DAOFactory
import tv.caldalin.android.sdk.sdp.objects.SdpNotification

/**
 * The program's receiver of SDP push notifications: one for the server connection of the running
 * program, reacting through the main screen that last asked for it.
 */
class NotificationManager private constructor(context: ABaseActivity?) : ANotificationManager(context) {

    /**
     * Captured once at construction; getInstance compares it by identity with the current factory
     * to notice a new server connection.
     */
    private val factoryDAO: DAOFactory? = MetaDataManager.factoryDAO

    override fun buildIntentSplash(mContext: ABaseActivity): Intent = SplashActivity.buildIntent(mContext)

    override fun onDisableContent() {
        eventDisableContent.postValue(true)
    }

    /**
     * Bans watching the channel for the given seconds from now and tells its screen.
     */
    override fun onChannelViewBan(channel: String?, seconds: String?) {
        // A missing or non-numeric channel id drops the notification.
        val channelId = channel?.toLongOrNull() ?: return
        // Ban times are stored in epoch seconds.
        val now = System.currentTimeMillis() / 1000
        val values = ContentValues()
        values.put(ChannelContract.Columns.START_BAN_TIME, now)
        // Example: at now = 1000 and seconds "60", the ban runs from 1000 to 1060. Missing or
        // non-numeric seconds give an end equal to the start.
        values.put(ChannelContract.Columns.END_BAN_TIME, now + (seconds?.toLongOrNull() ?: 0))
        // The row is updated before the event is posted, so a screen reacting to the event reads
        // the new ban times.
        BaseApp.getInstance().contentResolver.update(ChannelContract.buildUri(channelId), values, null, null)
        singleEventBanChannel.postValue(LiveEvent(channelId))
    }

    override fun onChangeProductOffer(newProductOffer: String?) {
        context?.showMessage(EMessageType.MESSAGE_CHANGE_PRODUCT_OFFER, object : ABaseMessageActivity.MessageCallback {
            override fun onMessageClose() {
                // The restart waits until the user closes the message. The screen is read again at
                // that moment, so the one held then is restarted.
                context?.let { SplashActivity.restartAppReload(it) }
            }
        })
    }

    override fun onReloadProductOffer() {
        subscribe()
    }

    override fun onReloadChannels() {
        // Runs on the scheduler's pool with the application context, so it depends on no screen.
        BaseApp.getThreadPoolScheduler().execute { ChannelWorker.loadChannels(BaseApp.getInstance()) }
    }

    override fun onReloadModifyChannels() {
        // Modified channels trigger the same full channel reload.
        onReloadChannels()
    }

    override fun onReloadEpgs(channelId: String?, day: String?) {
        BaseApp.getThreadPoolScheduler().execute { ChannelWorker.loadEpg(BaseApp.getInstance()) }
    }

    override fun onReloadMediaPositions(key: String?, type: String?, value: Int?, action: String?, uid: String?) {
        BaseApp.getThreadPoolScheduler().execute { ContentWorker.loadMediaPositions(BaseApp.getInstance()) }
    }

    override fun onReloadReminders() {
        NotificationService.start(-1L, ANotificationService.NOTIFICATION_SERVICE_ACTION_RECREATE_ALL_NOTIFICATIONS)
    }

    override fun onReloadBookmarks(uuid: String?, profileId: String?, contentId: String?, type: String?, value: String?, action: String?, comment: String?) {
        Log.d(TAG, "onReloadBookmarks $contentId")
    }

    override fun onReloadAudioPid(uid: String?, profileId: String?, key: String?, type: String?, langCode: String?, codec: String?, channel: String?, name: String?, extra: String?, action: String?) {
        Log.d(TAG, "onReloadAudioPid $key $langCode")
    }

    override fun onReloadSubtitlePid(uid: String?, profileId: String?, key: String?, type: String?, langCode: String?, name: String?, extra: String?, action: String?) {
        Log.d(TAG, "onReloadSubtitlePid $key $langCode")
    }

    override fun onReboot() {
        // With no screen held, the reboot request is dropped.
        context?.let { SplashActivity.restartAppReload(it) }
    }

    override fun onExitUI() {
        context?.let { SplashActivity.exitApp(it) }
    }

    override fun onRecSeriesError() {
        context?.showMessage(EMessageType.MESSAGE_REC_SERIES_ERROR)
    }

    override fun onQuotaLimitIsFinishSoon(quotaLimit: String?, quotaUsed: String?, quotaEnabled: String?) {
        Log.d(TAG, "onQuotaLimitIsFinishSoon $quotaUsed of $quotaLimit")
    }

    override fun onUnsupportedNotification(sdpNotification: SdpNotification?) {
        Log.d(TAG, "onUnsupportedNotification $sdpNotification")
    }

    companion object {
        /**
         * Shared process-wide; it is read and replaced only inside the synchronized getInstance.
         */
        private var instance: NotificationManager? = null

        /**
         * The receiver of the current server connection, now reacting through the given screen.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: ABaseActivity?): NotificationManager {
            var manager = instance
            // Compared by identity, so any new factory object counts as a new connection and
            // replaces the receiver.
            if (manager == null || manager.factoryDAO !== MetaDataManager.factoryDAO) {
                // The old receiver is unsubscribed before being replaced.
                manager?.unsubscribe()
                manager = NotificationManager(context)
                instance = manager
            }
            // A null screen keeps the one already held, so callers without a screen can fetch the
            // receiver without detaching it.
            if (context != null) {
                manager.context = context
            }
            return manager
        }
    }
}
