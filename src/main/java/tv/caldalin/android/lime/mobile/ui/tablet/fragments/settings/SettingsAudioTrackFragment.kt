/*
 * Tablet-content variant of the audio track settings screen: it passes IFrame.TABLET_CONTENT to
 * the shared base class and sets the tablet layout id once the base onCreate has run.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings

import android.os.Bundle

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsAudioTrackFragment

class SettingsAudioTrackFragment : BaseSettingsAudioTrackFragment(IFrame.TABLET_CONTENT) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_tablet_content_settings_audio_track
    }

    companion object {
        /**
         * Returns the fragment typed as BaseFragment, so callers only need the base type.
         */
        fun newInstance(): BaseFragment {
            return SettingsAudioTrackFragment()
        }
    }
}
