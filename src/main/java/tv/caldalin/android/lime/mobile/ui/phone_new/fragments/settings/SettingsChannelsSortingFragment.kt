package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings

import android.os.Bundle
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsChannelsSortingFragment

/**
 * The user's channel order on a phone: a channel dragged by its handle to another place keeps it.
 */
class SettingsChannelsSortingFragment : BaseSettingsChannelsSortingFragment(IFrame.TABLET_CONTENT) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_settings_channels_sorting
    }

    companion object {
        @JvmStatic
        fun newInstance() = SettingsChannelsSortingFragment()
    }
}
