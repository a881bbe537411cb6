/*
 * Media source for one URI whose timeline is minimal: live, dynamic, not seekable, with unset
 * durations and a default start position taken from the clock. That timeline is built again on
 * prepare and on every onSourceInfoRefreshed call. Each created period gets a fresh DataSource,
 * attached to the transfer listener when one is set, plus a new TS extractor. The Factory gathers
 * settings and freezes them at its first createMediaSource call.
 */
package tv.caldalin.smlexoplayer.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ts.ExtendedTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.io.IOException;
import java.util.Collections;

import tv.caldalin.smlexoplayer.util.Clock;

public final class MulticastMediaSource extends BaseMediaSource
		implements MulticastMediaPeriod.Listener {

	/**
	 * Every setter runs Assertions.checkState, so calling one after createMediaSource throws
	 * IllegalStateException. Further createMediaSource calls still work with the same settings.
	 */
	public static final class Factory {

		private final DataSource.Factory dataSourceFactory;

		private LoadErrorHandlingPolicy loadErrorHandlingPolicy;
		private int continueLoadingCheckIntervalBytes;
		private Object tag;
		private Clock clock;

		private boolean extractClosedCaptions;
		/**
		 * Set by createMediaSource and never reset, which locks the setters.
		 */
		private boolean isCreateCalled;

		public Factory(DataSource.Factory dataSourceFactory) {
			this.dataSourceFactory = dataSourceFactory;
			loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
			continueLoadingCheckIntervalBytes = DEFAULT_LOADING_CHECK_INTERVAL_BYTES;
			extractClosedCaptions = true;
		}

		public Factory setTag(Object tag) {
			Assertions.checkState(!isCreateCalled);
			this.tag = tag;
			return this;
		}

		public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
			Assertions.checkState(!isCreateCalled);
			this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
			return this;
		}

		public Factory setContinueLoadingCheckIntervalBytes(int continueLoadingCheckIntervalBytes) {
			Assertions.checkState(!isCreateCalled);
			this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
			return this;
		}

		public Factory setClock(Clock clock) {
			Assertions.checkState(!isCreateCalled);
			this.clock = clock;
			return this;
		}

		private Factory setExtractClosedCaptions(boolean extractClosedCaptions) {
			Assertions.checkState(!isCreateCalled);
			this.extractClosedCaptions = extractClosedCaptions;
			return this;
		}
		/**
		 * A null clock falls back to Clock.DEFAULT here, not when the Factory is built.
		 */
		public MulticastMediaSource createMediaSource(Uri uri) {
			isCreateCalled = true;
			return new MulticastMediaSource(uri, dataSourceFactory, loadErrorHandlingPolicy,
					continueLoadingCheckIntervalBytes,
					tag, clock != null ? clock : Clock.DEFAULT, extractClosedCaptions);
		}
		public int[] getSupportedTypes() {
			return new int[] { C.TYPE_OTHER };
		}
	}

	/**
	 * The default number of bytes loaded between checks whether loading should continue.
	 */
	public static final int DEFAULT_LOADING_CHECK_INTERVAL_BYTES = 10 * 1024 * 1024;

	private final Uri uri;
	private final DataSource.Factory dataSourceFactory;
	private final int continueLoadingCheckIntervalBytes;
	private final Clock clock;
	private final Object tag;
	private final boolean extractClosedCaptions;

	/**
	 * Null until prepareSourceInternal runs, so periods created before that get no transfer
	 * listener.
	 */
	private TransferListener transferListener;

	private final LoadErrorHandlingPolicy loadableLoadErrorHandlingPolicy;

	private MulticastMediaSource(Uri uri,
								 DataSource.Factory dataSourceFactory,
								 LoadErrorHandlingPolicy loadableLoadErrorHandlingPolicy,
								 int continueLoadingCheckIntervalBytes, Object tag,
								 Clock clock, boolean extractClosedCaptions) {
		this.uri = uri;
		this.dataSourceFactory = dataSourceFactory;
		this.loadableLoadErrorHandlingPolicy = loadableLoadErrorHandlingPolicy;
		this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
		this.tag = tag;
		this.clock = clock;
		this.extractClosedCaptions = extractClosedCaptions;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public MediaItem getMediaItem() {
		return new MediaItem.Builder().setUri(uri).setTag(tag).build();
	}

	/**
	 * Window and period durations are C.TIME_UNSET and the window start time is 0. The default
	 * start position is the clock's current time minus 1500 ms, converted to microseconds.
	 */
	@Override
	public void prepareSourceInternal(TransferListener mediaTransferListener) {
		this.transferListener = mediaTransferListener;

		Timeline timeline = new SinglePeriodTimeline(0, 0, C.TIME_UNSET, C.TIME_UNSET, C.TIME_UNSET,
				0, C.msToUs(clock.getCurrentTimeMs() - 1500),
				false, true, true, null, tag);
		refreshSourceInfo(timeline);
	}

	/**
	 * The timeline is built without loading anything, and this method reports no error.
	 */
	@Override
	public void maybeThrowSourceInfoRefreshError() throws IOException {

	}

	/**
	 * startPositionUs is not passed on to the period. This source is handed to the period as its
	 * listener.
	 */
	@Override
	public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
		DataSource dataSource = dataSourceFactory.createDataSource();
		if (transferListener != null) {
			dataSource.addTransferListener(transferListener);
		}

		return new MulticastMediaPeriod(uri,
				dataSource,
				createExtractor(),
				loadableLoadErrorHandlingPolicy,
				createEventDispatcher(id),
				this,
				allocator,
				continueLoadingCheckIntervalBytes,
				clock
		);
	}

	/**
	 * Periods handed back here are the ones built by createPeriod, so the cast to
	 * MulticastMediaPeriod holds.
	 */
	@Override
	public void releasePeriod(MediaPeriod mediaPeriod) {
		((MulticastMediaPeriod) mediaPeriod).release();
	}

	@Override
	public void releaseSourceInternal() {

	}

	/**
	 * durationUs and isLive are not used. Each call rebuilds the same timeline shape with a
	 * default start position read from the clock at that moment, so the position moves forward
	 * with time.
	 */
	@Override
	public void onSourceInfoRefreshed( long durationUs, boolean isLive) {
		Timeline timeline = new SinglePeriodTimeline(0, 0, C.TIME_UNSET, C.TIME_UNSET, C.TIME_UNSET,
				0, C.msToUs(clock.getCurrentTimeMs() - 1500),
				false, true, true, null, tag);
		refreshSourceInfo(timeline);
	}

	/**
	 * The flag value depends only on extractClosedCaptions, and the payload reader factory gets an
	 * empty list. A new TimestampAdjuster is made for each extractor, so periods do not share one.
	 */
	private Extractor createExtractor() {
		int flags = extractClosedCaptions ? 1 : 33;
		ExtendedTsPayloadReaderFactory factory =
				new ExtendedTsPayloadReaderFactory(flags,
						Collections.emptyList());

		return new TsExtractor(1,
				new TimestampAdjuster(0),
				factory);
	}
}
