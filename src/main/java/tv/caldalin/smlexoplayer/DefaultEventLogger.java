/*
 * Turns every DebugListener callback except bandwidth estimates into Android log lines under one
 * tag; bandwidth estimates are dropped. An event line has the form name [elapsed, position,
 * detail], where elapsed is seconds since this logger was built and position is the current
 * playback position in seconds, both shown with two decimals. The callbacks format their arguments
 * with private string helpers and write through the logd and loge overloads, which all end in two
 * protected methods. The log level only changes the output of the four load callbacks. Track,
 * metadata and ad-region events print multi-line blocks that close with a lone bracket.
 */
package tv.caldalin.smlexoplayer;

import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

public class DefaultEventLogger implements DebugListener {

    private static final String TAG = "EventLogger";
    /**
     * Locale.US fixes the decimal separator as a dot, exactly two fraction digits are kept, and
     * grouping is off. For example, 1234567 ms becomes 1234.567 seconds and prints as 1234.57, not
     * 1,234.57.
     */
    private static final NumberFormat TIME_FORMAT;
    static {
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
        TIME_FORMAT.setGroupingUsed(false);
    }

    private final long startTimeMs;

    public DefaultEventLogger() {
        // Taken on the elapsedRealtime clock, so the first time column of each line shows seconds
        // since this logger was created.
        startTimeMs = SystemClock.elapsedRealtime();

    }

    /**
     * Only the LEVEL_DEBUG threshold is tested in this class, so LEVEL_VERBOSE produces the same
     * output as LEVEL_DEBUG.
     */
    public final static int LEVEL_NORMAL = 0;
    public final static int LEVEL_DEBUG = 1;
    public final static int LEVEL_VERBOSE = 2;

    private int level = LEVEL_NORMAL;
    /**
     * The value is not range-checked. Each load callback reads it again, so a change applies from
     * the next load event on.
     */
    public void setLogLevel(int level) {
        this.level = level;
    }

    // DebugListener

    @Override
    public void onPlayerStateChanged(EventTime eventTime,
                                     boolean playWhenReady,
                                     int playbackState) {
        // Example: playWhenReady true and state 3, at 5000 ms after creation with position 2500
        // ms, prints state [5.00, 2.50, true, READY].
        logd(eventTime, "state", playWhenReady + ", " + getStateString(playbackState));

    }

    @Override
    public void onTimelineChanged(EventTime eventTime,
                                  int reason) {
        // Builds the line by hand with a reason= label but the same bracket layout, for example
        // timelineChanged [1.00, 0.00, reason=PREPARED].
        logd(
                "timelineChanged ["
                        + getEventTimeString(eventTime)
                        + ", reason="
                        + getTimelineChangeReasonString(reason)
                        + "]");

    }

    @Override
    public void onPositionDiscontinuity(EventTime eventTime,
                                        int reason) {
        logd(eventTime, "positionDiscontinuity", getDiscontinuityReasonString(reason));
    }

    @Override
    public void onSeekStarted(EventTime eventTime) {
        logd(eventTime, "seekStarted");
    }

    @Override
    public void onSeekProcessed(EventTime eventTime) {
        logd(eventTime, "onSeekProcessed");
    }

    @Override
    public void onLoadingChanged(EventTime eventTime,
                                 boolean isLoading) {
        logd(eventTime, "loading", Boolean.toString(isLoading));
    }

    @Override
    public void onPlayerError(EventTime eventTime,
                              ExoPlaybackException error) {
        loge(eventTime, "playerFailed", error);
    }

