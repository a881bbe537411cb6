/*
 * Plays a live stream through pause-live by requesting each child source with an "offset" query
 * parameter, so that content after a pause starts that far behind the live edge. The base class
 * asks for a child source with a position in the window and an extra pause duration. This class
 * turns those into a non-positive offset, stores it in the period's holder, and checks the child's
 * first manifest to decide whether the stream it got is really live. Two values are shared by all
 * holders: a correction taken from the first manifest, and the first offset found to be live.
 */
package tv.caldalin.smlexoplayer.source;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashSegmentIndex;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.util.Assertions;

import tv.caldalin.smlexoplayer.util.Clock;

public class OffsetPauseLiveMediaSource extends PauseLiveMediaSourceBase {
    private static final Boolean DEBUG = false;

    private static final String TAG                       = "OffsetPauseLive";
    /**
     * Correction used in offset requests until the first manifest supplies a measured one.
     */
    private static final long   DEFAULT_OFFSET_CORRECTION_MS = 20000;

    private final ChildMediaSourceFactory mediaSourceFactory;
    private final Uri                     initialUri;
    /**
     * Scratch window refilled from each child timeline, so it holds nothing between calls.
     */
    private final Timeline.Window         window;

    /**
     * Distance between the window's end and its default position, learned once from the first
     * manifest; TIME_UNSET until then.
     */
    private long offsetCorrectionMs;
    /** Offset value which is known to be live (don't support backward offsets). */
    private long knownLiveOffsetMs;

    private OffsetPauseLiveMediaSource(
            Uri initialUri, ChildMediaSourceFactory childMediaSourceFactory, Object tag,
            Clock clock) {
        super(tag, clock);
        this.initialUri = initialUri;
        this.mediaSourceFactory = childMediaSourceFactory;
        this.window = new Timeline.Window();
        this.offsetCorrectionMs = C.TIME_UNSET;
        this.knownLiveOffsetMs = C.TIME_UNSET;
    }

    @Override
    protected MediaSourceHolder createMediaSourceHolder(Object periodUid, DeferredTimeline deferredTimeline) {
        return new OffsetMediaSourceHolder(periodUid, deferredTimeline);
    }

    @Override
    protected MediaSource createMediaSource(
            MediaSourceHolder mediaSourceHolder, long positionInWindowMs,
            long additionalPauseDurationMs) {
        OffsetMediaSourceHolder offsetMediaSourceHolder = (OffsetMediaSourceHolder) mediaSourceHolder;

        // Example: position 100000, current time 160000, no extra pause and no correction yet give
        // 100000 - 160000 + 0 + 20000 = -40000 ms.
        long offsetToRequestMs = positionInWindowMs - getCurrentTimeMs()
                + additionalPauseDurationMs
                + (offsetCorrectionMs == C.TIME_UNSET ? DEFAULT_OFFSET_CORRECTION_MS : offsetCorrectionMs);
        // A positive result is cut to 0, so the server is never asked for a time ahead of now.
        offsetToRequestMs = Math.min(offsetToRequestMs, 0);
        offsetMediaSourceHolder.requestedOffsetMs = offsetToRequestMs;

        // The offset is sent in seconds as a decimal, e.g. -40000 ms becomes "-40.0".
        Uri uri = initialUri.buildUpon().appendQueryParameter("offset", Double.toString(offsetToRequestMs / 1000.)).build();
        if (DEBUG) Log.i(TAG, "Next uri to request: " + uri);

        return mediaSourceFactory.createMediaSource(uri);
    }

    @Override
    protected void onPeriodManifestAvailable(
            MediaSourceHolder mediaSourceHolder, Timeline sourceTimeline,
            Object sourceManifest) {
        super.onPeriodManifestAvailable(mediaSourceHolder, sourceTimeline, sourceManifest);

        OffsetMediaSourceHolder offsetMediaSourceHolder = (OffsetMediaSourceHolder) mediaSourceHolder;

        long nowMs = getCurrentTimeMs();
        // Only the first window of the child timeline is examined.
        sourceTimeline.getWindow(0, window);

        // Specify correction. Could be called while not playing live content (when pause-live window
        // is not 0). Correction is set once and not updated, so we hope that pause-live window depth
        // is zero at this time.
        if (offsetCorrectionMs == C.TIME_UNSET) {
            // Example: a 30000 ms window whose default position is 10000 ms gives a correction of
            // 20000 ms.
            offsetCorrectionMs = window.getDurationMs() - window.getDefaultPositionMs();
            if (DEBUG) Log.d(TAG, "Set offset correction to " + offsetCorrectionMs + " ms");
        }

        // Once a live offset is known, any request at or above it, that is nearer to zero, is
        // marked live without measuring the manifest again.
        if (knownLiveOffsetMs != C.TIME_UNSET) {
            if (offsetMediaSourceHolder.requestedOffsetMs >= knownLiveOffsetMs) {
                if (DEBUG) Log.d(TAG, "We're playing live because requested offset " + offsetMediaSourceHolder.requestedOffsetMs + " ms is larger than known " + knownLiveOffsetMs + " ms");
                offsetMediaSourceHolder.isLive = true;
            }
        } else {
            if (window.windowStartTimeMs != C.TIME_UNSET) {
                // Wall-clock end of the delivered window relative to now; e.g. start 1000000,
                // duration 60000, now 1100000 gives -40000 ms.
                long resultOffsetMs = window.windowStartTimeMs + window.getDurationMs() - nowMs;
                // A negative difference means the delivered content ends further back than the
                // requested offset.
                long offsetDiff = resultOffsetMs - offsetMediaSourceHolder.requestedOffsetMs;
                if (offsetDiff < 0) {
                    // Live if requested offset is larger (at most by last segment size) than real
                    // offset from manifest. Backward is okay (we want to seek into the past), large
                    // (enough) forward means we've requested time that is beyond last available
                    // segment.
                    long lastSegmentDurationMs = getLastSegmentDurationMs(sourceManifest);
                    // Example: requested -10000 and delivered -40000 give a difference of -30000,
                    // which beyond a 4000 ms last segment counts as live, while -3000 would not.
                    // An unknown segment length counts any shortfall as live.
                    if (lastSegmentDurationMs == C.TIME_UNSET || -offsetDiff > lastSegmentDurationMs) {
                        if (DEBUG) Log.d(TAG, "We're playing live because result offset is " + resultOffsetMs + " ms, instead of requested " + offsetMediaSourceHolder.requestedOffsetMs + " ms");
                        offsetMediaSourceHolder.isLive = true;
                        // The measured offset, not the requested one, becomes the threshold for
                        // later requests.
                        knownLiveOffsetMs = resultOffsetMs;
                    }
                }
            }
        }
    }

