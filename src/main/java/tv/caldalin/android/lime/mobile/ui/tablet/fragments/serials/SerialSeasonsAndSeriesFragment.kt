/*
 * Tablet list of a serial's seasons and episodes with no frame actions; choosing an item opens its
 * details on top with a menu.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials

import android.os.Bundle

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseSerialSeasonsAndSeriesFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.MovieItemInfoFragment

class SerialSeasonsAndSeriesFragment : BaseSerialSeasonsAndSeriesFragment(IFrame.NO_ACTIONS) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_tablet_content_serial_seasons

    }

    override fun insertFragment(movieD: MetaContentDomain) {
        mContextCaster.castTablet().addFragmentOnTopWithMenu(ParentSerials2Fragment.newInstance(getSerialInfoFragment(movieD)))
    }

    private fun getSerialInfoFragment(movieD: MetaContentDomain): BaseFragment {
        // Details open with playback requested, zero progress and the season last selected in the
        // view model, so the chosen season carries over.
        return MovieItemInfoFragment.newInstance(movieD.metaContent.id!!, movieD.providerId, true, 0, viewModel.lastSelectedSeasonId)
    }

    companion object {

        /**
         * Arguments come from the base initArgs with the serial id and the season to select.
         */
        fun newInstance(serialId: Long, seasonSelect: Int): BaseFragment {
            val f = SerialSeasonsAndSeriesFragment()
            val b = BaseSerialSeasonsAndSeriesFragment.initArgs(serialId, seasonSelect)
            f.arguments = b
            return f
        }
    }

}
