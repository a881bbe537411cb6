/*
 * Declares the playback-control contract: transport calls (start, pause, stop, seek), state
 * queries (playing, prepared, seeking, buffering, live, completed), position and duration reads,
 * and audio, bitrate and subtitle track selection, with track details typed by the smlexoplayer
 * Player classes.
 */
package tv.caldalin.android.smartplayer.listener;

import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.smlexoplayer.Player;

public interface ControlSmartPlayerListener {

    void updateProgress(int duration, int playerPosition, int playableAreaSize);

    int getCurrentPositionRelative();

    long getCurrentPosition();

    /**
     * Seeks media to relative position
     * @param pos not relative position
     */
    void seekToRelative(int pos);

    void pause();

    void start();

    boolean isPlaying();

    int getDuration();

    int getBufferPercentage();

    long getPausePosition();

    boolean isPrepared();

    AdvertisementStatus isRewindForwardAvailiable(int fromPlayerPosition, int toPlayerPosition, int playableAreaSize);

    /**
     * Takes playableAreaSize before playerPosition, the reverse of the order used by
     * updateProgress and isRewindForwardAvailiable, so arguments must not be passed in by habit.
     */
    boolean stopUnavailableContent(int playableAreaSize, int playerPosition);

    String[] getAudioTrackLangs();

    int selectAudioTrack(int id);

    int getSelectedAudioTrack();

    Player.TrackInfo getSelectedAudioTrackInfo();

    int[] getAvailableBitrates();

    void selectBitrate(int bitrate);

    String[] getAvailableSubtitles();

    int getSelectedSubtitleTrack();

    void setSubtitle(int position, Player.TextOutput textOutput);

    boolean isSeeking();

    boolean isStopped();

    boolean isCompletion();

    void stop();

    boolean isBuffering();

    boolean isLive();

    void resetDifferenceTime();
}
