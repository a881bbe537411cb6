/*
 * Wraps a media format so a listener set can deliver it to each AnalyticsListener; the mode given
 * at construction picks which of two listener callbacks receives the format.
 */
package app.analytics.events;

import androidx.media3.common.Format;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class FormatEvent implements ListenerSet.Event {
    public final int mode;
    public final Format format;

    public FormatEvent(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation, int i) {
        this.mode = i;
        this.format = format;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // Mode 0 calls k; every other mode, not only 1, falls through to j with the same format.
        switch (this.mode) {
            case 0:
                ((AnalyticsListener) obj).k(this.format);
                return;
            default:
                ((AnalyticsListener) obj).j(this.format);
                return;
        }
    }
}
