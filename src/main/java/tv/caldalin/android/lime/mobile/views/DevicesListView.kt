/*
 * Lays out DeviceView rows and drives them from drag touches passed to onTouch. A down event
 * measures the scroll band from the touched view and clears the selection. Move events highlight
 * the row under the finger and steer every row's eyes. Near the top or bottom quarter they resume
 * a repeating executor whose listener scrolls the ScrollView. An up event over a row after a move
 * selects that row's device and starts its animation. The touch handlers write isMove, yPosition
 * and scrollChange, and the listener reads them, so init must run before touches arrive to create
 * the rows and the executor.
 */
package tv.caldalin.android.lime.mobile.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView

import kotlin.math.abs

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.managers.DelayedRepeatableActionExecutor
import tv.caldalin.android.sdk.sdp.objects.Device
import tv.caldalin.android.smartplayer.utils.IntSizeUtils

class DevicesListView : LinearLayout, View.OnTouchListener {
    /**
     * Divisors that turn the finger's clamped distance from the view centre into an eye offset in
     * pixels.
     */
    private val POSITION_SCALE_WIDTH = 55f
    private val POSITION_SCALE_HEIGHT = 35f
    /**
     * Tracks only rows added through addView(DeviceView), and the removeAllViews override keeps it
     * in step.
     */
    private val devices = ArrayList<DeviceView>()
    @Suppress("unused")
    var selectedDevice: Device? = null
        private set
    /**
     * Shared buffer for getLocationOnScreen, overwritten by every region check, so its values are
     * valid only right after each call.
     */
    private var mCoordBuffer = IntArray(2)
    private var scrollView: ScrollView? = null
    /**
     * Screen y bounds of the scroll band: a finger above topY scrolls up and a finger below
     * bottomY scrolls down.
     */
    private var topY = 0.0
    private var bottomY = 0.0
    /**
     * Signed distance past topY or bottomY, or 0 inside the band; the listener treats 0 as "do
     * nothing".
     */
    private var yPosition = 0.0
    private var isMove = false
    private var scrollChange = 0.0
    private var scrollSpeeds = 4
    private var delay: DelayedRepeatableActionExecutor? = null
    // Scrolls the list while a drag is held above the top or below the bottom scroll edge
    private val listener: DelayedRepeatableActionExecutor.DelayedRepeatableActionListener =
        object : DelayedRepeatableActionExecutor.DelayedRepeatableActionListener {
        override fun doAction() {
            if (!isMove || yPosition == 0.0) {
                return
            }
            // Clamps the magnitude to between scrollChange and scrollChange*scrollSpeeds and then
            // halves it: with scrollChange 50, a yPosition of -30 becomes -50 and scrolls -25, and
            // 300 becomes 200 and scrolls 100.
            var scroll = yPosition

            if (scroll > scrollChange * scrollSpeeds) {
                scroll = scrollChange * scrollSpeeds
            } else if (scroll < scrollChange && scroll > 0) {
                scroll = scrollChange
            } else if (scroll > -scrollChange && scroll < 0) {
                scroll = -scrollChange
            } else if (scroll < -scrollChange * scrollSpeeds) {
                scroll = -scrollChange * scrollSpeeds
            }
            val intScroll = (scroll / 2).toInt()
            // With a small scrollChange the halving can truncate to 0, and that tick is skipped.
            if (intScroll != 0) {
                scrollView?.scrollBy(0, intScroll)
            }
        }
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun init(scrollView: ScrollView?, devices: List<Device>) {
        removeAllViews()
        for (i in devices.indices) {
            addView(DeviceView(context, devices[i]))
        }
        this.scrollView = scrollView
        // The executor is created with 100 and paused at once, so it only ticks after scrollIfNeed
        // resumes it.
        this.delay = DelayedRepeatableActionExecutor.execute(100, listener)
        delay?.pause()
        selectedDevice = null
    }

    /**
     * Only DeviceView children go into the devices list that the touch logic iterates.
     */
    fun addView(child: DeviceView) {
        super.addView(child)
        devices.add(child)
    }

    override fun removeAllViews() {
        super.removeAllViews()
        devices.clear()
    }

