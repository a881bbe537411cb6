/*
 * Declares the playback contract that SmartPlayer implements, covering the data source,
 * preparation, transport control, position and buffering queries, volume and mute, and audio,
 * subtitle and bitrate selection. Listener and caption callbacks use the Player types from the
 * smlexoplayer package. All methods but setSubtitle and getAvailableSubtitles carry the SP suffix.
 */
package tv.caldalin.android.smartplayer;

import android.view.Surface;

import com.google.android.exoplayer2.util.DebugTextViewHelper;

import tv.caldalin.smlexoplayer.Player;
import tv.caldalin.smlexoplayer.StreamStatistics;

public interface ISmartPlayer {

    int getCurrentMediaTypeSP();

    DebugTextViewHelper getDebugTextProviderSP();

    void selectBitrateSP(int bitrate);

    boolean isPlayingSP();


    void setDecodingTypeSP(int decodingType);

    int[] getAvailableBitratesSP();

    String[] getAudioTrackLangsSP();

    void setInfoListenerSP(Player.Listener listener);

    void setCaptionListenerSP(Player.TextOutput textOutput);

    void shutdownPlayerSP();

    void setInternalErrorListenerSP(Player.Listener listener);

    void setDataSourceSP(String url);

    /**
     * Same as setDataSourceSP but also takes a long offset that goes with the URL.
     */
    void setDataSourceOffsetSP(String url, long offset);

    /**
     * The start position is passed at prepare time rather than through a later seekToSP call.
     */
    void prepareAsyncSP(long position);

    void releaseSP();

    void startSP();

    void setGlobalTimeOffsetSP(int offset);

    void pauseSP();

    void playSP();

    void stopSP();

    void blockingClearSurfaceSP();

    long getBufferedPositionSP();

    long getCurrentPositionSP();

    boolean getPlayWhenReadySP();

    int getPlaybackStateSP();

    StreamStatistics getStreamStatisticsSP();

    boolean getBackgroundedSP();

    void setBackgroundedSP(boolean backgrounded);

    float getVolumeSP();

    void setVolumeSP(float volume);

    int getBufferedPercentageSP();

    int getDurationSP();

    boolean isLiveSP();

    boolean getMuteSP();

    void setMuteSP(boolean mute);

    void setAudioStreamTypeSP(int streamType);

    void addListenerSP(Player.Listener listener);

    void removeListenerSP(Player.Listener listener);

    void setSurfaceSP(Surface surface);

    void setPlayWhenReadySP(boolean playWhenReady);

    void seekToSP(long position);

    /**
     * The next four methods all key on the same int type, and index selects one track within that
     * type.
     */
    int getTrackCountSP(int type);

    Player.TrackInfo getTrackFormatSP(int type, int index);

    int getSelectedTrackSP(int type);

    void setSelectedTrackSP(int type, int index);

    void setSwitchWorkaroundSP(boolean enabled);

    /**
     * Takes a hint and returns an int, so the implementation reports which audio track it actually
     * chose.
     */
    int selectAudioTrackSP(int audioTrackHint);

    void setSubtitle(int id, Player.TextOutput textOutput);

    String[] getAvailableSubtitles();
}
