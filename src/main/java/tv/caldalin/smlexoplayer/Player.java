/*
 * A facade over PlayerImpl. The constructor creates one implementation per Player, and every
 * public method forwards to it, so all playback state lives in the implementation. Callers
 * register listeners and outputs, hand PlayArgs to prepare, and then drive and query playback
 * until release. The nested types define what crosses this boundary: callbacks out (Listener,
 * TextOutput, MetadataOutput), hooks in (UrlCreator, MediaDrmCallback) and plain data (TrackInfo,
 * AdRegion, PlayArgs).
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Public face of the player: prepare takes PlayArgs, and state, tracks and positions are read
 * through this class. Track types are 0 audio, 1 video, 2 text, 3 other.
 */
public final class Player {

    /**
     * These constants alias ExoPlayer's own state values, so values from getPlaybackState and
     * onPlayerStateChanged compare directly with them.
     */
    public static final int STATE_IDLE = com.google.android.exoplayer2.Player.STATE_IDLE;
    public static final int STATE_BUFFERING = com.google.android.exoplayer2.Player.STATE_BUFFERING;
    public static final int STATE_READY = com.google.android.exoplayer2.Player.STATE_READY;
    public static final int STATE_ENDED = com.google.android.exoplayer2.Player.STATE_ENDED;

    /**
     * These are player events pushed to whoever registers through addListener. onTracksChanged
     * carries per-type track lists together with the selected index of each type.
     */
    public interface Listener {
        void onTimelineChanged(int reason);
        void onTracksChanged(TrackInfo[][] trackInfos, int[] selectedTracks);
        void onLoadingChanged(boolean isLoading);
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayerError(ExoPlaybackException error);
        void onPositionDiscontinuity(int reason);
        void onSeekProcessed();
        void onRenderedFirstFrame();
        void onDrmSessionManagerError(Exception error);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
        void onAdRegionsChanged();
    }

    public interface TextOutput {
        void onCues(List<Cue> cues);
    }

    public interface MetadataOutput {
        void onMetadata(Metadata metadata);
    }

    /**
     * Builds the URL of a time window for pause-live playback. The player calls setUrl with the
     * stream URL, modifyUrl with the wanted window and then waitForUrl for the result.
     */
    public interface UrlCreator {
        int defaultTimeout();
        boolean isPauseLive();
        boolean isUrlAccepted();
        void setUrl(String url);
        void modifyUrl(double offsetS, double durationS);
        void modifyUrl(Date start, Date end);
        double getStartTimeS(String currentUrl);
        String waitForUrl(int msec);
    }

