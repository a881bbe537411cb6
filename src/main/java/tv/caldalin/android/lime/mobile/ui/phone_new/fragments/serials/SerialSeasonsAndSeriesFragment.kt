/*
 * Phone form of the seasons and episodes list: the base class builds the list, and choosing an
 * episode sends a broadcast instead of changing fragments. PlayerReceiver handles that broadcast
 * on the film screen, takes the new id and reloads the player, so both screens must use the same
 * action and extra names from BaseSerialSeasonsAndSeriesFragment.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials

import android.content.Intent
import android.os.Bundle

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseSerialSeasonsAndSeriesFragment

/**
 * The seasons and episodes under the phone's series card; a chosen episode plays in the player
 * above.
 */
class SerialSeasonsAndSeriesFragment : BaseSerialSeasonsAndSeriesFragment(IFrame.NO_ACTIONS) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate, before the view is inflated.
        mResIdLayout = R.layout.fragment_tablet_content_serial_seasons
    }

    override fun insertFragment(movieD: MetaContentDomain) {
        // setPackage limits delivery to receivers in this app; the extra carries the episode's
        // metaContent id.
        mContext.sendBroadcast(Intent(EVENT_PLAY_NEW_CONTENT_RECEIVER)
            .setPackage(mContext.packageName)
            .putExtra(EXTRA_CONTENT_ID, movieD.metaContent.id))
    }

    companion object {

        @JvmStatic
        fun newInstance(serialId: Long, episodeId: Long, seasonSelect: Int): BaseFragment {
            val fragment = SerialSeasonsAndSeriesFragment()
            fragment.arguments = initArgs(serialId, seasonSelect)
            return fragment
        }
    }
}
