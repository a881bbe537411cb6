/*
 * Concrete splash screen on top of SplashOverallActivity: it supplies SplashFragment instances,
 * handles login and reload events from the Otto bus, and offers static helpers to build launch
 * intents and to restart or exit the app. The helpers share a pattern: they reset
 * "key_first_update", stop UpdateCurrentProgramInfoOfChannelsService and MediaPositionsService
 * updates, and then either relaunch the splash or end the task.
 */
package tv.caldalin.android.lime.mobile.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.squareup.otto.Subscribe

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.event.LoginEvent
import tv.caldalin.android.lime.mobile.event.ReloadAppEvent
import tv.caldalin.android.lime.mobile.services.MediaPositionsService
import tv.caldalin.android.lime.mobile.services.UpdateCurrentProgramInfoOfChannelsService
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.fragments.SplashFragment
import tv.caldalin.android.lime.mobile.ui.overall.SplashOverallActivity
import tv.caldalin.android.lime.mobile.ui.overall.fragments.SplashOverallFragment
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils

class SplashActivity : SplashOverallActivity() {

	init {
		// Set in the initializer so the layout id exists before any lifecycle call reaches the
		// base class.
		mIdResXmlActivity = R.layout.activity_splash
	}

	override fun getSplashFragmentByLogin(login: String, password: String): SplashOverallFragment {
		return SplashFragment.getInstance(login, password)
	}

	override fun getSplashFragment(): SplashOverallFragment {
		return SplashFragment.getInstance()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Runs before super.onCreate, and each creation resets "KEY_APP_USE_WITHOUT_WIFI" to
		// false.
		changeOrientationAndUpdateAppMode()
		PreferenceUtils.putBoolean("KEY_APP_USE_WITHOUT_WIFI", false)
		super.onCreate(savedInstanceState)
	}

	@Subscribe
	fun onLoginEvent(event: LoginEvent) {
		checkFormFields(event.login, event.password)
	}

	@Subscribe
	fun restart(event: ReloadAppEvent) {
		// The event's context must be an ABaseActivity, or the cast throws ClassCastException.
		restartAppReload(event.context as ABaseActivity)
	}

	override fun startDeleteNotificationService(notificationId: Long) {
		//do nothing
	}

	companion object {
		fun buildIntent(context: Context): Intent {
			return SplashOverallActivity.buildIntent(context, SplashActivity::class.java)
		}

		fun buildIntent(context: Context, channelId: Long, notificationId: Long): Intent {
			val intent = SplashOverallActivity.buildIntent(context, SplashActivity::class.java)
			// The channel and item ids ride as extras on the same splash intent that the plain
			// overload builds.
			intent.putExtra("extra_notification_channel_id", channelId)
			intent.putExtra("extra_notification_item_id", notificationId)
			return intent
		}


		/**
		 * Media updates are stopped inside restartApp, which also finishes this activity and opens
		 * a fresh splash.
		 */
		fun restartAppReload(context: ABaseActivity) {
			PreferenceUtils.putBoolean("key_first_update", false)
			context.stopService(Intent(context, UpdateCurrentProgramInfoOfChannelsService::class.java))
			restartApp(context)
		}

		/**
		 * Performs the same cleanup as a restart, but finishAndRemoveTask ends the whole task
		 * instead of relaunching.
		 */
		fun exitApp(context: ABaseActivity) {
			PreferenceUtils.putBoolean("key_first_update", false)
			context.stopService(Intent(context, UpdateCurrentProgramInfoOfChannelsService::class.java))
			MediaPositionsService.stopUpdates()
			context.clearFragments()
			context.finishAndRemoveTask()
		}

		/**
		 * Nothing is finished here; the new splash is started on top of whatever is running.
		 */
		fun restartAppReload(context: Context) {
			PreferenceUtils.putBoolean("key_first_update", false)
			MediaPositionsService.stopUpdates()
			context.stopService(Intent(context, UpdateCurrentProgramInfoOfChannelsService::class.java))
			val intent = buildIntent(context)
			if (context !is AppCompatActivity) {
				// Android needs NEW_TASK to start an activity from a non-activity context such as
				// a service or the application.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			}
			context.startActivity(intent)
		}

		fun restartApp(context: ABaseActivity) {
			MediaPositionsService.stopUpdates()
			context.clearFragments()
			// finish runs before startActivity; the finishing activity can still launch the new
			// splash.
			context.finish()
			context.startActivity(buildIntent(context))
		}

	}
}
