package app.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.leanback.widget.BaseGridView
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.mp4.FragmentedMp4Extractor
import androidx.media3.extractor.mp4.Track
import androidx.media3.extractor.text.CuesWithTiming
import androidx.navigation.NavController
import androidx.paging.PagingData

import com.google.android.datatransport.Transformer
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.common.base.Function
import com.google.common.collect.ImmutableList
import com.google.firebase.FirebaseApp
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.Logger
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController
import com.google.firebase.heartbeatinfo.HeartBeatConsumer
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.platforminfo.UserAgentPublisher
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.google.firebase.sessions.SessionEvents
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

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledFuture

import app.notifications.NotificationAlarmTask

import mv.medianet.app.android.R

// Dispatches callbacks of several kinds; [mode] selects the behaviour and [target] holds the object it works on.
class CallbackDispatcher(val target: Any?, val mode: Int) : ListenerSet.Event<Any?>, Consumer<Any?>, BinarySearchSeeker.SeekTimestampConverter, Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?>, Function<Any?, Any?>, androidx.media3.common.util.Consumer<Any?>, ComponentFactory<Any?>, OnCompleteListener<Any?>, Transformer<Any?, Any?>, BaseGridView.OnKeyInterceptListener, Action, SynchronizationGuard.CriticalSection<Any?>
{
	constructor(time: AnalyticsListener.EventTime, target: Any?, mode: Int) : this(target, mode)

	override fun a(): Any?
	{
		val store = target as SQLiteEventStore
		val builder = ClientMetrics.Builder()
		val map = HashMap<Any?, Any?>()
		val database: SQLiteDatabase = store.c()
		// endTransaction in the finally block rolls everything back unless
		// setTransactionSuccessful was reached, for example when the query or the cast throws.
		database.beginTransaction()
		val metrics: ClientMetrics
		try {
			metrics = SQLiteEventStore.T(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", arrayOf<String>()),
					com.google.android.datatransport.runtime.scheduling.persistence.b(store, map, builder, 0)) as ClientMetrics
			database.setTransactionSuccessful()
		} finally {
			database.endTransaction()
		}
		return metrics
	}

		@Suppress("UNCHECKED_CAST")
		override fun accept(t: Any?) {
			// Modes not listed here fall through to the BottomBarActionsController branch, so a
			// wrong mode fails with ClassCastException rather than being ignored.
			when(mode) {
				7 -> { val fragment = target as SeriesFragmentTv; fragment.rowsAdapter.u(fragment.g0, (t as PagingData<Any>)) }
				8 -> { val fragment = target as SeriesMobileFragment; fragment.itemsAdapter.u(fragment.g0, (t as PagingData<Any>)) }
				9 -> { val fragment = target as VodItemDetailsFragment; fragment.similarAdapter.u(fragment.g0, (t as PagingData<Any>)) }
				10 -> { val fragment = target as VodItemDetailsFragmentTv; fragment.similarAdapter.u(fragment.g0, (t as PagingData<Any>)) }
				11 -> {
					val model = t as PlayableItemDataModel
					val fragment = target as PlayerFragment
					// Cancels the pending delayed runnable before the new item starts, so it
					// cannot fire against the item that replaces it.
					fragment.handler.removeCallbacks(fragment.delayedRunnable)
					fragment.resetPlayerState()
					fragment.playPlaylistItem(model, CoreApplication.instance.getPlaybackPosition(), false, true)
					fragment.updateProgress(0L)
				}
				18 -> (target as ImmutableList.Builder<CuesWithTiming>).add(t as CuesWithTiming)
				22 -> {
					val visible: Boolean = (t as Boolean)
					val activity = target as MainActivity
					val navView = activity.navFragmentView
					if (navView != null) {
						val controller: NavController? = activity.navController
						if (controller != null && controller.g() != null) {
							val destinationId = controller.g()!!.x
							// The margin is adjusted only on these three destinations and is left
							// untouched elsewhere.
							if (destinationId == R.id.mainHomeFragment || destinationId == R.id.vodFragment || destinationId == R.id.educlubFragment) {
								// Visible means no top margin. Otherwise the margin is the toolbar
								// height.
								val margin = if (visible) 0 else activity.toolbarRootHeight
								val layoutParams: ViewGroup.MarginLayoutParams = navView.layoutParams as CoordinatorLayout.LayoutParams
								// Layout params are reassigned only when the margin actually
								// changes, which avoids a relayout on every event.
								if (layoutParams.topMargin != margin) {
									layoutParams.topMargin = margin
									navView.layoutParams = layoutParams
								}
							}
						}
					}
				}
				else -> { val controller = target as BottomBarActionsController; controller.pagingAdapter.u(controller.lifecycle, (t as PagingData<Any>)) }
			}
		}

