package tv.caldalin.android.lime.mobile.listener

import android.view.View
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * Follows the sliding programme panel: the list and the message under it take the collapsed
 * panel's height less its header (range), from the start, and grow by up to layoutRest pixels (the
 * part of the layout the panel slides over) as the panel is pulled up, so that their last rows
 * can always be scrolled into view; the callback decides whether the player stays shown.
 */
class OnMoveAndResizeListener(
    private val listView: View,
    private val messageView: View,
    private val range: Int,
    private val layoutRest: Int,
    private val callback: OnMoveAndResizeCallback
) : SlidingUpPanelLayout.PanelSlideListener {

    init {
        resize(0f)
    }

    override fun onPanelSlide(panel: View, slideOffset: Float) {
        resize(slideOffset)
        callback.showPlayer(slideOffset)
    }

    private fun resize(slideOffset: Float) {
        val height = range + (layoutRest * slideOffset).toInt()
        for (view in arrayOf(listView, messageView)) {
            val params = view.layoutParams
            if (params != null && height > 0) {
                params.height = height
                view.layoutParams = params
            }
        }
    }

    override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            callback.showPlayer(0f)
        }
    }
}
