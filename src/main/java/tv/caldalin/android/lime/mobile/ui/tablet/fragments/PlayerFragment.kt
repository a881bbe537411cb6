/*
 * Tablet player screen that builds its arguments through the base class and, while started,
 * watches the device sensor to force a sideways rotation. The listener is created in onCreate,
 * enabled in onStart and disabled in onStop, so it listens only while the fragment is started.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments

import android.hardware.SensorManager
import android.os.Bundle
import android.view.OrientationEventListener
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.BasePlayerFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment

class PlayerFragment: BasePlayerFragment(IFrame.TABLET_CONTENT) {

    companion object {
        /**
         * progress defaults to 0 when the caller has no saved position.
         */
        fun newInstance(channelId: Long, epgId: Long, selectedRecordProgramUrl: String, progress: Long = 0): BaseFragment {
            val fragment = PlayerFragment()
            fragment.arguments = BasePlayerFragment.initArgs(channelId, epgId, selectedRecordProgramUrl, progress)
            return fragment
        }
    }

    private var orientationEventListener: OrientationEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_player
        // Records the activity's current requested orientation before the listener can overwrite
        // lastOrientation.
        lastOrientation = mContext.requestedOrientation
        // Degrees from the sensor run 0 to 359, or -1 when the device lies flat. -1 matches
        // neither window below, so it is ignored.
        orientationEventListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                // Device held sideways (around 90 or 270 degrees)
                if ((orientation >= 80 && orientation <= 100) ||
                    (orientation >= 260 && orientation <= 280)) {
                    // For example, 95 or 270 degrees triggers toggleRotation(2). This listener
                    // never stores any value other than 2.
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

    /**
     * Disabling on stop keeps the sensor from being listened to while the fragment is not visible.
     */
    override fun onStop() {
        super.onStop()
        removeOrientationListener()
    }

    private fun addOrientationListener() {
        if (orientationEventListener == null) return
        orientationEventListener?.let {
            orientationEventListener?.enable()
        }
    }

    private fun removeOrientationListener() {
        if (orientationEventListener == null) return
        orientationEventListener?.let {
            orientationEventListener?.disable()
        }
    }

}
