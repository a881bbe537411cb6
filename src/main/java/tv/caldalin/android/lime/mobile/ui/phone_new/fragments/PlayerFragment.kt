/*
 * Player screen for the tablet content frame that also watches the device's physical orientation.
 * When the device is held near 90 or 270 degrees, it calls toggleRotation(2) and records 2 as
 * lastOrientation. The listener is built in onCreate, enabled in onStart and disabled in onStop,
 * so sensor events arrive only while the fragment is started.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments

import android.hardware.SensorManager
import android.os.Bundle
import android.view.OrientationEventListener
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.BasePlayerFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment

class PlayerFragment : BasePlayerFragment(IFrame.TABLET_CONTENT) {

    private var orientationEventListener: OrientationEventListener? = null

    companion object {
        /**
         * progress defaults to 0 when the caller gives no position.
         */
        fun newInstance(channelId: Long, epgId: Long, selectedRecordProgramUrl: String, progress: Long = 0): BaseFragment =
            PlayerFragment().apply {
                arguments = BasePlayerFragment.initArgs(channelId, epgId, selectedRecordProgramUrl, progress)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_player
        // This records the activity's requested orientation before the listener can change it.
        lastOrientation = mContext.requestedOrientation

        orientationEventListener = object: OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                // Orientation is reported in degrees, and these ranges are 10-degree windows
                // around 90 and 270, the device held on its side. For example, 95 matches but 45
                // does not. The unknown value of -1, reported when the device lies flat, never
                // matches.
                if ((orientation in 80..100) || (orientation in 260..280)) {
                    // This runs again on every event inside a window, not just once per turn.
                    toggleRotation(2)
                    lastOrientation = 2
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        addOrientationListener()
    }

    override fun onStop() {
        super.onStop()
        removeOrientationListener()
    }

    // region === Private fun ===

    private fun addOrientationListener() {
        orientationEventListener?.enable()
    }

    private fun removeOrientationListener() {
        orientationEventListener?.disable()
    }

    // endregion === Private fun ===
}
