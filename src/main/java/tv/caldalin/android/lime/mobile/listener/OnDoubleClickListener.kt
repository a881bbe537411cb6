package tv.caldalin.android.lime.mobile.listener

import android.os.SystemClock
import android.view.View

/**
 * Tells a single click from a double click: a second click on the same view within
 * DOUBLE_CLICK_MS is a double click, any other click a single one.
 */
abstract class OnDoubleClickListener : View.OnClickListener {

    private var lastView: View? = null
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (v === lastView && now - lastClickTime < DOUBLE_CLICK_MS) {
            lastView = null
            onDoubleItemClick(v)
        } else {
            lastView = v
            lastClickTime = now
            onSingleItemClick(v)
        }
    }

    abstract fun onSingleItemClick(v: View)

    abstract fun onDoubleItemClick(v: View)

    companion object {
        const val DOUBLE_CLICK_MS = 300L
    }
}
