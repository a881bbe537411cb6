package app.fragments

import androidx.core.util.Consumer
import androidx.fragment.app.FragmentActivity
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.channels.BufferedChannel

/**
 * Shared `Consumer` whose behaviour is picked by [kind]. The first two kinds
 * (configuration change, new intent) call `I.a()` on the target [FragmentActivity].
 * Any other kind forwards the received [WindowLayoutInfo] to the target [BufferedChannel].
 */
class DispatchConsumer(
    val target: Any,
    /** 0 = Configuration, 1 = Intent, anything else = WindowLayoutInfo. */
    val kind: Int,
) : Consumer<Any?> {
    override fun accept(value: Any?) {
        // Kinds 0 and 1 ignore the received value; other kinds need a non-null WindowLayoutInfo,
        // and a target of the wrong type throws ClassCastException.
        when (kind) {
            0 -> (target as FragmentActivity).I.a()
            1 -> (target as FragmentActivity).I.a()
            else -> (target as BufferedChannel<WindowLayoutInfo>).f(value as WindowLayoutInfo)
        }
    }
}
