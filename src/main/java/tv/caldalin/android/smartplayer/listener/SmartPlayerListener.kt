/*
 * Declares the callbacks a SmartPlayer reports to for preparation, track, buffering, seek,
 * subtitle, error, size and progress events. Several members are queries rather than
 * notifications, and the caller acts on the values they return.
 */
package tv.caldalin.android.smartplayer.listener

import android.media.TimedText

import tv.caldalin.android.smartplayer.SmartPlayer
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus
import tv.caldalin.smlexoplayer.Player

interface SmartPlayerListener {

    fun onPrepared(mp: SmartPlayer, startWhenPrepared: Boolean)
    fun onTracksChanged(trackInfos: Array<Array<Player.TrackInfo>>, selections: IntArray)

    fun onCompletion(mp: SmartPlayer)
    fun onBufferingUpdate(mp: SmartPlayer, enoughData: Boolean)
    fun onSeekComplete(mp: SmartPlayer)
    fun onTimedText(mPlayer: SmartPlayer, timedText: TimedText?)
    fun onError(mp: SmartPlayer, framework_err: Int, impl_err: Int): Boolean
    fun onInfo(mp: SmartPlayer, what: Int, extra: Int): Boolean
    fun onVideoSizeChanged(mp: SmartPlayer, width: Int, height: Int, pixelWidthRation: Float)
    fun onRenderedFirstFrame()
    fun onAudioCapabilitiesChanged()
    /**
     * Returns an AdvertisementStatus, not a plain Boolean, for a move between two player positions
     * within the given playable area size.
     */
    fun isRewindForwardAvailiable(fromPlayerPosition: Int, toPlayerPosition: Int, playableAreaSize: Int): AdvertisementStatus
    fun stopUnavailableContent(playableAreaSize: Int, playerPosition: Int): Boolean
    fun onUpdateProgress(duration: Int, playerPosition: Int, playableAreaSize: Int)
    fun onStartSeekFromOnline()
    /**
     * Unlike most members, this one supplies a position to the caller instead of receiving one.
     */
    fun getCurrentPositionRelative(): Int
}
