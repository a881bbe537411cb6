package tv.caldalin.android.lime.mobile.managers;

import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * Measures how long user actions take, such as a tap on a channel until its picture shows: an
 * event is started with the time of the action and finished when the result is there.
 */
public class TimeMetricsManager {

    public enum Event {
        CLICK_ON_ITEM
    }

    public final String tagControlPlayerData = "ControlPlayerData";

    private final Map<Event, Long> mStarted = new EnumMap<>(Event.class);

    public void startEvent(Event event, String tag, String message) {
        long now = System.currentTimeMillis();
        mStarted.put(event, now);
        Log.d(tag, message + now);
    }

    /**
     * Finishes a started event at the given time (ms since the epoch, or now when null or 0).
     *
     * @return true when the event had been started, so its time was measured
     */
    public boolean finishEvent(Event event, String tag, String message, boolean success, Long finishTime) {
        Long start = mStarted.remove(event);
        if (start == null) {
            return false;
        }
        long end = finishTime != null && finishTime > 0 ? finishTime : System.currentTimeMillis();
        Log.d(tag, message + (end - start) + " ms" + (success ? "" : " (failed)"));
        return true;
    }
}