		override fun apply(t: Any?): Any? { // Function
			when(mode) {
				17 -> {
					val track = t as Track
					target as FragmentedMp4Extractor
					return track
				}
				else -> {
					val event = t as SessionEvent
					target as EventGDTLogger
					// The encoded text is logged and then returned as UTF-8 bytes.
					val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(event)
					Log.d("EventGDTLogger", "Session Event: $encoded")
					return encoded.toByteArray(charset = Charsets.UTF_8)
				}
			}
		}

	override fun f(provider: Provider<Any?>) {
		val proxy = target as CrashlyticsNativeComponentDeferredProxy
		Logger.a.b("Crashlytics native component now available.", null)
		val component = provider.get() as CrashlyticsNativeComponent?
		proxy.b.set(component)
	}

	override fun h(task: Task<Any?>): Any? {
		(target as CountDownLatch).countDown()
		return null
	}

	override fun l(event: KeyEvent): Boolean {
		when(mode) {
			26 -> {
				val controller = target as PlayerEventLineController
				val fragment: BasePlayerFragment? = controller.playerFragment
				if (fragment != null) fragment.setUiVisible(true)
				// Action 0 is ACTION_DOWN and key code 19 is DPAD_UP. Visibility 0 is VISIBLE.
				// Returning false lets the key continue to normal handling.
				if (event.action == 0 && event.keyCode == 19) {
					val view: View? = controller.liveEventsView
					if (view != null) view.visibility = 0
				}
				return false
			}
			else -> {
				val fragment = target as PlayerTrackFragment
				if (event.action == 0) {
					val handler: Handler = fragment.handler
					val runnable = fragment.autoCloseRunnable
					handler.removeCallbacks(runnable)
					// Every key press restarts the 5000 ms auto-close timer, and removing the
					// runnable first keeps only one pending.
					handler.postDelayed(runnable, 5000L)
				}
				return false
			}
		}
	}

	@Suppress("UNCHECKED_CAST")
	override fun c(listener: Any?) { // Event
		when(mode) {
			// Mode chooses which listener callback receives the stored value. Any mode above 4
			// goes to l with an Exception.
			0 -> (listener as Player.Listener).onCues((target as CueGroup))
			1 -> (listener as Player.Listener).onMetadata((target as Metadata))
			2 -> (listener as Player.Listener).onCues((target as List<Cue>))
			3 -> (listener as AnalyticsListener).g((target as PlaybackException))
			4 -> (listener as AnalyticsListener).e((target as DecoderCounters))
			else -> (listener as AnalyticsListener).l((target as Exception))
		}
	}

	override fun run() {
		val manager = target as NotificationManager
		val task = NotificationAlarmTask(manager, 1)
		// Runs the alarm task on the manager's executor instead of the calling thread.
		manager.executor.execute(task)
	}

	override fun d(l: Long): Long {
		val metadata = target as FlacStreamMetadata
		// Multiplies before dividing to keep sub-second precision. For example, l = 500000 and e =
		// 44100 give 22050, which Util.j then receives with the bounds 0 and j - 1.
		return Util.j(l * metadata.e / 1000000L, 0L, metadata.j - 1L)
	}

	@Suppress("UNCHECKED_CAST")
	override fun e(container: ComponentContainer): Any?
	{
		return DefaultHeartBeatController((container.get(Context::class.java) as Context),
				((container.get(FirebaseApp::class.java) as FirebaseApp).d()), container.e(Qualified.a(HeartBeatConsumer::class.java)),
				container.c(UserAgentPublisher::class.java), (container.a(target as Qualified<Executor>) as Executor))
	}

	override fun b(task: Task<Any?>) { // OnCompleteListener
		when(mode) {
			// Passing false lets a run that has already started finish without interruption.
			20 -> (target as ScheduledFuture<*>).cancel(false)
			else -> {
				val application: CoreApplication = target as TVBoxApplication
				// The token is registered only when the task succeeded. A failed task just logs
				// its exception.
				if (!task.l()) {
					Log.w("TVBoxCore", "No FCM registration token?! (${task.g()})")
				} else {
					val token = task.h() as String
					Log.d("TVBoxCore", "FCM registration token received")
					application.registerEquipment(token)
				}
			}
		}
	}
}
