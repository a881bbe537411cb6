/*
 * Builds a one-period timeline marked seekable, dynamic and live, whose window and period are both
 * durationUs long and start together. The window start time is converted from microseconds to
 * milliseconds, and no manifest or tag is attached.
 */
package tv.caldalin.smlexoplayer.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.ForwardingTimeline;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;

public final class FakeTimeline extends ForwardingTimeline {

	public FakeTimeline(long windowStartTimeUs, long durationUs,
						long defaultStartPositionUs)
	{
		super(new SinglePeriodTimeline(/*presentationStartTimeMs*/0,
				C.usToMs(windowStartTimeUs), /*elapsedRealtimeEpochOffsetMs*/C.TIME_UNSET, /*periodDurationUs*/durationUs,
				/*windowDurationUs*/durationUs, /*windowPositionInPeriodUs*/0,
				defaultStartPositionUs, /*isSeekable*/true,
				/*isDynamic*/true, /*isLive*/true, /*manifest*/null, /*tag*/null));
	}
}
