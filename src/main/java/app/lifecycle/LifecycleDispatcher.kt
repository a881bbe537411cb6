/*
 * Reacts to lifecycle events in one of four ways chosen by kind, with target cast to the type that
 * branch expects. Kind 0 pushes each event's target state into a NavController and its back stack
 * entries. Kind 1 passes the matching FragmentNavigator entry to navigator.b().a() when the
 * observed fragment is destroyed. Kind 2 toggles a SavedStateRegistry flag between start and stop.
 * Any other kind drives a player fragment: ON_CREATE plays an item left pending, and ON_RESUME
 * restarts playback from the application's current item and position, then refreshes the controls.
 */
package app.lifecycle

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.fragment.FragmentNavigator
import androidx.savedstate.SavedStateRegistry

import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.player.BasePlayerFragment
import com.torteria.tvbox.core.player.BasePlayerUiInfoController
import com.torteria.tvbox.models.PlayableItemDataModel

class LifecycleDispatcher(private val target: Any, private val kind: Int) : LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                val controller = target as NavController
                // The state is stored even when c is null, but the entries in g are updated and
                // e() is called only once c is set.
                controller.q = event.targetState
                if (controller.c != null) {
                    for (backStackEntry in controller.g) {
                        backStackEntry.t = event.targetState
                        backStackEntry.e()
                    }
                }
            }
            1 -> {
                val navigator = target as FragmentNavigator
                if (event == Lifecycle.Event.ON_DESTROY) {
                    val fragment = owner as Fragment
                    // The last entry matching the destroyed fragment wins
                    val entry =
                        navigator.b().f.value.lastOrNull { it.v == fragment.Q }
                    if (entry != null) {
                        if (FragmentNavigator.n()) {
                            Log.v(
                                "FragmentNavigator",
                                "Marking transition complete for entry $entry due to fragment $owner lifecycle reaching DESTROYED"
                            )
                        }
                        navigator.b().a(entry)
                    }
                }
            }
            2 -> {
                val registry = target as SavedStateRegistry
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        // f is true from ON_START until ON_STOP, and all other events leave it
                        // unchanged.
                        registry.f = true
                    }
                    Lifecycle.Event.ON_STOP -> {
                        registry.f = false
                    }
                    else -> {
                    }
                }
            }
            else -> {
                val fragment = target as BasePlayerFragment
                if (event == Lifecycle.Event.ON_RESUME) {
                    fragment.rootView.requestFocus()
                    val app = CoreApplication.instance
                    val startItem: PlayableItemDataModel? = app.currentItem
                    val startWhere: Long = app.playbackStart
                    when {
                        // A null item skips playback, but the focus request above and the control
                        // updates below still run.
                        startItem==null -> {}
                        startItem.hasPlayableContent() ||
                            startItem.hasVodItem() ||
                            startItem.hasTrailer() -> {
                            fragment.startPlayback(
                                PlayableItemDataModel(startItem),
                                startWhere,
                                false,
                                true
                            )
                        }
                        else -> {
                            Log.w("TVBoxCore", "Which type is this?!")
                        }
                    }
                    // The UI receives the negation of isPlayerPlaying(), and a missing player
                    // reports that no lower quality is available.
                    fragment.uiInfoController.setPlayingState(!app.isPlayerPlaying())
                    fragment.onLowerQualityAvailable(app.player?.lowerResolutionAvailable ?: false)
                    fragment.showControls(BasePlayerUiInfoController.Motion.NONE)
                } else if (event == Lifecycle.Event.ON_CREATE) {
                    val item = fragment.pendingItem
                    if (item != null) {
                        fragment.playItem(item, true, true)
                        // Clearing the item after playItem means a later ON_CREATE will not replay
                        // it.
                        fragment.pendingItem = null
                    }
                }
            }
        }
    }

}
