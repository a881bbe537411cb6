/*
 * Tablet-content variant of the audio-track settings screen that only adds a factory and, once the
 * base onCreate has run, sets the phone audio-track layout id on the base class.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings

import android.os.Bundle
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsAudioTrackFragment

class SettingsAudioTrackFragment: BaseSettingsAudioTrackFragment(IFrame.TABLET_CONTENT) {

    companion object {
        /**
         * The fragment is created with no arguments Bundle and is returned typed as BaseFragment.
         */
        fun newInstance(): BaseFragment {
            return SettingsAudioTrackFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_phone_settings_audio_track
    }

}