    @Override
    public void onTracksChanged(EventTime eventTime,
                                Player.TrackInfo[][] trackGroups,
                                int[] trackSelectionActive,
                                int[] trackSelectionOverride,
                                int[] trackRenderIndices) {
        // Without the groups or the active selections there is nothing to index, so only the
        // timing header is printed.
        if (trackGroups == null || trackSelectionActive == null) {
            logd("tracksChanged [" + getEventTimeString(eventTime) + "]");
            return;
        }
        logd("tracksChanged [" + getEventTimeString(eventTime) + ", ");
        for (int typeIndex = 0; typeIndex < trackGroups.length; ++typeIndex) {
            Player.TrackInfo[] trackInfo = trackGroups[typeIndex];
            // A type with no tracks prints no block at all.
            if (trackInfo == null || trackInfo.length <= 0) {
                continue;
            }
            logd("  Media type:"+getMediaTypeString(typeIndex) + " selection:" + getTrackSelectionString(trackSelectionActive[typeIndex]) + " [");
            for (int trackIndex = 0; trackIndex < trackGroups[typeIndex].length; trackIndex++) {
                Player.TrackInfo trackDetails = trackGroups[typeIndex][trackIndex];
                char mark = ' ';
                // When the render index and the override point at the same track, the render index
                // wins, so the track is marked P and never X. trackRenderIndices and
                // trackSelectionOverride are read with no null check and must be at least as long
                // as trackGroups.
                if (trackRenderIndices[typeIndex] == trackIndex) {
                    mark = 'P';
                } else if (trackSelectionOverride[typeIndex] == trackIndex) {
                    mark = 'X';
                }
                logd("       Track:" + trackIndex + ", " + getTrackInfoString(trackDetails) + " [" + mark + "]");
            }
            // A negative active value (default or disabled) names no track. Metadata is therefore
            // printed only for an explicit selection whose format carries metadata, and that index
            // must lie inside this type's track list.
            if (trackSelectionActive[typeIndex] >= 0) {
                Metadata metadata = trackGroups[typeIndex][trackSelectionActive[typeIndex]].format != null ? trackGroups[typeIndex][trackSelectionActive[typeIndex]].format.metadata : null;
                if (metadata != null) {
                    logd("    Metadata [");
                    printMetadata(metadata, "      ");
                    logd("    ]");
                }
            }
            logd("  ]");
        }
        logd("]");
    }

    @Override
    public void onLoadStarted(EventTime eventTime,
                              LoadEventInfo loadEventInfo,
                              MediaLoadData mediaLoadData) {
        if (level >= LEVEL_DEBUG) {
            logd(eventTime, "loadStarted", "uri: " + loadEventInfo.uri);
        }
    }

    @Override
    public void onLoadCompleted(EventTime eventTime,
                                LoadEventInfo loadEventInfo,
                                MediaLoadData mediaLoadData) {
        if (level >= LEVEL_DEBUG) {
            // bytes * 8 / ms gives bits per millisecond, which equals kbit/s. Example: 500000
            // bytes in 400 ms prints 10000. A loadDurationMs of 0 prints "?" as the speed.
            logd(eventTime, "loadCompleted", "uri: " + loadEventInfo.uri + ", time spent: " + loadEventInfo.loadDurationMs + " ms, speed: " + (loadEventInfo.loadDurationMs != 0 ? Long.toString(loadEventInfo.bytesLoaded * 8 / loadEventInfo.loadDurationMs) : "?") + " kbit/s");
        }
    }

    @Override
    public void onLoadCanceled(EventTime eventTime,
                               LoadEventInfo loadEventInfo,
                               MediaLoadData mediaLoadData) {
        if (level >= LEVEL_DEBUG) {
            logd(eventTime, "loadCanceled", "uri: " + loadEventInfo.uri);
        }
    }

    @Override
    public void onLoadError(EventTime eventTime,
                            LoadEventInfo loadEventInfo,
                            MediaLoadData mediaLoadData,
                            IOException error,
                            boolean wasCanceled) {
        // Always logged at error level with the exception. At LEVEL_DEBUG or above, the detail
        // text also carries the URI, and the line appears as internalError [elapsed, position,
        // loadError on uri: ...].
        printInternalError(eventTime, level >= LEVEL_DEBUG ? "loadError on uri: " + loadEventInfo.uri : "loadError", error);
    }

