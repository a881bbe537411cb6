package tv.caldalin.smlexoplayer;

import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

import tv.caldalin.smlexoplayer.util.Clock;
import tv.caldalin.smlexoplayer.util.PlayerUtil;

/**
 * Converts between the player's (window index, position in window) and the positions callers
 * see. An absolute position is the window's start time plus the position in it (the position
 * alone when the window has no start time). A relative position is, for a live timeline, the
 * offset from the clock's current time (negative in the past), and otherwise the offset from the
 * start of the first window.
 */
final class PositionAdapter {

    private final Timeline.Window window = new Timeline.Window();
    private Clock clock = Clock.DEFAULT;

    void updateClock(Clock clock) {
        this.clock = clock;
    }

    long reportPositionAbsolute(Timeline timeline, int windowIndex, long positionMs) {
        if (timeline == null || timeline.isEmpty() || positionMs == C.TIME_UNSET) {
            return positionMs;
        }
        return getWindowStartMs(timeline, windowIndex) + positionMs;
    }

    long reportPosition(Timeline timeline, int windowIndex, long positionMs) {
        return convertAbsolutePositionToRelative(timeline, reportPositionAbsolute(timeline, windowIndex, positionMs));
    }

    long convertAbsolutePositionToRelative(Timeline timeline, long absolutePositionMs) {
        if (timeline == null || timeline.isEmpty() || absolutePositionMs == C.TIME_UNSET) {
            return absolutePositionMs;
        }
        return absolutePositionMs - getRelativeOriginMs(timeline);
    }

    long reportMediaStartTimeAbsolute(Timeline timeline) {
        return timeline == null || timeline.isEmpty() ? C.TIME_UNSET : getWindowStartMs(timeline, 0);
    }

    long reportMediaStartTime(Timeline timeline) {
        return convertAbsolutePositionToRelative(timeline, reportMediaStartTimeAbsolute(timeline));
    }

    /** The sum of all window durations, C.TIME_UNSET when one of them is unknown. */
    long reportDuration(Timeline timeline) {
        if (timeline == null || timeline.isEmpty()) {
            return C.TIME_UNSET;
        }
        long durationMs = 0;
        for (int i = 0; i < timeline.getWindowCount(); i++) {
            long windowDurationMs = timeline.getWindow(i, window).getDurationMs();
            if (windowDurationMs == C.TIME_UNSET) {
                return C.TIME_UNSET;
            }
            durationMs += windowDurationMs;
        }
        return durationMs;
    }

    Pair<Integer, Long> requestPosition(Timeline timeline, long positionMs) {
        if (timeline == null || timeline.isEmpty()) {
            return Pair.create(0, positionMs);
        }
        return requestPositionAbsolute(timeline, positionMs + getRelativeOriginMs(timeline));
    }

    /**
     * Finds the window holding the position. A position before the first window goes to its
     * start, and one past the last window to that window's default position (C.TIME_UNSET).
     */
    Pair<Integer, Long> requestPositionAbsolute(Timeline timeline, long absolutePositionMs) {
        if (timeline == null || timeline.isEmpty()) {
            return Pair.create(0, absolutePositionMs);
        }
        int lastIndex = timeline.getWindowCount() - 1;
        for (int i = 0; i <= lastIndex; i++) {
            long startMs = getWindowStartMs(timeline, i);
            long durationMs = timeline.getWindow(i, window).getDurationMs();
            if (absolutePositionMs < startMs) {
                return Pair.create(i, 0L);
            }
            if (durationMs == C.TIME_UNSET || absolutePositionMs < startMs + durationMs) {
                return Pair.create(i, absolutePositionMs - startMs);
            }
        }
        return Pair.create(lastIndex, C.TIME_UNSET);
    }

    private long getRelativeOriginMs(Timeline timeline) {
        return PlayerUtil.isLive(timeline, window) ? clock.getCurrentTimeMs() : getWindowStartMs(timeline, 0);
    }

    private long getWindowStartMs(Timeline timeline, int windowIndex) {
        long startMs = timeline.getWindow(windowIndex, window).windowStartTimeMs;
        return startMs != C.TIME_UNSET ? startMs : 0;
    }
}
