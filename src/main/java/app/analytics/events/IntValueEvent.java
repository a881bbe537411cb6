/*
 * Carries one int from a position-related event and hands it to each AnalyticsListener through f
 * when the listener set replays the event.
 */
package app.analytics.events;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class IntValueEvent implements ListenerSet.Event {
    public final int index;

    public IntValueEvent(AnalyticsListener.EventTime eventTime, int i, Player.PositionInfo positionInfo, Player.PositionInfo positionInfo2) {
        this.index = i;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        AnalyticsListener analyticsListener = (AnalyticsListener) obj;
        int i = this.index;
        // The getClass call acts as a null check, so a null listener throws before f is reached.
        analyticsListener.getClass();
        analyticsListener.f(i);
    }
}
