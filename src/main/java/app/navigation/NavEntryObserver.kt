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
    override fun g(owner: LifecycleOwner, event: Lifecycle.Event) {
        when (opcode) {
            0 -> (source as PlayerFragment).also {
                // Events other than ON_DESTROY are ignored for this opcode.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    entry.x.b(it.lifecycleCallback)
                }
            }

            else -> (source as FragmentNavigator).also {
                // On resume, an entry is marked complete only if it is still in the value of e_2.
                // On destroy it is marked complete unconditionally, so a removed entry's
                // transition still finishes.
                if (event == Lifecycle.Event.ON_RESUME &&
                    it.b().e_2.value.contains(entry)
                ) {
                    // Guarded by n(), so the message string is built only when n() returns true.
                    if (FragmentNavigator.n()) {
                        Log.v(
                            "FragmentNavigator",
                            "Marking transition complete for entry $entry due to fragment " +
                                    "$owner view lifecycle reaching RESUMED"
                        )
                    }
                    it.b().a(entry)
                }
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (FragmentNavigator.n()) {
                        Log.v(
                            "FragmentNavigator",
                            "Marking transition complete for entry $entry due to fragment " +
                                    "$owner view lifecycle reaching DESTROYED"
                        )
                    }
                    it.b().a(entry)
                }
            }
        }
    }
}
