/*
 * Implements SmartPlayerListener with empty event handlers and fixed answers, keeping no state
 * between calls. Position queries return 0 and every boolean query returns false.
 */
package tv.caldalin.android.smartplayer.listener;

import android.media.TimedText;

import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.smlexoplayer.Player;

public class SmartPlayerListenerStub implements SmartPlayerListener {
    @Override
    public void onBufferingUpdate(SmartPlayer player, boolean isBufferring) {

    }


    @Override
    public void onTimedText(SmartPlayer mp, TimedText text) {

    }

    @Override
    public void onVideoSizeChanged(SmartPlayer mediaPlayer, int width, int height, float pixelWidthHeightRatio) {

    }

    @Override
    public void onPrepared(SmartPlayer mediaPlayer, boolean resume) {

    }

    @Override
    public void onUpdateProgress(int duration, int playerPosition, int playableAreaSize) {

    }

    @Override
    public void onStartSeekFromOnline() {

    }

    @Override
    public int getCurrentPositionRelative() {
        return 0;
    }

    /**
     * Builds a fresh AdvertisementStatus with its no-argument constructor on each call, so the
     * result is never null and carries whatever that constructor sets, regardless of the positions
     * passed.
     */
    @Override
    public AdvertisementStatus isRewindForwardAvailiable(int fromPlayerPosition, int toPlayerPosition, int playableAreaSize) {
        return new AdvertisementStatus();
    }

    /**
     * Takes playableAreaSize before playerPosition, unlike onUpdateProgress; both ignore their
     * arguments here.
     */
    @Override
    public boolean stopUnavailableContent(int playableAreaSize, int playerPosition) {
        return false;
    }

    @Override
    public void onTracksChanged(Player.TrackInfo[][] trackInfos, int[] availableDecoders) {

    }

    @Override
    public void onAudioCapabilitiesChanged() {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onCompletion(SmartPlayer player) {

    }

    /**
     * Returns false whatever the what and extra codes are; onInfo does likewise.
     */
    @Override
    public boolean onError(SmartPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(SmartPlayer player, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(SmartPlayer player) {

    }
}
