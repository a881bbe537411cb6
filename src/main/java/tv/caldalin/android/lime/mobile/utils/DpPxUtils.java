package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the screen.
 */
public final class DpPxUtils {

    private DpPxUtils() {
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
