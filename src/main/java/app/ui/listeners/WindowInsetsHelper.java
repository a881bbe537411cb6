/*
 * Reports whether the inset types selected by mask 7 are visible in the given insets.
 */
package app.ui.listeners;

import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static boolean isSystemBarsVisible(WindowInsets windowInsets) {
        return windowInsets.isVisible(7);
    }
}
