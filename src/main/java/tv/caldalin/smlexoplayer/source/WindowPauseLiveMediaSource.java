package tv.caldalin.smlexoplayer.source;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ForwardingTimeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.caldalin.smlexoplayer.util.Clock;

/**
 * Window-pause-live media source that requests a time window around the playback position.
 */
public class WindowPauseLiveMediaSource extends PauseLiveMediaSourceBase {

    private static final String TAG = "WindowPauseLive";
    private static final Boolean DEBUG = false;

    public static final int DEFAULT_WINDOW_LENGTH_SECONDS = 7200;

    private final Uri initialUri;
    private final ChildMediaSourceFactory mediaSourceFactory;
    private final UrlCreator urlCreator;
    private final int windowLengthS;

    // maximum allowed distance between a guessed window start time and the current time
    private static final long GUESS_WINDOW_START_DIFF_MAX_MS = TimeUnit.DAYS.toMillis(30);

    public interface UrlCreator {
        /**
         * Method is called every time Uri should be changed for create media source.
         */
        Uri modifyUrl(long startTime, long endTime);

        /**
         * Set initial Uri for further modification
         * @return true if can be applied, false otherwise
         */
        boolean setUrl(Uri uri);
    }

    public interface ChildMediaSourceFactory {
        MediaSource createMediaSource(Uri uri);
    }

    public static final class Factory {
        private final ChildMediaSourceFactory childMediaSourceFactory;
        private Clock clock;
        private Object tag;
        private UrlCreator urlCreator;
        private boolean isCreateCalled;
        private int windowLengthS;

        public Factory(ChildMediaSourceFactory childMediaSourceFactory) {
            this.childMediaSourceFactory = childMediaSourceFactory;
        }

        /**
         * Sets the tag for the source.
         *
         * @param tag The tag.
         * @return This factory, for convenience.
         * @throws IllegalStateException If {@link #createMediaSource(Uri)} has already been called.
         */
        public WindowPauseLiveMediaSource.Factory setTag(Object tag) {
            Assertions.checkState(!isCreateCalled);
            this.tag = tag;
            return this;
        }

        /**
         * Sets the clock used to get the current time. If not set, {@link Clock#DEFAULT} is used.
         *
         * @param clock The clock.
         * @return This factory, for convenience.
         * @throws IllegalStateException If {@link #createMediaSource(Uri)} has already been called.
         */
        public WindowPauseLiveMediaSource.Factory setClock(Clock clock) {
            Assertions.checkState(!isCreateCalled);
            this.clock = clock;
            return this;
        }

        /**
         * Sets seek window length. Default value is {@link #DEFAULT_WINDOW_LENGTH_SECONDS}.
         * @throws IllegalStateException If {@link #createMediaSource(Uri)} has already been called.
         */
        public WindowPauseLiveMediaSource.Factory setWindowLength(int windowLengthS) {
            Assertions.checkState(!isCreateCalled);
            this.windowLengthS = windowLengthS;
            return this;
        }

