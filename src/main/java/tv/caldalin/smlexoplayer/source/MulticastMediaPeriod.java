/*
 * Wraps a progressive MediaPeriod from ProgressiveMediaPeriods.create and forwards every
 * MediaPeriod call to it, so loading, track selection, seeking and buffering behave as for a
 * progressive stream. It adds three things: an extractor factory that hands out the one given
 * extractor, a source-info callback that drops the seekable flag and passes duration and liveness
 * to Listener, and a prepare callback that reports this wrapper instead of the inner period.
 * release frees the inner period through ProgressiveMediaPeriods.release.
 */
package tv.caldalin.smlexoplayer.source;

import android.net.Uri;

import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaPeriods;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import java.io.IOException;

import tv.caldalin.smlexoplayer.util.Clock;

/**
 * Reads a multicast transport stream with one extractor, as one endless progressive stream. Each
 * time the stream's duration and liveness become known, the listener is told. The clock is the
 * source's; the stream's own timestamps place its samples.
 */
final class MulticastMediaPeriod implements MediaPeriod {

    /**
     * Listener receives the inner period's duration and liveness each time they are refreshed. The
     * seekable flag is not passed on.
     */
    interface Listener {
        void onSourceInfoRefreshed(long durationUs, boolean isLive);
    }

    /**
     * This is the progressive period that does the real work; every MediaPeriod method here
     * delegates to it.
     */
    private final MediaPeriod period;

    MulticastMediaPeriod(Uri uri, DataSource dataSource, Extractor extractor,
                         LoadErrorHandlingPolicy loadErrorHandlingPolicy,
                         MediaSourceEventListener.EventDispatcher eventDispatcher, Listener listener,
                         Allocator allocator, int continueLoadingCheckIntervalBytes, Clock clock) {
        // The factory builds a new array on each call, but each array holds the same extractor
        // instance. The inner period therefore keeps parsing with the extractor it was given, and
        // does not sniff among several.
        period = ProgressiveMediaPeriods.create(uri, dataSource, () -> new Extractor[] {extractor},
                loadErrorHandlingPolicy, eventDispatcher,
                (durationUs, isSeekable, isLive) -> listener.onSourceInfoRefreshed(durationUs, isLive),
                allocator, continueLoadingCheckIntervalBytes);
    }

    /**
     * Release goes through the ProgressiveMediaPeriods helper rather than a MediaPeriod method,
     * because the MediaPeriod interface has no release of its own.
     */
    void release() {
        ProgressiveMediaPeriods.release(period);
    }

    @Override
    public void prepare(Callback callback, long positionUs) {
        // The inner period would report itself to its callback. The wrapper swaps in this object,
        // so the caller's callback gets back the same period it called prepare on.
        period.prepare(new Callback() {
            @Override
            public void onPrepared(MediaPeriod mediaPeriod) {
                callback.onPrepared(MulticastMediaPeriod.this);
            }

            @Override
            public void onContinueLoadingRequested(MediaPeriod source) {
                callback.onContinueLoadingRequested(MulticastMediaPeriod.this);
            }
        }, positionUs);
    }

    @Override
    public void maybeThrowPrepareError() throws IOException {
        period.maybeThrowPrepareError();
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return period.getTrackGroups();
    }

    /**
     * The result is the inner period's chosen position, which the caller must use in place of the
     * requested positionUs.
     */
    @Override
    public long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags,
                             SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        return period.selectTracks(selections, mayRetainStreamFlags, streams, streamResetFlags, positionUs);
    }

    @Override
    public void discardBuffer(long positionUs, boolean toKeyframe) {
        period.discardBuffer(positionUs, toKeyframe);
    }

    @Override
    public long readDiscontinuity() {
        return period.readDiscontinuity();
    }

    /**
     * Seeking is left to the inner period, which returns the position it actually seeked to.
     */
    @Override
    public long seekToUs(long positionUs) {
        return period.seekToUs(positionUs);
    }

    @Override
    public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        return period.getAdjustedSeekPositionUs(positionUs, seekParameters);
    }

    @Override
    public long getBufferedPositionUs() {
        return period.getBufferedPositionUs();
    }

    @Override
    public long getNextLoadPositionUs() {
        return period.getNextLoadPositionUs();
    }

    /**
     * This returns whether the inner period started a load. The caller keeps asking through
     * onContinueLoadingRequested, which is routed by the prepare wrapper.
     */
    @Override
    public boolean continueLoading(long positionUs) {
        return period.continueLoading(positionUs);
    }

    @Override
    public boolean isLoading() {
        return period.isLoading();
    }

    @Override
    public void reevaluateBuffer(long positionUs) {
        period.reevaluateBuffer(positionUs);
    }
}
