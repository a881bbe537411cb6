/*
 * Sends a remote-control command to the linked set-top device, either a key press or a search
 * text, as a notification through the SDP notifications DAO. The two companion startService
 * overloads each put exactly one extra on the intent, and onHandleIntent reads it back on the
 * service's worker thread. The device UID is read from preferences on every intent. Any failure is
 * logged and swallowed.
 */
package tv.caldalin.android.lime.mobile.services

import android.app.IntentService
import android.content.Context
import android.content.Intent

import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.lime.mobile.model.RemoteControlManager
import tv.caldalin.android.lime.mobile.utils.Logger
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils
import tv.caldalin.android.sdk.sdp.dao.NotificationsDAO

class RemoteControlsNotificationService : IntentService(RemoteControlsNotificationService::class.java.name) {
	private val TAG = "RemoteControlsWorkerImpl"

	override fun onHandleIntent(intent: Intent?) {
		try {
			// -1 marks a missing key extra; a null intent also ends up with -1 and empty text, so
			// nothing is sent.
			val key = intent?.getIntExtra(REMOTE_CONTROLS_NOTIFICATION_KEY, -1) ?: -1
			val text = intent?.getStringExtra(REMOTE_CONTROLS_NOTIFICATION_TEXT) ?: ""
			val deviceUid = PreferenceUtils.getString("key_link_stb_uid", "")

			// Nothing is sent until a UID is stored under "key_link_stb_uid"; if the DAO factory
			// is null, the cast below throws and the catch logs it.
			deviceUid.takeIf { it.isNotEmpty() }?.let { deviceUid ->
				val sdpNotificationsDao = MetaDataManager.factoryDAO?.notificationsDAO as NotificationsDAO
				// A key press wins over text: an intent carrying both key 5 and text "news" sends
				// only the key command.
				if (key != -1)
					sdpNotificationsDao.notifySafeByUID(deviceUid, RemoteControlManager.generateRemoteKeyPressControlNotification(key))
				else if (text.isNotEmpty())
					sdpNotificationsDao.notifySafeByUID(deviceUid, "openSearch?text=$text")
			}
		} catch (e: Throwable) {
			Logger.e(TAG, e.message, e)
		}
	}

	companion object {
		const val REMOTE_CONTROLS_NOTIFICATION_KEY = "remote_controls_notification_key"
		const val REMOTE_CONTROLS_NOTIFICATION_TEXT = "remote_controls_notification_text"

		fun startService(context: Context, key: Int) {
			val intent = Intent(context, RemoteControlsNotificationService::class.java).apply {
				putExtra(REMOTE_CONTROLS_NOTIFICATION_KEY, key)
			}
			context.startService(intent)
		}

		fun startService(context: Context, text: String) {
			val intent = Intent(context, RemoteControlsNotificationService::class.java).apply {
				putExtra(REMOTE_CONTROLS_NOTIFICATION_TEXT, text)
			}
			context.startService(intent)
		}
	}
}