    @Override
    protected boolean isPastDefaultPositionAllowed(boolean isAppPause, MediaSourceHolder mediaSourceHolder) {
        OffsetMediaSourceHolder holder = (OffsetMediaSourceHolder) mediaSourceHolder;
        // Holders found to be live may not play past the default position; all others may.
        return !holder.isLive;
    }

    /**
     * Returns the length of the last segment in the manifest's last period, or TIME_UNSET for
     * non-DASH manifests or a period with no usable adaptation set or representation. The video
     * adaptation set is chosen first, then audio, then the first set, and only its first
     * representation is read.
     */
    private long getLastSegmentDurationMs(Object manifest) {
        if (manifest instanceof DashManifest) {
            DashManifest dashManifest = (DashManifest) manifest;
            int periodIndex = dashManifest.getPeriodCount() - 1;
            com.google.android.exoplayer2.source.dash.manifest.Period period = dashManifest.getPeriod(periodIndex);
            int adaptationSetIndex = period.getAdaptationSetIndex(C.TRACK_TYPE_VIDEO);
            if (adaptationSetIndex == C.INDEX_UNSET) {
                adaptationSetIndex = period.getAdaptationSetIndex(C.TRACK_TYPE_AUDIO);
            }
            if (adaptationSetIndex == C.INDEX_UNSET) {
                if (!period.adaptationSets.isEmpty()) {
                    adaptationSetIndex = 0;
                }
            }
            if (adaptationSetIndex == C.INDEX_UNSET) {
                return C.TIME_UNSET;
            }

            AdaptationSet adaptationSet = period.adaptationSets.get(adaptationSetIndex);
            if (adaptationSet.representations.isEmpty()) {
                return C.TIME_UNSET;
            }

            Representation representation = adaptationSet.representations.get(0);
            DashSegmentIndex index = representation.getIndex();
            long periodDurationUs = dashManifest.getPeriodDurationUs(periodIndex);
            long segmentCount = index.getSegmentCount(periodDurationUs);
            long firstSegmentNum = index.getFirstSegmentNum();
            // The last segment's number is the first number plus the count minus one.
            long timeUs = index.getDurationUs(firstSegmentNum + segmentCount - 1, periodDurationUs);
            return C.usToMs(timeUs);
        }
        return C.TIME_UNSET;
    }

    /**
     * Supplies a child source for each offset URI built in createMediaSource.
     */
    public interface ChildMediaSourceFactory {
        /** Creates new media source. */
        MediaSource createMediaSource(Uri uri);
    }

    /**
     * Per-period state: the offset sent for that period and whether its manifest showed it to be
     * live.
     */
    private static final class OffsetMediaSourceHolder extends MediaSourceHolder {
        public boolean isLive;
        public long requestedOffsetMs;

        public OffsetMediaSourceHolder(Object id, DeferredTimeline timeline) {
            super(id, timeline);
            isLive = false;
            requestedOffsetMs = 0;
        }
    }

    /** Factory for creating {@link OffsetPauseLiveMediaSource}s. */
    public static final class Factory {
        private final ChildMediaSourceFactory childMediaSourceFactory;

        private Object tag;
        private Clock  clock;
        /**
         * Set by createMediaSource; after that, setTag and setClock fail their state assertions.
         */
        private boolean isCreateCalled;

        /** Creates a new factory for {@link OffsetPauseLiveMediaSource}s. */
        public Factory(ChildMediaSourceFactory childMediaSourceFactory) {
            this.childMediaSourceFactory = childMediaSourceFactory;
        }

        /**
         * Sets a tag for the media source.
         *
         * @param tag A tag for the media source.
         * @return This factory, for convenience.
         */
        public Factory setTag(Object tag) {
            Assertions.checkState(!isCreateCalled);
            this.tag = tag;
            return this;
        }

        /**
         * Sets the {@link Clock} used by the media source.
         *
         * @param clock A {@link Clock#DEFAULT default clock} is used by default.
         * @return This factory, for convenience.
         */
        public Factory setClock(Clock clock) {
            Assertions.checkState(!isCreateCalled);
            this.clock = clock;
            return this;
        }
        public MediaSource createMediaSource(Uri uri) {
            isCreateCalled = true;

            // Clock.DEFAULT is used when no clock was set.
            return new OffsetPauseLiveMediaSource(uri, childMediaSourceFactory, tag, clock != null ? clock : Clock.DEFAULT);
        }
        /**
         * Lists DASH, HLS and SmoothStreaming, although only DASH manifests give a last-segment
         * length.
         */
        public int[] getSupportedTypes() {
            return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_SS};
        }
    }

}
