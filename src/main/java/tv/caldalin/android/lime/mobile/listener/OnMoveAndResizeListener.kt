package tv.caldalin.android.lime.mobile.listener

import android.view.View
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * Follows the sliding programme panel: the list and the message under it grow from their
 * collapsed height (layoutRest) by up to range pixels as the panel is pulled up, and the callback
 * decides whether the player stays shown.
 */
class OnMoveAndResizeListener(
    private val listView: View,
    private val messageView: View,
    private val range: Int,
    private val layoutRest: Int,
    private val callback: OnMoveAndResizeCallback
) : SlidingUpPanelLayout.PanelSlideListener {

    override fun onPanelSlide(panel: View, slideOffset: Float) {
        val height = layoutRest + (range * slideOffset).toInt()
        for (view in arrayOf(listView, messageView)) {
            val params = view.layoutParams
            if (params != null && height > 0) {
                params.height = height
                view.layoutParams = params
            }
        }
        callback.showPlayer(slideOffset)
    }

    override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            callback.showPlayer(0f)
        }
    }
}
