package app.back

import android.window.OnBackInvokedCallback
import com.google.android.material.motion.MaterialBackHandler

/** Forwards a back invocation to [target]; [opcode] tells what kind of target it is. */
class BackCallbackAdapter(val target: Any, val opcode: Int) : OnBackInvokedCallback {
    /**
     * A target of the wrong kind for opcode fails with ClassCastException only when back is
     * invoked.
     */
    override fun onBackInvoked() {
        when (opcode) {
            0 -> (target as MaterialBackHandler).handleBackInvoked()

            1 -> (target as () -> Unit).invoke()

            else -> (target as Runnable).run()
        }
    }
}
