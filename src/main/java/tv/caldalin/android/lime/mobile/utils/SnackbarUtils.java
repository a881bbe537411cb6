/*
 * Holds one root view in a static field; the show methods do nothing until initLayout has set it,
 * then use whichever view was set last.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Snackbars shown on the root view of the current screen, set with initLayout.
 */
public final class SnackbarUtils {

    private static View sRoot;

    private SnackbarUtils() {
    }

    public static void initLayout(View root) {
        sRoot = root;
    }

    public static void showShort(int resId) {
        if (sRoot != null) {
            Snackbar.make(sRoot, resId, Snackbar.LENGTH_SHORT).show();
        }
    }

    public static void showAction(int resId, int actionResId, View.OnClickListener listener) {
        if (sRoot != null) {
            // LENGTH_INDEFINITE keeps the bar on screen until its action is tapped or it is
            // dismissed another way.
            Snackbar.make(sRoot, resId, Snackbar.LENGTH_INDEFINITE).setAction(actionResId, listener).show();
        }
    }
}
