/*
 * Receives callbacks from RxJava, Google Play Services tasks and Leanback grid key interception on
 * one object, choosing the work by the integer mode and casting target to the type that mode
 * expects. The paging modes feed PagingData into a fragment's or controller's adapter tied to that
 * owner's lifecycle. Other modes restart player playback, shift the nav host's top margin, restart
 * an auto-close timer, queue a notification task or register the FCM token. Mode and target must
 * match, or the cast throws ClassCastException only when the callback fires, not at construction.
 */
package app.util

import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.leanback.widget.BaseGridView
import androidx.navigation.NavController
import androidx.paging.PagingData

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.torteria.tvbox.MainActivity
import com.torteria.tvbox.TVBoxApplication
import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.player.BasePlayerFragment
import com.torteria.tvbox.core.player.BottomBarActionsController
import com.torteria.tvbox.core.player.PlayerEventLineController
import com.torteria.tvbox.core.player.PlayerTrackFragment
import com.torteria.tvbox.core.preschedNotifications.NotificationManager
import com.torteria.tvbox.launcher.vod.SeriesFragmentTv
import com.torteria.tvbox.launcher.vod.SeriesMobileFragment
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragment
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv
import com.torteria.tvbox.models.PlayableItemDataModel
import com.torteria.tvbox.player.PlayerFragment

import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer


import app.notifications.NotificationAlarmTask

import mv.medianet.app.android.R

// Dispatches callbacks of several kinds; [mode] selects the behaviour and [target] holds the object it works on.
class CallbackDispatcher(val target: Any?, val mode: Int) : Consumer<Any>, OnCompleteListener<String>, BaseGridView.OnKeyInterceptListener, Action
{

		@Suppress("UNCHECKED_CAST")
		override fun accept(t: Any) {
			// Modes 7 to 10 and every unlisted mode expect t to be PagingData, mode 11 a
			// PlayableItemDataModel and mode 22 a Boolean.
			when(mode) {
				7 -> { val fragment = target as SeriesFragmentTv; fragment.rowsAdapter.submitData(fragment.lifecycle, (t as PagingData<PlayableItemDataModel>)) }
				8 -> { val fragment = target as SeriesMobileFragment; fragment.seriesAdapter.submitData(fragment.lifecycle, (t as PagingData<PlayableItemDataModel>)) }
				9 -> { val fragment = target as VodItemDetailsFragment; fragment.similarAdapter.submitData(fragment.lifecycle, (t as PagingData<PlayableItemDataModel>)) }
				10 -> { val fragment = target as VodItemDetailsFragmentTv; fragment.similarAdapter.submitData(fragment.lifecycle, (t as PagingData<PlayableItemDataModel>)) }
				11 -> {
					val model = t as PlayableItemDataModel
					val fragment = target as PlayerFragment
					// The pending delayed runnable is cancelled before the reset so it cannot fire
					// against the newly started item; playback then starts from the application's
					// stored position and progress goes back to zero.
					fragment.handler.removeCallbacks(fragment.delayedRunnable)
					fragment.resetPlayerState()
					fragment.playPlaylistItem(model, CoreApplication.instance.getPlaybackPosition(), false, true)
					fragment.updateProgress(0L)
				}
				22 -> {
					val visible: Boolean = (t as Boolean)
					val activity = target as MainActivity
					val navView = activity.navFragmentView
					if (navView != null) {
						val controller: NavController? = activity.navController
						if (controller != null && controller.currentDestination != null) {
							val destinationId = controller.currentDestination!!.id
							// Only these three destinations move the nav host, and on any other
							// destination the margin is left unchanged.
							if (destinationId == R.id.mainHomeFragment || destinationId == R.id.vodFragment || destinationId == R.id.educlubFragment) {
								// Visible true gives a top margin of 0, while false pushes the nav
								// host down by the toolbar root height.
								val margin = if (visible) 0 else activity.toolbarRootHeight
								val layoutParams: ViewGroup.MarginLayoutParams = navView.layoutParams as CoordinatorLayout.LayoutParams
								// Layout params are reassigned only on a real change, because
								// setting them requests a new layout on every emission.
								if (layoutParams.topMargin != margin) {
									layoutParams.topMargin = margin
									navView.layoutParams = layoutParams
								}
							}
						}
					}
				}
				else -> { val controller = target as BottomBarActionsController; controller.rowAdapter.submitData(controller.lifecycle, (t as PagingData<PlayableItemDataModel>)) }
			}
		}

	override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
		when(mode) {
			// Any intercepted key shows the player UI, and a D-pad up press also reveals the event
			// line grid.
			26 -> {
				val controller = target as PlayerEventLineController
				val fragment: BasePlayerFragment? = controller.playerFragment
				if (fragment != null) fragment.setUiVisible(true)
				// Returning false lets the key continue to normal handling.
				if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					val view: View? = controller.eventLineGrid
					if (view != null) view.visibility = View.VISIBLE
				}
				return false
			}
			else -> {
				// Each key press restarts the 5000 ms countdown, so the fragment auto-closes five
				// seconds after the last press; removing first leaves a single pending runnable.
				val fragment = target as PlayerTrackFragment
				if (event.action == KeyEvent.ACTION_DOWN) {
					val handler: Handler = fragment.handler
					val runnable = fragment.autoCloseRunnable
					handler.removeCallbacks(runnable)
					handler.postDelayed(runnable, 5000L)
				}
				return false
			}
		}
	}

	// Mode is ignored here, and the task built with argument 1 runs on the manager's executor
	// instead of the calling thread.
	override fun run() {
		val manager = target as NotificationManager
		val task = NotificationAlarmTask(manager, 1)
		manager.executor.execute(task)
	}

	override fun onComplete(task: Task<String>) { // OnCompleteListener
		when(mode) {
			else -> {
				val application: CoreApplication = target as TVBoxApplication
				// On failure the exception is only logged and nothing is registered; on success
				// the token from task.result goes to registerEquipment.
				if (!task.isSuccessful) {
					Log.w("TVBoxCore", "No FCM registration token?! (${task.exception})")
				} else {
					val token = task.result
					Log.d("TVBoxCore", "FCM registration token received")
					application.registerEquipment(token)
				}
			}
		}
	}
}
