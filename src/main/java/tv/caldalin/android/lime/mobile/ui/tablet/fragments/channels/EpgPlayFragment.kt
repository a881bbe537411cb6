/*
 * Extends the base guide-and-player fragment: onCreate picks its layout, and an anonymous object
 * carries the Otto subscriptions, each forwarding its event to an inherited handler. That object
 * is registered in onStart and unregistered in onStop, so events reach it only between those
 * calls. The two factories fill the arguments through the inherited initArgs; the second also
 * carries a record URL, media position and continue-watching flag.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels

import android.os.Bundle
import com.squareup.otto.Subscribe
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.PlayerSwipeEvent
import tv.caldalin.android.lime.mobile.event.ReloadAudioTrackEvent
import tv.caldalin.android.lime.mobile.event.ReloadSubtitlesEvent
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseEpgPlayFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment

/**
 * A channel's programme guide with its player. While started it follows the channel chosen in the
 * channel list and the swipes on the player.
 */
open class EpgPlayFragment : BaseEpgPlayFragment() {

    /**
     * Keeps the subscriptions in one object, so registering and unregistering it covers exactly
     * these four handlers.
     */
    private val subscriber = object {
        @Subscribe
        fun onSelectedChannel(event: SelectedChannelEvent) = onSelectedChannelEvent(event)

        @Subscribe
        fun onPlayerSwipe(event: PlayerSwipeEvent) = onEventPlayerSwipe(event)

        @Subscribe
        fun onReloadAudioTrack(event: ReloadAudioTrackEvent) = onReloadAudioTracks(event)

        @Subscribe
        fun onReloadSubtitle(event: ReloadSubtitlesEvent) = onReloadSubtitles(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_epg_play
    }

    override fun onStart() {
        super.onStart()
        BusProvider.getInstanceBus().register(subscriber)
    }

    override fun onStop() {
        // Otto throws when asked to unregister an object that is not registered, so this must stay
        // paired with the register in onStart. It runs before super.onStop, so no event is handled
        // while the fragment stops.
        BusProvider.getInstanceBus().unregister(subscriber)
        super.onStop()
    }

    companion object {
        fun newInstance(channelId: Long, epgId: Long, categoryId: Long, channelPosition: Int): BaseFragment =
            EpgPlayFragment().apply { arguments = initArgs(channelId, epgId, categoryId, channelPosition) }

        fun newInstance(channelId: Long, epgId: Long, recordUrl: String?, categoryId: Long, channelPosition: Int,
                        mediaPosition: Long, fromContinueWatching: Boolean): BaseFragment =
            EpgPlayFragment().apply {
                arguments = initArgs(channelId, epgId, recordUrl, categoryId, channelPosition, mediaPosition, fromContinueWatching)
            }
    }
}
