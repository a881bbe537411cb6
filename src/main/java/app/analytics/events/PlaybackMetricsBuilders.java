/*
 * Static helpers that either create a new android.media.metrics builder or forward one value to a
 * single setter on a builder the caller owns. A metrics report is assembled by creating a builder
 * here and then calling the setters in any order. Every setter changes the passed builder in place
 * and returns nothing, and none of the helpers calls build. These platform classes exist only from
 * API level 31, so code on older devices must not reach this class.
 */
package app.analytics.events;

import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;

public abstract class PlaybackMetricsBuilders {
    /**
     * The platform setter takes milliseconds.
     */
    public static void setMediaDuration(PlaybackMetrics.Builder builder, long duration) {
        builder.setMediaDurationMillis(duration);
    }

    public static void setStreamSource(PlaybackMetrics.Builder builder, int source) {
        builder.setStreamSource(source);
    }

    public static void setStreamType(PlaybackMetrics.Builder builder, int type) {
        builder.setStreamType(type);
    }

    public static void setPlaybackType(PlaybackMetrics.Builder builder, int type) {
        builder.setPlaybackType(type);
    }

    public static NetworkEvent.Builder newNetworkEventBuilder() {
        return new NetworkEvent.Builder();
    }

    public static PlaybackErrorEvent.Builder newPlaybackErrorEventBuilder() {
        return new PlaybackErrorEvent.Builder();
    }

    public static PlaybackMetrics.Builder newPlaybackMetricsBuilder() {
        return new PlaybackMetrics.Builder();
    }

    /**
     * The track change type is fixed when the builder is made, and no helper here changes it
     * later.
     */
    public static TrackChangeEvent.Builder newTrackChangeEventBuilder(int type) {
        return new TrackChangeEvent.Builder(type);
    }

    public static void setAudioUnderrunCount(PlaybackMetrics.Builder builder, int count) {
        builder.setAudioUnderrunCount(count);
    }

    public static void setNetworkTransferDuration(PlaybackMetrics.Builder builder, long duration) {
        // Milliseconds, like setMediaDuration.
        builder.setNetworkTransferDurationMillis(duration);
    }

    /**
     * Always passes 0 as the track state; no helper here sets any other state.
     */
    public static void setTrackStateDefault(TrackChangeEvent.Builder builder) {
        builder.setTrackState(0);
    }

    public static void setVideoFrameRate(TrackChangeEvent.Builder builder, float frameRate) {
        builder.setVideoFrameRate(frameRate);
    }

    public static void setAudioSampleRate(TrackChangeEvent.Builder builder, int sampleRate) {
        builder.setAudioSampleRate(sampleRate);
    }

    public static void setLanguage(TrackChangeEvent.Builder builder, String language) {
        builder.setLanguage(language);
    }

    public static void setVideoFramesDropped(PlaybackMetrics.Builder builder, int count) {
        builder.setVideoFramesDropped(count);
    }

    public static void setNetworkBytesRead(PlaybackMetrics.Builder builder, long bytes) {
        builder.setNetworkBytesRead(bytes);
    }

    public static void setLanguageRegion(TrackChangeEvent.Builder builder, String language) {
        // The string goes to the region field, separate from the value written by setLanguage.
        builder.setLanguageRegion(language);
    }

    public static void setVideoFramesPlayed(PlaybackMetrics.Builder builder, int count) {
        builder.setVideoFramesPlayed(count);
    }
}
