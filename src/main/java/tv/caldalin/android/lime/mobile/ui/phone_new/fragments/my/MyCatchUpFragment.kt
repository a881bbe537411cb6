/*
 * Phone form of the account's catch-up list: the base class, set to the TABLET_CONTENT frame,
 * builds the list. This class only picks the layout and decides where a chosen programme plays.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.my

import android.os.Bundle
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseEpgPlayFragment
import tv.caldalin.android.lime.mobile.ui.base.my.BaseMyCatchUpFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment
import tv.caldalin.android.sdk.sdp.objects.EPG

/**
 * The account's catch-up on a phone: a past programme opens on the channel's screen, above the list.
 */
class MyCatchUpFragment : BaseMyCatchUpFragment(IFrame.TABLET_CONTENT) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate and before the view is created, so the base class inflates this
        // layout.
        mResIdLayout = R.layout.fragment_tablet_content_favorites_notifications_phone
    }

    override fun playEpgInNewFragment(epg: EPG) {
        // The channel screen is stacked on top of the list through the tablet caster, given the
        // programme's channel id and id, with the last two arguments as zero.
        mContextCaster.castTablet().addFragmentOnTop(
            EpgPlayFragment().apply { arguments = BaseEpgPlayFragment.initArgs(epg.channelId, epg.id, 0L, 0) })
    }

    companion object {
        @JvmStatic
        fun newInstance() = MyCatchUpFragment()
    }
}
