package tv.caldalin.smlexoplayer.source;

import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.CompositeMediaSource;
import com.google.android.exoplayer2.source.MaskingMediaPeriod;
import com.google.android.exoplayer2.source.ForwardingTimeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import tv.caldalin.smlexoplayer.util.Clock;

/**
 * Base class for a pause live media source.
 *
 * <p>Child {@link MediaSource}s are kept in {@link PauseLiveMediaSourceBase.MediaSourceHolder}s ordered
 * by the start time of their timelines. Their timelines are concatenated into one timeline, and gaps
 * between them as well as the rest up to the current time are filled with fake timelines. Child
 * sources are created lazily when a {@link MediaPeriod} is requested for one of these timelines.
 */
public abstract class PauseLiveMediaSourceBase extends CompositeMediaSource<PauseLiveMediaSourceBase.MediaSourceHolder> {
    private static final String TAG = "PauseLive";
    private static final Boolean DEBUG = false;
    private static final int TIMELINE_UPDATE_INTERVAL_MS = 5000;

    private Handler timelineUpdateHandler;

    /**
     * A holder for a child {@link MediaSource} together with its timeline, manifest and active periods.
     */
    public static class MediaSourceHolder implements Comparable<MediaSourceHolder> {
        /**
         * the uid of this media source
         */
        public final Object uid;
        /**
         * the {@link MediaSource} itself
         */
        public MediaSource mediaSource;
        /**
         * a corresponding {@link DeferredTimeline}
         */
        public DeferredTimeline timeline;
        /**
         * the manifest of the {@link MediaSource}
         */
        public Object manifest;
        /**
         * a list of active {@link MediaPeriod}'s created from the {@link MediaSource} if exists
         */
        public List<MaskingMediaPeriod> activeMediaPeriods;
        /**
         * Indicates that the source has been started preparing (the child source preparation has been requested)
         */
        public boolean hasStartedPreparing;
        /**
         * Indicates that the source has been prepared and {@link #timeline} points to the real timeline content.
         */
        public boolean isPrepared;
        /**
         * Indicates that the source is removed.
         */
        public boolean isRemoved;
        /**
         * a start position of the {@link MediaPeriod} in the concatenated timeline at the moment the {@link MediaSource} was created
         */
        public long originalPeriodStartMs;
        /**
         * default position of the window in the dummy timeline at the moment the {@link MediaSource} was created, or {@link C#TIME_UNSET}
         */
        public long defaultDummyPositionMs;

        private final Timeline.Window window;

        public MediaSourceHolder(Object uid, DeferredTimeline timeline) {
            this.uid = uid;
            this.timeline = timeline;
            activeMediaPeriods = new ArrayList<>();
            window = new Timeline.Window();
        }

        @Override
        public int compareTo(MediaSourceHolder mediaSourceHolder) {
            // Holders without a timeline sort before all others; two of them are equal only for
            // the same uid instance.
            if (timeline == null && mediaSourceHolder.timeline == null && uid == mediaSourceHolder.uid)
                return 0;
            if (timeline == null)
                return -1;
            if (mediaSourceHolder.timeline == null)
                return 1;
            // The shared window is overwritten by the second call only after the first start time
            // has been read, since arguments are evaluated left to right.
            int windowStartTimeDiff = Long.compare(timeline.getWindow(0, window).windowStartTimeMs, mediaSourceHolder.timeline.getWindow(0, window).windowStartTimeMs);
            if (windowStartTimeDiff == 0) // same start time, order by uid
                return uid.hashCode() - mediaSourceHolder.uid.hashCode();
            return windowStartTimeDiff < 0 ? -1 : 1;
        }
    }

    public static final class DeferredTimeline extends ForwardingTimeline {

        /**
         * Period uid that stands in for the replaced period, so a concatenated period uid handed
         * out for a fake timeline still resolves after the real timeline replaces it.
         */
        private static final Object DUMMY_ID = new Object();

        private final Object replacedId;

        /**
         * Create a deferred timeline.
         *
         * @param timeline The overwriting timeline.
         * @param replacedId The period uid in the overwriting timeline that is replaced by the dummy id.
         */
        public static DeferredTimeline createWithRealTimeline(Timeline timeline, Object replacedId) {
            return new DeferredTimeline(timeline, replacedId);
        }

