/*
 * Picks the activities a reminder opens and points its own cancel requests back at this service.
 * Phone mode opens the phone main activity, and every other mode, tablet included, opens the
 * tablet one. A cold start goes through the splash screen instead.
 */
package tv.caldalin.android.lime.mobile.receivers

import android.content.Context
import android.content.Intent

import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.ui.SplashActivity
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity

class NotificationReceiverService : ANotificationReceiverService("NotificationReceiverService") {

    override fun buildIntentSplashActivity(context: Context, channelId: Long, notificationId: Long): Intent {
        return SplashActivity.buildIntent(context, channelId, notificationId)
    }

    override fun buildLauncherIntentMainActivity(context: Context, channelId: Long, notificationId: Long): Intent {
        return when (BaseApp.getInstance().appMode) {
            EAppMode.PHONE_MODE -> MainPhoneActivityNew.buildLauncherIntent(context, channelId, notificationId)
            EAppMode.TABLET_MODE -> MainTabletActivity.buildLauncherIntent(context, channelId, notificationId)
            else -> MainTabletActivity.buildLauncherIntent(context, channelId, notificationId)
        }
    }

    override fun buildIntentForCancelNotification(context: Context, notificationId: Long): Intent {
        // Targeting this same class means removeNotification's remove-action intent comes back to
        // onReceive, which forwards the cancel to NotificationService.
        return cancelNotificationEvent(context, notificationId, NotificationReceiverService::class.java)
    }

    companion object {

        /**
         * Delegates unchanged; cls decides which receiver service the built intent starts.
         */
        fun newIntent(context: Context, notificationDomain: NotificationDomain, cls: Class<out ANotificationReceiverService>): Intent {
            return ANotificationReceiverService.newIntent(context, notificationDomain, cls)
        }
    }
}
