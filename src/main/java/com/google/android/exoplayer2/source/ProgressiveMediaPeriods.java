/*
 * Builds and releases ExoPlayer progressive media periods from within ExoPlayer's source package,
 * so code elsewhere can reach them through a plain MediaPeriod. create wraps the given extractors
 * factory, turns DRM off and forwards the period's source info updates to a Listener. release is
 * meant for periods that create returned.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

/**
 * Opens ExoPlayer's package-private ProgressiveMediaPeriod to the multicast source
 * (tv.caldalin.smlexoplayer.source.MulticastMediaPeriod), which reads a live stream through it.
 */
public final class ProgressiveMediaPeriods {

    /**
     * Receives the duration in microseconds, seekability and liveness each time the period
     * refreshes its source info.
     */
    public interface Listener {
        void onSourceInfoRefreshed(long durationUs, boolean isSeekable, boolean isLive);
    }

    private ProgressiveMediaPeriods() {
    }

    public static MediaPeriod create(Uri uri, DataSource dataSource, ExtractorsFactory extractorsFactory,
                                     LoadErrorHandlingPolicy loadErrorHandlingPolicy,
                                     MediaSourceEventListener.EventDispatcher eventDispatcher,
                                     Listener listener, Allocator allocator,
                                     int continueLoadingCheckIntervalBytes) {
        // Streams are read without DRM, and the method reference adapts Listener to the period's
        // own listener type.
        return new ProgressiveMediaPeriod(uri, dataSource, new BundledExtractorsAdapter(extractorsFactory),
                DrmSessionManager.DRM_UNSUPPORTED, new DrmSessionEventListener.EventDispatcher(),
                loadErrorHandlingPolicy, eventDispatcher, listener::onSourceInfoRefreshed, allocator,
                null, continueLoadingCheckIntervalBytes);
    }

    /**
     * Any MediaPeriod not made by create fails this cast with ClassCastException.
     */
    public static void release(MediaPeriod mediaPeriod) {
        ((ProgressiveMediaPeriod) mediaPeriod).release();
    }
}