    @Suppress("KotlinConstantConditions")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Masking drops the pointer index bits so the action compares with the plain constants.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                isMove = false
                calculateScrollRegion(v)
                selectedDevice = null
                for (deviceView in devices) {
                    deviceView.stopAnimation()
                }
                return false
            }
            MotionEvent.ACTION_UP -> {
                delay?.pause()
                for (deviceView in devices) {
                    // Requiring isMove means a tap without any movement selects nothing.
                    if (inRegion(event.rawX, event.rawY, deviceView.viewRelativeTV) && isMove) {
                        isMove = false
                        selectedDevice = deviceView.device
                        deviceView.startAnimation()
                        return true
                    }
                }
                isMove = false
                return false
            }
            MotionEvent.ACTION_CANCEL -> {
                delay?.pause()
                isMove = false
                // Clearing yPosition makes the listener return at once even if the executor is
                // still running.
                yPosition = 0.0
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                // The eyes follow only touches reported for a view other than this list, and x and
                // y are relative to that view.
                if (v.id != id) {
                    redrawEyesImage(v, event.x.toInt(), event.y.toInt())
                }
                isMove = true
                scrollIfNeed(event.rawX, event.rawY)
                for (deviceView in devices) {
                    val selected = inRegion(event.rawX, event.rawY, deviceView.viewRelativeTV)
                    // The tag serves as the highlight flag (null is normal, true is focused), so
                    // the background changes only when a row enters or leaves the finger.
                    if (selected && deviceView.viewRelativeTV.tag == null) {
                        deviceView.viewRelativeTV.tag = true
                        deviceView.viewRelativeTV.setBackgroundResource(R.drawable.bg_btn_multiscreen_player_focused_res)
                    } else if (!selected && deviceView.viewRelativeTV.tag != null) {
                        deviceView.viewRelativeTV.tag = null
                        deviceView.viewRelativeTV.setBackgroundResource(R.drawable.bg_btn_multiscreen_player_normal_res)
                    }
                    // Applied on every pass because setting a background can replace the view's
                    // padding with the drawable's own padding.
                    deviceView.viewRelativeTV.setPadding(3, 3, 3, 3)
                }
            }
        }
        return false
    }

    /**
     * The comparisons are strict, so a point exactly on an edge counts as outside.
     */
    private fun inRegion(x: Float, y: Float, v: View): Boolean {

        v.getLocationOnScreen(mCoordBuffer)
        return (mCoordBuffer[0] + v.width > x)
                && (mCoordBuffer[1] + v.height > y)
                && (mCoordBuffer[0] < x)
                && (mCoordBuffer[1] < y)
    }

    private fun redrawEyesImage(view: View, x: Int, y: Int) {
        val viewX = view.width
        val viewY = view.height
        val midX = viewX / 2
        // The offset is clamped to ±midX, then divided. For example, width 300 and x = 290 give 140
        // / 55, about 2.5, so the eyes move 2 px.
        val xOffset = scaleWidthPosition((x - midX).toFloat(), midX.toFloat())
        val midY = viewY / 2
        // For a height of 200 and y = 0, this gives -100 / 35 ≈ -2.86, which truncates toward zero
        // to -2.
        val yOffset = scaleHeightPosition((y - midY).toFloat(), midY.toFloat())
        for (deviceView in devices) {
            deviceView.viewImageEyes.setOffset(xOffset.toInt(), yOffset.toInt())
        }
    }

    /**
     * For a view 800 px high at screen y 100: topY = 300, bottomY = 700, and scrollChange = 200 /
     * 4 = 50.
     */
    private fun calculateScrollRegion(view: View) {
        val h = view.height
        view.getLocationOnScreen(mCoordBuffer)
        val yTop = mCoordBuffer[1]
        topY = mCoordBuffer[1] + h * 0.25
        bottomY = mCoordBuffer[1] + h * (1 - 0.25)
        scrollChange = (topY - yTop) / scrollSpeeds
    }

    private fun scrollIfNeed(x: Float, y: Float) {
        // The horizontal span of the first row gates scrolling, and with no rows this index throws
        // IndexOutOfBoundsException.
        val device = devices[0]
        device.getLocationOnScreen(mCoordBuffer)
        val startX = mCoordBuffer[0]
        val endX = (mCoordBuffer[0] + device.width).toFloat()
        val topScroll = endX > x && startX < x && topY > y
        val bottomScroll = endX > x && startX < x && bottomY < y
        // A finger outside the first row's x span, or inside the band, leaves yPosition at 0.
        yPosition = if (topScroll) y - topY else
            if (bottomScroll) y - bottomY else 0.0
        // Before init there is no executor, so nothing is resumed; leaving the edge zones does not
        // pause the executor, but the listener idles on 0.
        val delayLocal = delay ?: return
        if (yPosition != 0.0) {
            if (delayLocal.isPause) {
                delay?.resume()
            }
        }
    }

    private fun scaleWidthPosition(value: Float, mid: Float): Float {
        return (if (abs(value) > mid) {
            if (value > 0) mid else -mid
        } else {
            value
        }) / POSITION_SCALE_WIDTH
    }

    /**
     * Uses the same clamp to ±mid as the width version, then divides by 35.
     */
    private fun scaleHeightPosition(value: Float, mid: Float): Float {
        return (if (abs(value) > mid) {
            if (value > 0) mid else -mid
        } else {
            value
        }) / POSITION_SCALE_HEIGHT
    }

    /**
     * Returns the screen centre of the TV image in the first row under the finger, or (0, 0) when
     * no row contains it.
     */
    fun getTouchPosition(event: MotionEvent): IntSizeUtils {
        for (deviceView in devices) {
            if (inRegion(event.rawX, event.rawY, deviceView.viewRelativeTV)) {
                deviceView.viewImageTv.getLocationOnScreen(mCoordBuffer)
                return IntSizeUtils(
                    mCoordBuffer[0] + deviceView.viewImageTv.width / 2,
                    mCoordBuffer[1] + deviceView.viewImageTv.height / 2
                )
            }
        }
        return IntSizeUtils(0, 0)
    }

    /**
     * Stops every row's animation and pauses scrolling, but leaves selectedDevice and isMove
     * unchanged.
     */
    fun resetAnimation() {
        for (deviceView in devices) {
            deviceView.stopAnimation()
        }
        delay?.pause()
    }
}
