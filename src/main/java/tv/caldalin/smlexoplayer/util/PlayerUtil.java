package tv.caldalin.smlexoplayer.util;

import com.google.android.exoplayer2.Timeline;

/**
 * Player utils.
 */
public final class PlayerUtil {
    public static boolean isLive(Timeline timeline, Timeline.Window window) {
        for (int i = 0; i < timeline.getWindowCount(); i++) {
            // The passed window is reused as scratch and is left holding the last window read. An
            // empty timeline gives false, and so does the placeholder shown while preparing.
            timeline.getWindow(i, window);
            if (window.isDynamic && !window.isPlaceholder) { // ex. hls event channel with dvr
                return true;
            }
        }
        return false;
    }
}
