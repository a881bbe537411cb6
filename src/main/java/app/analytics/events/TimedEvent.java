/*
 * Snapshots an event time, a window index and two positions at construction and replays them
 * unchanged to each AnalyticsListener's q method when the listener set dispatches the event.
 */
package app.analytics.events;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class TimedEvent implements ListenerSet.Event {
    public final AnalyticsListener.EventTime eventTime;
    public final int windowIndex;
    /**
     * Both positions are stored exactly as passed; no unit conversion or range check happens here.
     */
    public final long positionMs;
    public final long contentPositionMs;

    public TimedEvent(AnalyticsListener.EventTime eventTime, int windowIndex, long positionMs, long contentPositionMs) {
        this.eventTime = eventTime;
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        this.contentPositionMs = contentPositionMs;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsListener analyticsListener = (AnalyticsListener) obj;
        analyticsListener.q(this.eventTime, this.windowIndex, this.positionMs, this.contentPositionMs);
    }
}