        private DeferredTimeline(Timeline timeline, Object replacedId) {
            super(timeline);
            this.replacedId = replacedId;
        }

        public DeferredTimeline cloneWithUpdatedTimeline(Timeline timeline) {
            return new DeferredTimeline(timeline, replacedId);
        }

        public Timeline getTimeline() {
            return timeline;
        }

        @Override
        public Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
            timeline.getPeriod(periodIndex, period, setIds);
            if (Util.areEqual(period.uid, replacedId))
                period.uid = DUMMY_ID;
            return period;
        }

        @Override
        public int getIndexOfPeriod(Object uid) {
            return timeline.getIndexOfPeriod(DUMMY_ID.equals(uid) ? replacedId : uid);
        }

        @Override
        public Object getUidOfPeriod(int periodIndex) {
            Object uid = timeline.getUidOfPeriod(periodIndex);
            return Util.areEqual(uid, replacedId) ? DUMMY_ID : uid;
        }

    }

    /**
     * Association builder of the concatenated timeline and concatenated manifest from a sequence of single ones
     */
    private final class TimelineBuilder {

        private final long currentTimeUs;
        private final Timeline.Window window;
        private final Timeline.Period period;

        // An overall count of a window
        private int windowCount;
        // An overall count of a period
        private int periodCount;
        // An associated timeline sequence
        private List<Timeline> timelines;
        // An associated sequence uids for every timeline
        private List<Object> uids;
        // An associated sequence for every timeline with a first associated period index
        private List<Integer> firstPeriodInChildIndices;
        // An associated sequence for every timeline with a first associated window index
        private List<Integer> firstWindowInChildIndices;

        // An overall sequence of manifests of the added timelines that have one
        private List<Object> manifests;
        // An associated sequence for every manifest with a first associated window index
        private List<Integer> firstManifestWindowInChildIndices;

        // The end position of the last constructed timeline
        private long lastTimelineEndUs;

        public TimelineBuilder(long currentTimeUs) {
            this.currentTimeUs = currentTimeUs;
            this.window = new Timeline.Window();
            this.period = new Timeline.Period();
            windowCount = 0;
            periodCount = 0;
            timelines = new ArrayList<>();
            uids = new ArrayList<>();
            firstPeriodInChildIndices = new ArrayList<>();
            firstWindowInChildIndices = new ArrayList<>();
            manifests = new ArrayList<>();
            firstManifestWindowInChildIndices = new ArrayList<>();
            lastTimelineEndUs = 0;
        }

        /**
         * Adds a sub-timeline to the composite timeline and fills the gap between sub-timelines
         * by a dummy timeline if needed.
         *
         * @param timeline The timeline to add.
         * @param uid      The uid of the {@link MediaSourceHolder} that contains the sub-timeline.
         * @param manifest The manifest of the sub-timeline.
         * @return This {@link TimelineBuilder} for methods chaining
         */
        public TimelineBuilder addTimeline(Timeline timeline, Object uid, Object manifest) {
            long timelineStartUs = getTimelineStartUs(timeline, window);
            // A gap before this timeline is covered by a fake timeline with a fresh uid;
            // overlapping or touching timelines get no gap, and an empty timeline with an unset
            // start adds none.
            if (lastTimelineEndUs < timelineStartUs)
                addTimelineInt(createFakeTimeline(lastTimelineEndUs, timelineStartUs, false, period), new Object());
            addTimelineInt(timeline, uid, manifest);
            long timelineEndUs = getTimelineEndUs(timeline, window);
            if (timelineEndUs != C.TIME_UNSET)
                lastTimelineEndUs = timelineEndUs;
            return this;
        }

        /**
         * Builds a concatenated timeline object with a made up rest time interval between last
         * added timeline and current time and returns a pair of constructed timeline and associated
         * concatenated manifest.
         *
         * @return a pair of constructed timeline and a concatenated manifest
         */
        public Pair<ConcatenatedTimeline, ConcatenatedManifest> build() {
            // The interval between the last child's end and the current time is covered by a fake
            // timeline.
            if (lastTimelineEndUs < currentTimeUs) {
                addTimelineInt(createFakeTimeline(lastTimelineEndUs, currentTimeUs, false, period), new Object());
                lastTimelineEndUs = currentTimeUs;
            }
            ConcatenatedTimeline timeline = new ConcatenatedTimeline(windowCount, periodCount, timelines, uids, firstPeriodInChildIndices, firstWindowInChildIndices);
            ConcatenatedManifest manifest = new ConcatenatedManifest(manifests, firstManifestWindowInChildIndices);
            return Pair.create(timeline, manifest);
        }

        private void addTimelineInt(Timeline timeline, Object uid) {
            addTimelineInt(timeline, uid, null);
        }

        private void addTimelineInt(Timeline timeline, Object uid, Object manifest) {
            timelines.add(timeline);
            // First indices are recorded before the counts grow, e.g. children with 1 and 3
            // windows get first window indices 0 and 1, for a total of 4 windows.
            firstPeriodInChildIndices.add(periodCount);
            firstWindowInChildIndices.add(windowCount);
            uids.add(uid);
            // Only children with a manifest are listed in the concatenated manifest; fake
            // timelines never have one.
            if (manifest != null) {
                manifests.add(manifest);
                firstManifestWindowInChildIndices.add(windowCount);
            }
            periodCount += timeline.getPeriodCount();
            windowCount += timeline.getWindowCount();
        }

        private long getTimelineStartUs(Timeline timeline, Timeline.Window window) {
            return timeline.getWindowCount() > 0 ? C.msToUs(timeline.getWindow(0, window).windowStartTimeMs) : C.TIME_UNSET;
        }

        private long getTimelineEndUs(Timeline timeline, Timeline.Window window) {
            if (timeline.getWindowCount() <= 0)
                return C.TIME_UNSET;
            // The end is the start of window 0 plus the durations of all windows, e.g. a start of
            // 10 s with windows of 4 s and 6 s ends at 20 s.
            long timelineEndUs = getTimelineStartUs(timeline, window) + window.getDurationUs();
            for (int i = 1; i < timeline.getWindowCount(); ++i) {
                timelineEndUs += timeline.getWindow(i, window).getDurationUs();
            }
            return timelineEndUs;
        }
    }

    private final Set<MediaSourceHolder> mediaSources;
    private final Map<MediaPeriod, MediaSourceHolder> mediaSourceByMediaPeriod;
    private final Map<Object, MediaSourceHolder> mediaSourceByUid;
    private final Timeline.Window window;
    private final Timeline.Period period;
    private final Object tag;

    private ConcatenatedTimeline populatedTimeline;
    private ConcatenatedManifest populatedManifest;
    private boolean populatedTimelineIsDummy;

    private final Clock clock;

    /**
     * Creates a new pause live media source base.
     *
     * @param tag The tag returned by {@link #getTag()}.
     * @param clock The clock providing the current time.
     */
    protected PauseLiveMediaSourceBase(Object tag, Clock clock) {
        this.tag = tag;
        this.clock = clock;

        mediaSources = new TreeSet<>();
        // Periods are keyed by identity, not by equals.
        mediaSourceByMediaPeriod = new IdentityHashMap<>();
        mediaSourceByUid = new HashMap<>();

        window = new Timeline.Window();
        period = new Timeline.Period();
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public MediaItem getMediaItem() {
        return new MediaItem.Builder().setTag(tag).build();
    }

    /**
     * The timeline and manifest last published. The player sees the timeline wrapped in its
     * playlist, with the same windows.
     */
    public ConcatenatedTimeline getPopulatedTimeline() {
        return populatedTimeline;
    }

    public ConcatenatedManifest getPopulatedManifest() {
        return populatedManifest;
    }

    /**
     * Starts with a dummy timeline reaching up to the current time.
     */
    @Override
    public void prepareSourceInternal(TransferListener mediaTransferListener) {
        super.prepareSourceInternal(mediaTransferListener);
        // Periodic rebuilds run on the thread that prepares and drives this source.
        timelineUpdateHandler = new Handler();

        long currentTimeMs = getCurrentTimeMs();

        // The initial fake timeline spans from time zero up to now and is dynamic, so its default
        // position lies near its end.
        long startTimeUs = 0;
        long endTimeUs = C.msToUs(currentTimeMs);

        // initial timeline backed by a pseudo-media-source
        DeferredTimeline timeline = createFakeTimeline(startTimeUs, endTimeUs, true, period);
        MediaSourceHolder mediaSource = createMediaSourceHolder(new Object(), timeline);
        mediaSources.add(mediaSource);

        mediaSourceByUid.put(mediaSource.uid, mediaSource);

        populatedTimelineIsDummy = true;

        notifyListener(currentTimeMs);
    }

    /**
     * Updates a source in the inner collection and notifies the listener about timeline changes.
     */
    @Override
    protected void onChildSourceInfoRefreshed(final MediaSourceHolder mediaSourceHolder, MediaSource mediaSource, Timeline newTimeline) {
        Object manifest = newTimeline.isEmpty() ? null : newTimeline.getWindow(0, window).manifest;
        updateMediaSourceInternal(mediaSourceHolder, newTimeline, manifest);

        // A pending update is always cancelled; periodic rebuilds run only when no child window is
        // dynamic, since otherwise the tail fake timeline up to the current time would grow only
        // when a child refreshes.
        removeScheduledTimelineUpdate();
        if (!haveDynamicTimeline())
            scheduleTimelineUpdate();
    }

    /**
     * Returns the id of a child period in the concatenated timeline, or null if the period isn't active.
     */
    @Override
    protected MediaSource.MediaPeriodId getMediaPeriodIdForChildMediaPeriodId(
            MediaSourceHolder mediaSourceHolder, MediaSource.MediaPeriodId mediaPeriodId) {
        // Only events from periods created through createPeriod are mapped; for any other period
        // null is returned, so its event is not forwarded.
        for (int i = 0; i < mediaSourceHolder.activeMediaPeriods.size(); i++)
            if (mediaSourceHolder.activeMediaPeriods.get(i).id.windowSequenceNumber == mediaPeriodId.windowSequenceNumber)
                return mediaPeriodId.copyWithPeriodUid(PauseLiveMediaSourceBase.getPeriodUid(mediaSourceHolder, mediaPeriodId.periodUid));
        return null;
    }

    /**
     * Returns the media time of the child {@link MediaSource} in the concatenated timeline.
     */
    @Override
    protected long getMediaTimeForChildMediaTime(MediaSourceHolder mediaSourceHolder, long mediaTimeMs) {
        return super.getMediaTimeForChildMediaTime(mediaSourceHolder, mediaTimeMs);
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        if (DEBUG)
            Log.i(TAG, "Create period with uid " + ConcatenatedTimeline.getUidString(id.periodUid));

        Object mediaSourceUid = ConcatenatedTimeline.getChildTimelineUidFromConcatenatedUid(id.periodUid);
        MediaSourceHolder mediaSource = mediaSourceByUid.get(mediaSourceUid);

        // A period may be requested for a child of the concatenated timeline that has no holder,
        // such as a gap or tail fake timeline or a holder already cleaned up; a holder is then
        // built from that child timeline.
        if (mediaSource == null) { // maybe after new timeline update
            // Every child of the concatenated timeline is a DeferredTimeline, since holders and
            // fake timelines both store one.
            DeferredTimeline deferredTimeline = (DeferredTimeline) populatedTimeline.getChildTimeline(mediaSourceUid);
            mediaSource = createMediaSourceHolder(mediaSourceUid, deferredTimeline);

            mediaSources.add(mediaSource);

            mediaSourceByUid.put(mediaSource.uid, mediaSource);
        }

        // Reusing a holder marked as removed keeps the next cleanup from releasing it.
        mediaSource.isRemoved = false;

        if (mediaSource.mediaSource == null) {
            populatedTimeline.getPeriodByUid(id.periodUid, period);
            populatedTimeline.getWindow(period.windowIndex, window);

            // Absolute start of the requested period, e.g. window start 1,000,000 ms plus a period
            // offset of 2,500 ms gives 1,002,500 ms.
            mediaSource.originalPeriodStartMs = window.windowStartTimeMs + period.getPositionInWindowMs();
            // The dummy default is recorded only while the concatenated timeline is still the
            // initial one built in prepareSourceInternal.
            mediaSource.defaultDummyPositionMs = populatedTimelineIsDummy ? window.getDefaultPositionMs() : C.TIME_UNSET;
            mediaSource.mediaSource = createMediaSource(mediaSource, mediaSource.originalPeriodStartMs, C.usToMs(startPositionUs));
        }

        MaskingMediaPeriod mediaPeriod = createMediaPeriod(mediaSource.mediaSource, id, allocator, startPositionUs);
        mediaSourceByMediaPeriod.put(mediaPeriod, mediaSource);
        mediaSource.activeMediaPeriods.add(mediaPeriod);

        // The first period triggers child preparation and gets its child period once the timeline
        // arrives; later periods get their child period immediately if the child is already
        // prepared.
        if (!mediaSource.hasStartedPreparing) {
            mediaSource.hasStartedPreparing = true;
            prepareChildSource(mediaSource, mediaSource.mediaSource);
        } else {
            if (mediaSource.isPrepared) {
                mediaPeriod.createPeriod(id.copyWithPeriodUid(PauseLiveMediaSourceBase.getChildPeriodUid(mediaSource, id.periodUid)));
            }
        }

        return mediaPeriod;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        if (DEBUG)
            Log.v(TAG, "release period with uid " + ConcatenatedTimeline.getUidString(((MaskingMediaPeriod)mediaPeriod).id.periodUid));

        // Releasing a period not created by this source fails here.
        MediaSourceHolder mediaSourceHolder = Assertions.checkNotNull(mediaSourceByMediaPeriod.remove(mediaPeriod));
        ((MaskingMediaPeriod)mediaPeriod).releasePeriod();
        mediaSourceHolder.activeMediaPeriods.remove(mediaPeriod);
        // The holder is only marked here; it is released at the next rebuild, and its interval is
        // then covered by a fake timeline.
        if (mediaSourceHolder.hasStartedPreparing && mediaSourceHolder.activeMediaPeriods.isEmpty()) {
            mediaSourceHolder.isRemoved = true;
        }
    }

    @Override
    public void releaseSourceInternal() {
        super.releaseSourceInternal();
        mediaSources.clear();
        mediaSourceByUid.clear();
        removeScheduledTimelineUpdate();
    }

    protected final long getCurrentTimeMs() {
        return clock.getCurrentTimeMs();
    }

    protected abstract MediaSourceHolder createMediaSourceHolder(Object singleMediaSourceId, DeferredTimeline singleMediaSourceTimeline);
    protected abstract MediaSource createMediaSource(MediaSourceHolder singleMediaSourceHolder, long originalStartTimeMs, long resetStartTimeMs);

    /**
     * Creates a {@link MaskingMediaPeriod} for inner usage.
     */
    protected MaskingMediaPeriod createMediaPeriod(MediaSource mediaSource, final MediaPeriodId id, Allocator allocator, long joiningStartPositionUs) {
        MaskingMediaPeriod mediaPeriod = new MaskingMediaPeriod(id, allocator, joiningStartPositionUs);
        mediaPeriod.setMediaSource(mediaSource);
        return mediaPeriod;
    }

    /**
     * Gets a child period uid from a concatenated one.
     */
    private static Object getChildPeriodUid(MediaSourceHolder mediaSourceHolder, Object concatenatedUid) {
        Object childUid = ConcatenatedTimeline.getChildPeriodUidFromConcatenatedUid(concatenatedUid);
        // A DUMMY_ID child uid maps back to the period uid of the holder's real timeline that it
        // replaced.
        return childUid.equals(DeferredTimeline.DUMMY_ID) ? mediaSourceHolder.timeline.replacedId : childUid;
    }

    /**
     * Gets a concatenated period uid from a child one.
     */
    private static Object getPeriodUid(MediaSourceHolder mediaSourceHolder, Object childUid) {
        if (mediaSourceHolder.timeline.replacedId.equals(childUid))
            childUid = DeferredTimeline.DUMMY_ID;
        return ConcatenatedTimeline.getConcatenatedUid(mediaSourceHolder.uid, childUid);
    }

    /**
     * Does an actual preparing work of this {@link PauseLiveMediaSourceBase} in case of first preparing or re-preparing of a child source.
     */
    private void updateMediaSourceInternal(MediaSourceHolder mediaSourceHolder, Timeline timeline, Object manifest) {
        // First, we update the internal state of the given mediaSourceHolder. Then, we signal a source
        // info refresh, which first merges all information of the media source holders in their current
        // order and newly calculates all derived information (like window and period indices) with that
        // information.

        DeferredTimeline oldTimeline = mediaSourceHolder.timeline;

        // The same child timeline delivered again changes nothing, so no rebuild or listener call
        // happens.
        if (oldTimeline.getTimeline() == timeline) // duplicate operation
            return;

        // The holder sits in a TreeSet ordered by its timeline's start time, so it has to leave
        // the set before its timeline is replaced and rejoin afterwards; changing it while inside
        // would leave it filed under a stale position, where later lookups and removals miss it.
        mediaSources.remove(mediaSourceHolder);

        if (mediaSourceHolder.isPrepared) { // re-preparing
            // Re-preparing keeps the replaced id, so the concatenated period uids given out
            // earlier stay valid.
            mediaSourceHolder.timeline = oldTimeline.cloneWithUpdatedTimeline(cloneWrappedTimeline(oldTimeline.getTimeline(), timeline));
        } else {
            if (timeline.isEmpty()) {
                // An empty timeline has no periods, so there is nothing to remap and DUMMY_ID is
                // passed as the replaced id.
                mediaSourceHolder.timeline = DeferredTimeline.createWithRealTimeline(wrapTimeline(timeline), DeferredTimeline.DUMMY_ID);
            } else {
                // On first preparation at most one period can be waiting for this child, namely
                // the one whose createPeriod call started the preparation.
                Assertions.checkState(mediaSourceHolder.activeMediaPeriods.size() <= 1);
                MaskingMediaPeriod deferredPeriod = mediaSourceHolder.activeMediaPeriods.isEmpty() ? null : mediaSourceHolder.activeMediaPeriods.get(0);

                timeline.getWindow(timeline.getFirstWindowIndex(false), window);
                long windowDefaultStartPositionUs = window.getDefaultPositionUs();

                long deferredPeriodPositionUs;
                if (deferredPeriod != null) {
                    onPeriodManifestAvailable(mediaSourceHolder, timeline, manifest);

                    deferredPeriodPositionUs = deferredPeriod.getPreparePositionUs();

                    // For a dynamic child, a request made at the dummy default position is not
                    // kept; the child's own default position is used instead.
                    if (!window.isDynamic || !shouldIgnoreDummyPreparePosition(mediaSourceHolder, deferredPeriodPositionUs)) {
                        long timelineStartMs = window.windowStartTimeMs != C.TIME_UNSET ? window.windowStartTimeMs : getTimelineStartMs(mediaSourceHolder);

                        // estimating first MediaPeriod position from the start of its MediaSource in its timeline
                        deferredPeriodPositionUs += C.msToUs(mediaSourceHolder.originalPeriodStartMs) - C.msToUs(timelineStartMs);

                        // With the default hook this clamp never applies; subclasses may return
                        // false to keep playback from starting past the child's default position.
                        if (!isPastDefaultPositionAllowed(window.isDynamic, mediaSourceHolder) && windowDefaultStartPositionUs < deferredPeriodPositionUs)
                            deferredPeriodPositionUs = windowDefaultStartPositionUs;
                    } else {
                        deferredPeriodPositionUs = windowDefaultStartPositionUs;
                    }
                } else {
                    deferredPeriodPositionUs = windowDefaultStartPositionUs;
                }

                // Turns the window position into the period that contains it and the offset within
                // that period.
                Pair<Object, Long> startPeriodPositionUs = timeline.getPeriodPosition(window, period, 0, deferredPeriodPositionUs);
                Object startPeriodUid = startPeriodPositionUs.first;
                long startPeriodPositionUsValue = startPeriodPositionUs.second;

                // The real start period becomes the replaced id, so it is exposed as DUMMY_ID, the
                // same child uid the pending period was created with against the fake timeline.
                mediaSourceHolder.timeline = DeferredTimeline.createWithRealTimeline(wrapTimeline(timeline, mediaSourceHolder, deferredPeriodPositionUs), startPeriodUid);

                if (deferredPeriod != null) {
                    // The position is overridden before the child period is created, so the child
                    // period starts at the converted position instead of the one asked for against
                    // the fake timeline.
                    deferredPeriod.overridePreparePositionUs(startPeriodPositionUsValue);
                    deferredPeriod.createPeriod(deferredPeriod.id.copyWithPeriodUid(PauseLiveMediaSourceBase.getChildPeriodUid(mediaSourceHolder, deferredPeriod.id.periodUid)));
                }
            }
        }

        mediaSources.add(mediaSourceHolder);

        mediaSourceHolder.manifest = manifest;
        mediaSourceHolder.isPrepared = true;

        // From now on, holders created in createPeriod no longer record a dummy default position.
        populatedTimelineIsDummy = false;
        notifyListener();
    }

    /**
     * Cleanups removed sources.
     */
    private void cleanUpSources() {
        Iterator<MediaSourceHolder> iterator = mediaSources.iterator();
        while (iterator.hasNext()) {
            MediaSourceHolder mediaSourceHolder = iterator.next();
            if (mediaSourceHolder.isRemoved) {
                if (DEBUG)
                    Log.i(TAG, "remove media source with uid: " + mediaSourceHolder.uid);

                releaseChildSource(mediaSourceHolder);
                mediaSourceByUid.remove(mediaSourceHolder.uid);
                iterator.remove();
            }
        }
    }

    /**
     * Creates a new pause-live-composite-based timeline and notify listeners through {@link #refreshSourceInfo}.
     *
     * @param currentTimeMs a current time since the epoch in milliseconds
     */
    private void notifyListener(long currentTimeMs) {
        // Removed holders are dropped before the timeline is rebuilt, so their intervals come back
        // as fake gaps.
        cleanUpSources();

        // With no holders left, no further periodic rebuild is scheduled.
        if (mediaSources.isEmpty()) {
            removeScheduledTimelineUpdate();
        }

        Pair<ConcatenatedTimeline, ConcatenatedManifest> result = createPauseLiveTimelineWithHolders(mediaSources, currentTimeMs);
        populatedTimeline = result.first;

        if (DEBUG) {
            Log.v(TAG, "timeline { periods {");
            for (int i = 0; i < populatedTimeline.getPeriodCount(); i++) {
                populatedTimeline.getPeriod(i, period, true);
                Log.v(TAG, "\t" + ConcatenatedTimeline.getUidString(period.uid) + " id: " + period.id + ", pos: " + period.getPositionInWindowMs() + ", dur: " + period.getDurationMs());
            }
            Log.v(TAG, "}");
            Log.v(TAG, "windows {");
            for (int i = 0; i < populatedTimeline.getWindowCount(); i++) {
                populatedTimeline.getWindow(i, window);
                Log.v(TAG, "\t[" + i + "] pos: " + window.windowStartTimeMs+ ", dur: " + window.getDurationMs() + ", def: " + window.getDefaultPositionMs() + ", dyn: " + window.isDynamic);
            }
            Log.v(TAG, "} }");
        }
        populatedManifest = result.second;
        refreshSourceInfo(populatedTimeline);
    }

    private void notifyListener() {
        notifyListener(getCurrentTimeMs());
    }

    private void scheduleTimelineUpdate() {
        // Rebuilds every 5 seconds and re-posts itself while any holder remains.
        timelineUpdateHandler.postDelayed(() -> {
            notifyListener();
            if (!mediaSources.isEmpty())
                scheduleTimelineUpdate();
        }, TIMELINE_UPDATE_INTERVAL_MS);
    }

    private void removeScheduledTimelineUpdate() {
        // A null token removes every callback and message posted to this handler.
        timelineUpdateHandler.removeCallbacksAndMessages(null);
    }

    private boolean haveDynamicTimeline() {
        for (MediaSourceHolder mediaSourceHolder : mediaSources)
            for (int i = 0; i < mediaSourceHolder.timeline.getWindowCount(); ++i)
                if (mediaSourceHolder.timeline.getWindow(i, window).isDynamic)
                    return true;
        return false;
    }

    /**
     * Returns {@code true} if the prepare position of a deferred period may lie past the default position of the child timeline's window.
     */
    protected boolean isPastDefaultPositionAllowed(boolean isTimelineDynamic, MediaSourceHolder mediaSourceHolder) {
        return true;
    }

    /**
     * Called when the first timeline and manifest of a child source with a pending period become available.
     */
    protected void onPeriodManifestAvailable(MediaSourceHolder mediaSourceHolder, Timeline timeline, Object manifest) {}

    /**
     * Returns the start time of a {@link MediaSource}'s timeline, used when the window start time is unset.
     */
    protected long getTimelineStartMs(MediaSourceHolder timelineHolder) {
        return C.TIME_UNSET;
    }

    /**
     * Returns {@code true} if the prepare position is within 10 seconds of the default position of the dummy timeline.
     */
    private boolean shouldIgnoreDummyPreparePosition(MediaSourceHolder mediaSourceHolder, long updatedPreparePositionUs) {
        // Compares in milliseconds, so a prepare position of 3,595,000,000 us against a dummy
        // default of 3,600,000 ms differs by 5,000 ms and is ignored.
        return mediaSourceHolder.defaultDummyPositionMs != C.TIME_UNSET && Math.abs(mediaSourceHolder.defaultDummyPositionMs - C.usToMs(updatedPreparePositionUs)) < 10000;
    }

    /**
     * Allows wrapping a new timeline before it is stored in a {@link MediaSourceHolder}.
     */
    protected Timeline wrapTimeline(Timeline newTimeline, MediaSourceHolder temp, long defaultPositionUs) {
        return newTimeline;
    }

    private Timeline wrapTimeline(Timeline newTimeline) {
        return wrapTimeline(newTimeline, null, C.TIME_UNSET);
    }

    /**
     * Replaces the timeline of a {@link MediaSourceHolder} when the timeline is re-prepared.
     */
    protected Timeline cloneWrappedTimeline(Timeline oldTimeline, Timeline newTimeline) {
        return newTimeline;
    }

    /**
     * Creates a fake timeline matching a given time interval.
     *
     * @param startTimeUs a start time (inclusive) of the timeline
     * @param endTimeUs an end time (exclusive) of the timeline
     * @param isDynamic whether the default position is placed near the end of the timeline
     * @param period a period instance to be reused
     * @return a constructed fake timeline
     */
    private DeferredTimeline createFakeTimeline(long startTimeUs, long endTimeUs, boolean isDynamic, Timeline.Period period) {
        long durationUs = endTimeUs - startTimeUs;
        // Default position 30,000 us before the end, never below zero, e.g. a duration of
        // 10,000,000 us gives 9,970,000 us.
        long defaultPositionUs = isDynamic ? Math.max(0, durationUs - 30000L) : 0;
        FakeTimeline newTimeline = new FakeTimeline(startTimeUs, durationUs, defaultPositionUs);
        // The uid of the fake timeline's first period becomes the replaced id, so that period is
        // exposed as DUMMY_ID.
        Object uid = newTimeline.getPeriod(0, period, true).uid;
        return DeferredTimeline.createWithRealTimeline(wrapTimeline(newTimeline), uid);
    }

    @Override
    protected int getWindowIndexForChildWindowIndex(MediaSourceHolder mediaSourceHolder, int windowIndex) {
        // Window indices of a child are passed through unchanged.
        return windowIndex;
    }

    /**
     * Constructs a {@link ConcatenatedTimeline} and an associated manifest from {@link MediaSourceHolder}s.
     */
    private Pair<ConcatenatedTimeline, ConcatenatedManifest> createPauseLiveTimelineWithHolders(Collection<MediaSourceHolder> mediaSources, long currentTimeMs) {
        TimelineBuilder concatenatedTimelineBuilder = new TimelineBuilder(C.msToUs(currentTimeMs));

        for (MediaSourceHolder mediaSourceHolder : mediaSources)
            concatenatedTimelineBuilder.addTimeline(mediaSourceHolder.timeline, mediaSourceHolder.uid, mediaSourceHolder.manifest);

        return concatenatedTimelineBuilder.build();
    }

}