    @Override
    public void onDownstreamFormatChanged(
            EventTime eventTime,
            MediaLoadData mediaLoadData) {
        // Format.toLogString renders the track format. The selection reason code becomes a word,
        // or its number if unknown.
        logd(
                eventTime,
                "downstreamFormatChanged",
                Format.toLogString(mediaLoadData.trackFormat)
                        + ", reason="
                        + getTrackSelectionReasonString(mediaLoadData.trackSelectionReason));
    }

    @Override
    public void onUpstreamDiscarded(EventTime eventTime,
                                    MediaLoadData mediaLoadData) {
        logd(eventTime, "upstreamDiscarded", Format.toLogString(mediaLoadData.trackFormat));
    }

    @Override
    public void onMediaPeriodCreated(EventTime eventTime) {
        logd(eventTime, "mediaPeriodCreated");
    }

    @Override
    public void onMediaPeriodReleased(EventTime eventTime) {
        logd(eventTime, "mediaPeriodReleased");
    }

    @Override
    public void onReadingStarted(EventTime eventTime) {
        logd(eventTime, "mediaPeriodReadingStarted");
    }

    @Override
    public void onViewportSizeChange(EventTime eventTime, int width, int height) {
        logd(eventTime, "viewportSizeChanged", width + ", " + height);
    }

