/*
 * Observes lifecycle events and, for opcode 0, removes the player fragment's lifecycleCallback
 * from the entry's lifecycle when an ON_DESTROY event arrives; every other opcode does nothing.
 */
package app.navigation

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.FragmentNavigator
import com.torteria.tvbox.player.PlayerFragment

/** Lifecycle observer bound to a back stack [entry]; [opcode] selects the reaction. */
class NavEntryObserver(val source: Any, val entry: NavBackStackEntry, val opcode: Int) : LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        when (opcode) {
            0 -> (source as PlayerFragment).also {
                // Other events are ignored, so the callback stays registered until a destroy event
                // is seen.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    entry.lifecycle.removeObserver(it.lifecycleCallback)
                }
            }

        }
    }
}