        /**
         * Sets optional custom url creator, that is called every time Uri should be changed for
         * create media source of the next duration. If not set, or if it does not accept the
         * initial Uri, a default creator adding utcstart and utcend query parameters is used.
         * @throws IllegalStateException If {@link #createMediaSource(Uri)} has already been called.
         */
        public WindowPauseLiveMediaSource.Factory setUrlCreator(UrlCreator urlCreator) {
            Assertions.checkState(!isCreateCalled);
            this.urlCreator = urlCreator;
            return this;
        }
        public MediaSource createMediaSource(Uri uri) {
            // Set before anything else so that the setters throw from now on, even if creation
            // below fails.
            isCreateCalled = true;
            // A missing custom creator, or one that rejects the Uri, is replaced for this source
            // only by a new default creator.
            UrlCreator creator = urlCreator;
            if (creator == null || !creator.setUrl(uri)) {
                creator = new DefaultUrlCreator();
                creator.setUrl(uri);
            }

            return new WindowPauseLiveMediaSource(
                    uri,
                    childMediaSourceFactory,
                    tag,
                    clock == null ? Clock.DEFAULT : clock,
                    windowLengthS > 0 ? windowLengthS : DEFAULT_WINDOW_LENGTH_SECONDS,
                    creator);
        }
        public int[] getSupportedTypes() {
            return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_SS};
        }
    }

    private static final class DefaultUrlCreator implements UrlCreator {

        private Uri baseUri;

        @Override
        public boolean setUrl(Uri uri) {
            baseUri = uri;
            return true;
        }

        @Override
        public Uri modifyUrl(long startTimeS, long endTimeS) {
            // Both bounds are in milliseconds and are written as seconds with three decimals, e.g.
            // 1500 becomes "1.500". Locale.US keeps the decimal point a '.' in every locale.
            return baseUri.buildUpon()
                    .appendQueryParameter("utcstart", String.format(Locale.US, "%.3f", startTimeS / 1000.0))
                    .appendQueryParameter("utcend", String.format(Locale.US, "%.3f", endTimeS / 1000.0))
                    .appendQueryParameter("reason", "PLAY")
                    .appendQueryParameter("closefull", "")
                    .build();
        }
    }

    private WindowPauseLiveMediaSource(Uri initialUri,
                                       ChildMediaSourceFactory mediaSourceFactory,
                                       Object tag,
                                       Clock clock,
                                       int windowLengthS,
                                       UrlCreator urlCreator) {
        super(tag, clock);
        this.initialUri = initialUri;
        this.mediaSourceFactory = mediaSourceFactory;
        this.windowLengthS = windowLengthS;
        this.urlCreator = urlCreator;
    }

    @Override
    protected MediaSourceHolder createMediaSourceHolder(Object tag, DeferredTimeline initialTimeline) {
        return new WindowMediaSourceHolder(tag, initialTimeline);
    }

    @Override
    protected MediaSource createMediaSource(MediaSourceHolder mediaSourceHolder, long initialTimeMs, long positionMs) {
        WindowMediaSourceHolder holder = (WindowMediaSourceHolder) mediaSourceHolder;

        // Centres the window on the requested time. With the default 7200 s the window is
        // 7,200,000 ms long and starts 3,600,000 ms before initialTimeMs + positionMs.
        long windowLengthMs = windowLengthS * 1000;
        long windowStartMs = initialTimeMs + positionMs - windowLengthMs / 2;
        // Provisional start time; onPeriodManifestAvailable may replace it with a time read from
        // the HLS playlist.
        holder.defaultWindowStartTimeMs = windowStartMs;

        Uri uri = urlCreator.modifyUrl(windowStartMs, windowStartMs + windowLengthMs);
        // A null Uri falls back to the initial Uri, which carries no window parameters.
        if (uri == null) {
            Log.e(TAG, "url creator returned empty next url");
            uri = initialUri;
        }
        if (DEBUG) Log.i(TAG, "Next uri to request: " + uri);

        return mediaSourceFactory.createMediaSource(uri);
    }

    @Override
    protected Timeline wrapTimeline(Timeline timeline, MediaSourceHolder holder, long defaultPositionUs) {
        // Without a holder no start time is supplied, and the child timeline's own value stays in
        // use.
        return new WrappingTimeline(
                timeline,
                defaultPositionUs,
                holder == null ? C.TIME_UNSET : getTimelineStartMs(holder)
        );
    }

    @Override
    protected Timeline cloneWrappedTimeline(Timeline wrappingTimeline, Timeline timeline) {
        return ((WrappingTimeline) wrappingTimeline).cloneWithUpdatedTimeline(timeline);
    }

    @Override
    protected long getTimelineStartMs(MediaSourceHolder holder) {
        return ((WindowMediaSourceHolder)holder).defaultWindowStartTimeMs;
    }

    @Override
    protected void onPeriodManifestAvailable(MediaSourceHolder mediaSourceHolder, Timeline timeline, Object manifest) {
        // The base class handling runs first, before the start time is possibly overridden.
        super.onPeriodManifestAvailable(mediaSourceHolder, timeline, manifest);

        if (!(manifest instanceof HlsManifest)) {
            return;
        }

        HlsManifest hlsManifest = (HlsManifest) manifest;

        if (hlsManifest.mediaPlaylist == null) {
            return;
        }

        long playlistStartTimeMs;

        // Program date time is preferred. Only without it is the start guessed from the first
        // segment's file name.
        if (hlsManifest.mediaPlaylist.hasProgramDateTime) {
            playlistStartTimeMs = C.usToMs(hlsManifest.mediaPlaylist.startTimeUs);

        } else if (!hlsManifest.mediaPlaylist.segments.isEmpty()) {
            // try to guess start time from first segment
            List<HlsMediaPlaylist.Segment> segments = hlsManifest.mediaPlaylist.segments;
            HlsMediaPlaylist.Segment firstSegment = segments.get(0);
            long timestamp = getTimestamp(getFileNameFromUrl(firstSegment.url));
            if (timestamp != C.TIME_UNSET) {
                // try milliseconds, seconds and 90 kHz timestamps
                long[] numerators = new long[]{1, 1, 90};
                long[] denominators = new long[]{1, 1000, 1};
                long currentTimeMs = getCurrentTimeMs();
                playlistStartTimeMs = C.TIME_UNSET;
                for (int i = 0; i < numerators.length && playlistStartTimeMs == C.TIME_UNSET; i++) {
                    playlistStartTimeMs = makeTimeMs(timestamp, numerators[i], denominators[i], currentTimeMs);
                }

            } else {
                playlistStartTimeMs = C.TIME_UNSET;
            }

        } else {
            playlistStartTimeMs = C.TIME_UNSET;
        }

        // When no guess succeeds, the start computed in createMediaSource is kept.
        if (playlistStartTimeMs != C.TIME_UNSET) {
            if (DEBUG) Log.d(TAG, "Guess window start time to be " + playlistStartTimeMs + " ms from playlist");
            ((WindowMediaSourceHolder)mediaSourceHolder).defaultWindowStartTimeMs = playlistStartTimeMs;
        }
    }

    // Returns the last path segment of the url without query, fragment and extension
    private static String getFileNameFromUrl(String url) {
        int qIndex = url.indexOf('?');
        int hIndex = url.indexOf('#');
        int truncIndex = qIndex == -1 ? url.length() : qIndex;
        if (hIndex != -1 && hIndex < truncIndex) {
            truncIndex = hIndex;
        }
        // lastIndexOf returns -1 when there is no slash, so the name then starts at index 0.
        int slashIndex = url.lastIndexOf('/', truncIndex) + 1;
        int periodIndex = url.lastIndexOf('.', truncIndex);
        return url.substring(
                slashIndex,
                periodIndex >= slashIndex ? periodIndex : truncIndex
        );
    }

    private static long getTimestamp(String name) {
        // names that are not numbers are silently treated as unknown
        try {
            // Negative numbers also parse and are then rejected by the 30-day check.
            return Long.parseLong(name);
        } catch (NumberFormatException ignored) {
            return C.TIME_UNSET;
        }
    }

    private static long makeTimeMs(long timestamp, long numerator, long denominator, long currentTimeMs) {
        // scaleLargeTimestamp avoids overflow in timestamp * denominator for large tick counts.
        long timeMs = Util.scaleLargeTimestamp(timestamp, denominator, numerator);
        return Math.abs(currentTimeMs - timeMs) >= GUESS_WINDOW_START_DIFF_MAX_MS
                ? C.TIME_UNSET : timeMs;
    }

    @Override
    protected boolean isPastDefaultPositionAllowed(boolean haveNextTimeline, MediaSourceHolder holder) {
        // Returns true only while no next timeline is known.
        return !haveNextTimeline;
    }

    /**
     * Holder for window media source.
     */
    private static final class WindowMediaSourceHolder extends MediaSourceHolder {

        /**
         * Stays C.TIME_UNSET until createMediaSource sets it.
         */
        public long defaultWindowStartTimeMs = C.TIME_UNSET;

        public WindowMediaSourceHolder(Object tag, DeferredTimeline timeline) {
            super(tag, timeline);
        }
    }

    public static final class WrappingTimeline extends ForwardingTimeline {

        private final long windowDefaultPositionUs;
        private final long defaultWindowStartTimeMs;

        public WrappingTimeline(
                Timeline timeline,
                long windowDurationUs,
                long defaultWindowStartTimeMs) {
            super(timeline);
            this.windowDefaultPositionUs = windowDurationUs;
            this.defaultWindowStartTimeMs = defaultWindowStartTimeMs;
        }

        /**
         * Keeps the position and start time, so a refreshed child timeline gets the same
         * overrides.
         */
        public WrappingTimeline cloneWithUpdatedTimeline(Timeline timeline) {
            return new WrappingTimeline(
                    timeline,
                    this.windowDefaultPositionUs,
                    this.defaultWindowStartTimeMs
            );
        }

        public Timeline getTimeline() {
            return timeline;
        }

        @Override
        public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
            // Passes 0 as the projection, so the child's own default position is returned before
            // the override below.
            window = super.getWindow(windowIndex, window, 0);

            // Only the first window is changed; C.TIME_UNSET means the child's default position is
            // kept.
            if (windowIndex == 0 && windowDefaultPositionUs != C.TIME_UNSET) {
                window.defaultPositionUs = windowDefaultPositionUs;
            }

            // The child timeline's own start time always wins. The guessed start time only fills
            // in a missing one.
            if (windowIndex == 0 && defaultWindowStartTimeMs != C.TIME_UNSET
                    && window.windowStartTimeMs == C.TIME_UNSET) {
                window.windowStartTimeMs = defaultWindowStartTimeMs;
            }

            return window;
        }
    }
}