    @Override
    public void onNetworkTypeChanged(EventTime eventTime,
                                     NetworkInfo networkInfo) {
        // A null NetworkInfo is reported as none.
        logd(eventTime, "networkTypeChanged", networkInfo == null ? "none" : networkInfo.toString() );
    }

    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata) {
        // Opens a bracketed block. printMetadata then writes one line per metadata entry, indented
        // by two spaces.
        logd("metadata [" + getEventTimeString(eventTime) + ", ");
        printMetadata(metadata, "  ");
        logd("]");
    }

    @Override
    public void onDecoderEnabled(EventTime eventTime,
                                 int trackType,
                                 DecoderCounters decoderCounters) {
        logd(eventTime, "decoderEnabled", getTrackTypeString(trackType));
    }

    @Override
    public void onDecoderInitialized(EventTime eventTime,
                                     int trackType,
                                     String decoderName,
                                     long initializationDurationMs) {
        logd(eventTime, "decoderInitialized", getTrackTypeString(trackType) + ", " + decoderName);
    }

    @Override
    public void onDecoderInputFormatChanged(EventTime eventTime,
                                            int trackType,
                                            Format format) {
        logd(eventTime, "decoderInputFormatChanged", getTrackTypeString(trackType) + ", " + Format.toLogString(format));
    }

    @Override
    public void onDecoderDisabled(EventTime eventTime,
                                  int trackType,
                                  DecoderCounters decoderCounters) {
        logd(eventTime, "decoderDisabled", getTrackTypeString(trackType));
    }

    @Override
    public void onAudioSessionId(EventTime eventTime, int audioSessionId) {
        logd(eventTime, "audioSessionId", Integer.toString(audioSessionId));
    }

    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        // Reported at error level with no throwable, so no stack trace is attached. The three
        // numbers appear in argument order.
        loge(eventTime, "audioTrackUnderrun", bufferSize + ", " + bufferSizeMs + ", " + elapsedSinceLastFeedMs + "]", null);

    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime,
                                     int droppedFrames,
                                     long elapsedMs) {
        logd(eventTime, "droppedFrames", Integer.toString(droppedFrames));
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime,
                                   int width,
                                   int height,
                                   int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        logd(eventTime, "videoSizeChanged", width + ", " + height);
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime,
                                     Surface surface) {
        // Expects a non-null surface, because its toString is printed.
        logd(eventTime, "renderedFirstFrame", surface.toString());
    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        // not logged
    }

    @Override
    public void onAdRegionsChanged(EventTime eventTime,
                                   Player.AdRegion[] oldAdRegions,
                                   Player.AdRegion[] newAdRegions) {
        // For each index i, the new region's start prints in raw milliseconds and the old region's
        // start prints in seconds through getTimeString.
        logd("adRegionsChanged [" + getEventTimeString(eventTime) + ",");
        for (int i = 0; i < oldAdRegions.length; i++) {
            String msg = "    [";
            msg += " pos: " + newAdRegions[i].startTimeMs + " (rel " + getTimeString(oldAdRegions[i].startTimeMs) + ")";
            // End and duration appear only when the new region's duration is known. Example: new
            // start 30000 and duration 15000, with old start 0 and duration 15000, gives [ pos:
            // 30000 (rel 0.00), end: 45000 (rel 15.00), dur: 15000 ].
            if (newAdRegions[i].durationMs != C.TIME_UNSET) {
                msg += ", end: " + (newAdRegions[i].startTimeMs + newAdRegions[i].durationMs) + " (rel " + getTimeString(oldAdRegions[i].startTimeMs + oldAdRegions[i].durationMs) + "), dur: " + (newAdRegions[i].durationMs);
            }
            msg += " ]";
            logd(msg);
        }
        logd("]");
    }

    @Override
    public void onDrmKeysLoaded(EventTime eventTime) {
        logd(eventTime, "drmKeysLoaded");
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime,
                                         Exception error) {
        // Goes through printInternalError, so it shows as internalError with
        // drmSessionManagerError as the detail, plus the stack trace.
        printInternalError(eventTime, "drmSessionManagerError", error);
    }

    @Override
    public void onDrmKeysRestored(EventTime eventTime) {
        logd(eventTime, "onDrmKeysRestored");
    }

    @Override
    public void onDrmKeysRemoved(EventTime eventTime) {
        logd(eventTime, "onDrmKeysRemoved");
    }

    // Protected utility methods.

    protected void logd(String msg) {
        // Every line this class writes ends either here or in loge(String, Throwable), so a
        // subclass can redirect all output by overriding these two methods.
        Log.d(TAG, msg);
    }

    protected void loge(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    // Internal methods.

    private void logd(EventTime eventTime, String eventName) {
        logd(getEventString(eventTime, eventName));
    }

    private void logd(EventTime eventTime, String eventName, String eventDescription) {
        logd(getEventString(eventTime, eventName, eventDescription));
    }

    private void loge(EventTime eventTime, String eventName, Throwable throwable) {
        loge(getEventString(eventTime, eventName), throwable);
    }

    private void loge(EventTime eventTime, String eventName, String eventDescription, Throwable throwable) {
        loge(getEventString(eventTime, eventName, eventDescription), throwable);
    }

    private void printInternalError(EventTime eventTime, String type, Exception e) {
        // All internal errors share the event name internalError. The caller's type string becomes
        // the detail.
        loge(eventTime, "internalError", type, e);
    }

    private void printMetadata(Metadata metadata, String prefix) {
        // Each entry prints through its own toString, after the prefix that callers use for
        // indentation.
        for (int extractorIndex = 0; extractorIndex < metadata.length(); extractorIndex++) {
            logd(prefix + metadata.get(extractorIndex));
        }
    }

    private String getEventString(EventTime eventTime, String eventName) {
        return eventName + " [" + getEventTimeString(eventTime) + "]";
    }

    private String getEventString(EventTime eventTime, String eventName, String eventDescription) {
        return eventName + " [" + getEventTimeString(eventTime) + ", " + eventDescription + "]";
    }

    /**
     * Only two of the four EventTime values are printed: elapsed time since this logger's creation
     * and the current playback position. Example: realtimeMs 10500 with startTimeMs 8000 and
     * position 1250 gives 2.50, 1.25.
     */
    private String getEventTimeString(EventTime eventTime) {
        String windowPeriodString = getTimeString(eventTime.realtimeMs - startTimeMs)
                + ", "
                + getTimeString(eventTime.currentPlaybackPositionMs);
        return windowPeriodString;
    }

    private static String getTimeString(long timeMs) {
        // C.TIME_UNSET prints as a question mark. Any other value is divided by 1000 as a float
        // and given two decimals, so 999 becomes 1.00.
        return timeMs == C.TIME_UNSET ? "?" : TIME_FORMAT.format((timeMs) / 1000f);
    }

    private static String getTrackTypeString(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                return "audio";
            case C.TRACK_TYPE_VIDEO:
                return "video";
            case C.TRACK_TYPE_TEXT:
                return "text";
            case C.TRACK_TYPE_METADATA:
                return "metadata";
            case C.TRACK_TYPE_DEFAULT:
                return "default";
            case C.TRACK_TYPE_NONE:
                return "none";
            default:
                // An unknown value at or above C.TRACK_TYPE_CUSTOM_BASE is shown with its number,
                // and a lower unknown value gives a question mark.
                if (trackType >= C.TRACK_TYPE_CUSTOM_BASE) {
                    return "custom (" + trackType + ")";
                } else {
                    return "?";
                }
        }
    }

    private static String getTrackSelectionReasonString(int trackSelectionReason) {
        switch (trackSelectionReason) {
            case C.SELECTION_REASON_UNKNOWN:
                return "unknown";
            case C.SELECTION_REASON_INITIAL:
                return "initial";
            case C.SELECTION_REASON_MANUAL:
                return "manual";
            case C.SELECTION_REASON_ADAPTIVE:
                return "adaptive";
            case C.SELECTION_REASON_TRICK_PLAY:
                return "trick";
            default:
                // An unknown reason is shown as its raw number rather than a question mark.
                return Integer.toString(trackSelectionReason);
        }
    }

    /**
     * This receives the active selection for a type. -2 reads disabled, -1 reads default, and any
     * other value is shown as the track index itself.
     */
    private static String getTrackSelectionString(int trackSelectionOverride) {
        if (trackSelectionOverride == -2) {
            return "disabled";
        } else if (trackSelectionOverride == -1) {
            return "default";
        } else {
            return Integer.toString(trackSelectionOverride);
        }
    }

    private static String getTrackInfoString(Player.TrackInfo trackDetails) {
        // An adaptive entry lists its member track indices, for example adaptive: 0, 1, 2, in
        // place of a single format.
        if (trackDetails.adaptiveTrackIndices != null) {
            String trackInfoList = "adaptive: ";
            for (int adaptiveIdx = 0; adaptiveIdx < trackDetails.adaptiveTrackIndices.length; adaptiveIdx++) {
                if (adaptiveIdx != 0) {
                    trackInfoList += ", ";
                }
                trackInfoList += Integer.toString(trackDetails.adaptiveTrackIndices[adaptiveIdx]);
            }
            return trackInfoList;
        } else {
            return Format.toLogString(trackDetails.format);
        }
    }

    private static String getDiscontinuityReasonString(int reason) {
        switch (reason) {
            case 0:
                return "PERIOD_TRANSITION";
            case 1:
                return "SEEK";
            case 2:
                return "SEEK_ADJUSTMENT";
            case 3:
                return "AD_INSERTION";
            case 4:
                return "INTERNAL";
            default:
                return "?";
        }
    }

    private static String getMediaTypeString(int mediaTypeID) {

        switch (mediaTypeID) {
            // The index is the position in the outer trackGroups array passed to onTracksChanged.
            case 0:
                return "audio";
            case 1:
                return "video";
            case 2:
                return "text";
            case 3:
                return "metadata";
            default:
                return "?";
        }
    }

    private static String getStateString(int state) {
        switch (state) {
            case 2:
                return "BUFFERING";
            case 4:
                return "ENDED";
            case 1:
                return "IDLE";
            case 3:
                return "READY";
            default:
                return "?";
        }
    }

    private static String getTimelineChangeReasonString(int reason) {
        switch (reason) {
            case 1:
                return "RESET";
            case 0:
                return "PREPARED";
            case 2:
                return "DYNAMIC";
            default:
                return "?";
        }
    }
}
