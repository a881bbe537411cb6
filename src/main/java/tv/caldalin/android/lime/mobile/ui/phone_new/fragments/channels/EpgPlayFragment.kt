/*
 * Keeps the tablet fragment's behaviour and adds only phone-side factories. Both factories fill
 * the arguments with BaseEpgPlayFragment.initArgs and return the fragment as a BaseFragment. They
 * differ only in whether a resume position and the continue-watching flag are passed.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels

import tv.caldalin.android.lime.mobile.ui.base.channels.BaseEpgPlayFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment

/**
 * The phone opens a channel's programme guide and player as the tablet does, on its own screen.
 */
class EpgPlayFragment : tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.EpgPlayFragment() {

    companion object {
        /**
         * Passes no media position or continue-watching flag, leaving those to the shorter form of
         * initArgs.
         */
        fun newInstance(channelId: Long, epgId: Long, recordUrl: String?, categoryId: Long, channelPosition: Int): BaseFragment =
            EpgPlayFragment().apply { arguments = BaseEpgPlayFragment.initArgs(channelId, epgId, recordUrl, categoryId, channelPosition) }

        /**
         * Used when resuming, e.g. from the continue-watching row, where fromContinueWatching is
         * true.
         */
        fun newInstance(channelId: Long, epgId: Long, recordUrl: String?, categoryId: Long, channelPosition: Int,
                        mediaPosition: Long, fromContinueWatching: Boolean): BaseFragment =
            EpgPlayFragment().apply {
                arguments = BaseEpgPlayFragment.initArgs(channelId, epgId, recordUrl, categoryId, channelPosition, mediaPosition, fromContinueWatching)
            }
    }
}