    public interface MediaDrmCallback {
        byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request);
        byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request);
    }

    /**
     * One selectable track, or with adaptiveTrackIndices set, an adaptive entry over those track
     * indexes (format is then null).
     */
    public static final class TrackInfo {
        /**
         * Each constructor sets exactly one of these two fields and leaves the other null. Callers
         * can therefore use a null format to tell an adaptive entry from a single track.
         */
        public final Format format;
        public final int[] adaptiveTrackIndices;

        public TrackInfo(Format format) {
            this.format = format;
            this.adaptiveTrackIndices = null;
        }

        public TrackInfo(int[] adaptiveTrackIndices) {
            this.format = null;
            this.adaptiveTrackIndices = adaptiveTrackIndices;
        }
    }

    public static final class AdRegion {
        public final long startTimeMs;
        public final long durationMs;

        public AdRegion(long startTimeMs, long durationMs) {
            this.startTimeMs = startTimeMs;
            this.durationMs = durationMs;
        }

        /**
         * Equality is by value, so two regions with the same start and duration match; hashCode
         * uses the same two fields to stay consistent. For example, AdRegion(1000, 500) hashes to
         * 31 * 1000 + 500 = 31500.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof AdRegion && ((AdRegion) o).startTimeMs == startTimeMs
                    && ((AdRegion) o).durationMs == durationMs;
        }

        @Override
        public int hashCode() {
            return 31 * Long.hashCode(startTimeMs) + Long.hashCode(durationMs);
        }
    }

    /**
     * What to play and how. offsetMs is the start position (C.TIME_UNSET for the default one, a
     * negative value is an offset from now). mediaType is -1 while the content type is still to
     * be found from the URL.
     */
    public static final class PlayArgs {
        public String uri;
        public String mimeType;
        public int mediaType;
        public long offsetMs;
        public String userAgent;
        public Map<String, String> customHttpHeaders;
        public Map<String, String> casOptions;
        public UrlCreator urlCreator;
        public boolean pauseLive;
        /**
         * These track ids start at -1 for audio and video but at -2 for subtitles, so a subtitles
         * id is not read the same way as the other two.
         */
        public int audioTrackId = -1;
        public int videoTrackId = -1;
        public int subtitlesTrackId = -2;
        public List<String> preferredAudioLanguages;
        public List<String> preferredSubtitlesLanguages;
        public float bandwidthFraction;
        public boolean allowAudioPassThrough;
        public long globalTimeOffsetMs;
        public MediaDrmCallback mediaDrmCallback;
        /**
         * This hint starts unset, while the other fields not set by the constructor start at
         * Java's zero, false or null.
         */
        public long mediaStartAbsMsHint = C.TIME_UNSET;
        /**
         * Settings is final, so callers change settings.dash fields in place rather than replacing
         * the object.
         */
        public final Settings settings = new Settings();

        /**
         * Only the uri, start offset and media type are set here; everything else keeps its field
         * default until the caller assigns it.
         */
        public PlayArgs(String uri, long offsetMs, int mediaType) {
            this.uri = uri;
            this.offsetMs = offsetMs;
            this.mediaType = mediaType;
        }

        public static final class Settings {
            public final Dash dash = new Dash();
        }

        public static final class Dash {
            public boolean accumulateDynamicManifest;
            public long accumulateDynamicManifestDurationMs;
            public long accumulateDynamicManifestThresholdUs;
        }
    }

    /**
     * This is the only state Player holds. It is created once and never replaced, so calls after
     * release still reach the same implementation.
     */
    private final PlayerImpl impl;

    public Player(Context context) {
        impl = new PlayerImpl(context);
    }

    public void prepare(PlayArgs playArgs) {
        impl.prepare(playArgs);
    }

    public void addListener(Listener listener) {
        impl.addListener(listener);
    }

    public void removeListener(Listener listener) {
        impl.removeListener(listener);
    }

    public void addDebugListener(DebugListener listener) {
        impl.addDebugListener(listener);
    }

    public void removeDebugListener(DebugListener listener) {
        impl.removeDebugListener(listener);
    }

    public void addTextOutput(TextOutput output) {
        impl.addTextOutput(output);
    }

    public void setVideoSurface(Surface surface) {
        impl.setVideoSurface(surface);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        impl.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return impl.getPlayWhenReady();
    }

    /** Playing means asked to play and ready to. */
    public boolean isPlaying() {
        // Both conditions must hold. For example, with playWhenReady true but the state BUFFERING,
        // the result is false, as it is when the player is READY but paused.
        return impl.getPlayWhenReady() && impl.getPlaybackState() == STATE_READY;
    }

    public void seekTo(long position) {
        impl.seekTo(position);
    }

    public void stop() {
        impl.stop();
    }

    public void stop(boolean reset) {
        impl.stop(reset);
    }

    public void release() {
        impl.release();
    }

    public int getPlaybackState() {
        return impl.getPlaybackState();
    }

    public long getCurrentPosition() {
        return impl.getCurrentPosition();
    }

    public long getDuration() {
        return impl.getDuration();
    }

    public long getBufferedPosition() {
        return impl.getBufferedPosition();
    }

    public int getBufferedPercentage() {
        return impl.getBufferedPercentage();
    }

    /**
     * Type follows the class's numbering: 0 audio, 1 video, 2 text, 3 other.
     */
    public int getTrackCount(int type) {
        return impl.getTrackCount(type);
    }

    public TrackInfo getTrackInfo(int type, int index) {
        return impl.getTrackInfo(type, index);
    }

    /**
     * The implementation's second parameter always receives false here; other callers of the
     * implementation may pass true.
     */
    public int getSelectedTrack(int type) {
        return impl.getSelectedTrack(type, false);
    }

    /**
     * The index refers to the same per-type list counted by getTrackCount and read by
     * getTrackInfo.
     */
    public void setSelectedTrack(int type, int index) {
        impl.setSelectedTrack(type, index);
    }

    public void setMute(boolean mute) {
        impl.setMute(mute);
    }

    public boolean getMute() {
        return impl.getMute();
    }

    public void setVolume(float volume) {
        impl.setVolume(volume);
    }

    public float getVolume() {
        return impl.getVolume();
    }

    public int getCurrentMediaType() {
        return impl.getCurrentMediaType();
    }

    /**
     * A StreamStatistics object built by the implementation, with units and source types as that
     * class documents.
     */
    public StreamStatistics getStreamStatistics() {
        return impl.getStreamStatistics();
    }
}
