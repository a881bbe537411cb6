/*
 * Turns SCTE-35 binary event streams in DASH manifests into AdItems whenever the player reports a
 * timeline with a new manifest, including each child of a ConcatenatedManifest. Each event's start
 * is moved into window time by adding the offset of its period within the window. That offset is
 * read from the reported timeline through one reused window holder and one reused period holder.
 * Listeners are notified once per rebuild.
 */
package tv.caldalin.smlexoplayer.ads;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.EventStream;
import com.google.android.exoplayer2.source.dash.manifest.Period;

import java.util.List;

import tv.caldalin.smlexoplayer.source.ConcatenatedManifest;

public final class ManifestAdsProvider extends AdsProvider {

	private static final String SCHEME_SCTE35_BIN = "urn:scte:scte35:2013:bin";

	private Timeline timeline;
	private Object lastManifest;

	private final Timeline.Window window;
	private final Timeline.Period period;

	public ManifestAdsProvider(Listener listener) {
		super(listener);
		window = new Timeline.Window();
		period = new Timeline.Period();
	}

	@Override
	public void applyChangedTimeline(Timeline timeline, Object manifest) {
		// An equal manifest means its ads are already built, so even the new timeline is not
		// stored.
		if ((lastManifest != null) && lastManifest.equals(manifest)) {
			return;
		}

		// Items are cleared before the timeline is replaced, so the list comes from the new
		// manifest alone. A null manifest leaves it empty but still notifies.
		clear();

		this.timeline = timeline;

		if (manifest != null) {
			if (manifest instanceof ConcatenatedManifest) {
				processConcatenatedManifest((ConcatenatedManifest) manifest);
			} else {
				processSingleManifest(manifest, 0);
			}
		}

		lastManifest = manifest;

		notifyAdsChanged(0);
	}

	private void processConcatenatedManifest(ConcatenatedManifest concatenatedManifest) {
		for (int i = 0, manifestsCount = concatenatedManifest.getManifestCount(); i < manifestsCount; i++) {
			processSingleManifest(concatenatedManifest.getManifest(i), concatenatedManifest.getFirstWindowIndex(i));
		}
	}

	/**
	 * Manifests of any other type add no items.
	 */
	private void processSingleManifest(Object manifest, int firstWindowIndex) {
		if (manifest instanceof DashManifest) {
			processDashManifest((DashManifest) manifest, firstWindowIndex);
		}
	}

	private void processDashManifest(DashManifest dashManifest, int fistWindowIndex) {
		for (int i = 0, periodCount = dashManifest.getPeriodCount(); i < periodCount; i++) {
			Period period = dashManifest.getPeriod(i);

			EventStream eventStream = chooseEventStream(period.eventStreams);
			if (eventStream == null) {
				continue;
			}

			// The window looked up is the one at fistWindowIndex. The period is found by adding i
			// to that window's first period index.
			timeline.getWindow(fistWindowIndex, window);
			timeline.getPeriod(window.firstPeriodIndex + i, this.period);

			for (int j = 0; j < eventStream.events.length; j++) {
				AdItem adItem = createAdItem(eventStream.presentationTimesUs[j], eventStream.events[j],
						fistWindowIndex, this.period.getPositionInWindowMs(), window.getDurationMs());
				if (adItem != null) {
					addItem(adItem);
				}
			}
		}
	}

	/**
	 * Only the first stream with the SCTE-35 binary scheme is used. Null means the period
	 * contributes no ads.
	 */
	private EventStream chooseEventStream(List<EventStream> eventStreams) {
		for (EventStream eventStream : eventStreams) {
			if (SCHEME_SCTE35_BIN.equals(eventStream.schemeIdUri)) {
				return eventStream;
			}
		}

		return null;
	}

	private AdItem createAdItem(long timeUs, EventMessage eventMessage, int windowIndex,
								long periodPositionMs, long windowDurationMs) {
		// Example: an event at 12,000,000 µs in a period whose position in the window is -3,000 ms
		// starts at 12,000 - 3,000 = 9,000 ms of the window.
		long timeMs = C.usToMs(timeUs);
		long startPositionMs = timeMs + periodPositionMs;
		return new AdItem(startPositionMs, eventMessage.durationMs, windowIndex);
	}
}
