/*
 * Declares the callbacks a player uses to report debugging events, plus the EventTime value that
 * each callback receives as its first argument. Because every method takes an EventTime, an
 * implementation can place an event on both the wall clock and the playback timeline from the
 * arguments alone. DefaultEventLogger implements every method and turns each call into log lines.
 * Library types such as LoadEventInfo, MediaLoadData, Format and DecoderCounters are passed
 * through as they are.
 */
package tv.caldalin.smlexoplayer;

import android.net.NetworkInfo;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

import java.io.IOException;

public interface DebugListener {

    /** Contains information about an event, and the current playback position. */
    final class EventTime {

        /** The time at which the event occurred, in milliseconds since boot. */
        public final long realtimeMs;
        /** The playback position in milliseconds corresponding to the event time. */
        public final long eventPlaybackPositionMs;
        /** The current playback position in milliseconds at the time of the event. */
        public final long currentPlaybackPositionMs;
        /** The total buffered duration in milliseconds at the time of the event. */
        public final long totalBufferedDurationMs;

        /**
         * Creates an event time.
         *
         * @param realtimeMs See {@link #realtimeMs}.
         * @param eventPlaybackPositionMs See {@link #eventPlaybackPositionMs}.
         * @param currentPlaybackPositionMs See {@link #currentPlaybackPositionMs}.
         * @param totalBufferedDurationMs See {@link #totalBufferedDurationMs}.
         */
        public EventTime(
                long realtimeMs,
                long eventPlaybackPositionMs,
                long currentPlaybackPositionMs,
                long totalBufferedDurationMs) {
            // All four values are stored as given, with no checks. DefaultEventLogger subtracts
            // its own SystemClock.elapsedRealtime start from realtimeMs, so realtimeMs must use
            // that same clock base.
            this.realtimeMs = realtimeMs;
            this.eventPlaybackPositionMs = eventPlaybackPositionMs;
            this.currentPlaybackPositionMs = currentPlaybackPositionMs;
            this.totalBufferedDurationMs = totalBufferedDurationMs;
        }
    }

    /**
     * playbackState is an int code. DefaultEventLogger maps 1 to IDLE, 2 to BUFFERING, 3 to READY
     * and 4 to ENDED, and prints any other value as a question mark.
     */
    void onPlayerStateChanged(EventTime eventTime,
                                     boolean playWhenReady,
                                     int playbackState);
    /**
     * reason is a plain int. DefaultEventLogger names the values 0 through 4 and prints any other
     * value as a question mark.
     */
    void onPositionDiscontinuity(EventTime eventTime,
                                        int reason);
    void onSeekStarted(EventTime eventTime);
    void onSeekProcessed(EventTime eventTime);
    void onLoadingChanged(EventTime eventTime,
                                 boolean isLoading);
    void onPlayerError(EventTime eventTime,
                              ExoPlaybackException error);
    /**
     * The four arrays run in parallel by media type index, which DefaultEventLogger labels 0 to 3
     * as audio, video, text and metadata. trackGroups[type] lists the tracks of that type, and
     * trackSelectionActive[type] holds the selected track index, or -1 for default and -2 for
     * disabled. The logger marks the track named in trackSelectionOverride with X and the one in
     * trackRenderIndices with P. A null or empty inner array means that type has no tracks.
     */
    void onTracksChanged(EventTime eventTime,
                                Player.TrackInfo[][] trackGroups,
                                int[] trackSelectionActive,
                                int[] trackSelectionOverride,
                                int[] trackRenderIndices);
    /**
     * reason is an int code. DefaultEventLogger names 0 as PREPARED, 1 as RESET and 2 as DYNAMIC.
     */
    void onTimelineChanged(EventTime eventTime,
                                  int reason);

    void onLoadStarted(EventTime eventTime,
                              LoadEventInfo loadEventInfo,
                              MediaLoadData mediaLoadData);
    void onLoadCompleted(EventTime eventTime,
                                LoadEventInfo loadEventInfo,
                                MediaLoadData mediaLoadData);
    void onLoadCanceled(EventTime eventTime,
                               LoadEventInfo loadEventInfo,
                               MediaLoadData mediaLoadData);
    /**
     * DefaultEventLogger reports the error with its stack trace whether or not wasCanceled is set.
     */
    void onLoadError(EventTime eventTime,
                            LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData,
                            IOException error,
                            boolean wasCanceled);
    void onDownstreamFormatChanged(EventTime eventTime,
                                          MediaLoadData mediaLoadData);
    void onUpstreamDiscarded(EventTime eventTime,
                                    MediaLoadData mediaLoadData);
    void onMediaPeriodCreated(EventTime eventTime);
    void onMediaPeriodReleased(EventTime eventTime);
    void onReadingStarted(EventTime eventTime);

    void onViewportSizeChange(EventTime eventTime, int width, int height);
    void onNetworkTypeChanged(EventTime eventTime, NetworkInfo networkInfo);
    void onMetadata(EventTime eventTime, Metadata metadata);

    void onDecoderEnabled(EventTime eventTime,
                                 int trackType,
                                 DecoderCounters decoderCounters);
    void onDecoderInitialized(EventTime eventTime,
                                     int trackType,
                                     String decoderName,
                                     long initializationDurationMs);
    void onDecoderInputFormatChanged(EventTime eventTime,
                                            int trackType,
                                            Format format);
    void onDecoderDisabled(EventTime eventTime,
                                  int trackType,
                                  DecoderCounters decoderCounters);
    void onAudioSessionId(EventTime eventTime, int audioSessionId);
    void onAudioUnderrun(
            EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
    void onDroppedVideoFrames(
            EventTime eventTime, int droppedFrames, long elapsedMs);
    void onVideoSizeChanged(EventTime eventTime,
                                   int width,
                                   int height,
                                   int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio);
    void onRenderedFirstFrame(EventTime eventTime, Surface surface);
    void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate);

    /**
     * The two arrays are read together by index, so DefaultEventLogger expects newAdRegions to
     * hold at least as many entries as oldAdRegions.
     */
    void onAdRegionsChanged(
            EventTime eventTime, Player.AdRegion[] oldAdRegions, Player.AdRegion[] newAdRegions);

    void onDrmKeysLoaded(EventTime eventTime);
    /**
     * Takes a plain Exception rather than an IOException, so any failure type from the DRM session
     * manager can be passed on.
     */
    void onDrmSessionManagerError(EventTime eventTime,
                                         Exception error);
    void onDrmKeysRestored(EventTime eventTime);
    void onDrmKeysRemoved(EventTime eventTime);
}
