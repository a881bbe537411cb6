package tv.caldalin.android.smartplayer.utils;

import android.content.Context;
import android.graphics.Point;

/**
 * Geometry the player animates between: the preview places the app lays out (by mode: 0 channel,
 * 1 movie, 2 standalone player) and the full screen.
 */
public abstract class PlayerAnimationUtils {

    protected Context context;

    public PlayerAnimationUtils(Context context) {
        this.context = context;
    }

    public abstract int getPreviewWidth(int mode);

    public abstract int getPreviewHeight(int mode);

    public abstract int getPreviewTopMargin(int mode);

    public abstract int getPreviewLeftMargin(int mode);

    /** The area the app may draw in, less the status bar. */
    public IntSizeUtils getScreenSizeWithoutStatusBarAndNavigationBar() {
        Point size = PlayerScreenUtils.getAppUsableScreenSize(context);
        int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = statusBarId > 0 ? context.getResources().getDimensionPixelSize(statusBarId) : 0;
        return new IntSizeUtils(size.x, size.y - statusBar);
    }
}
