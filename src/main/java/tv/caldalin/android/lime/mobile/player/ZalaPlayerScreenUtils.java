package tv.caldalin.android.lime.mobile.player;

import android.content.Context;
import android.graphics.Point;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

/**
 * Where the player's preview sits: at the top of the content, 16:9, across the whole width on a
 * phone and across the right part (right of the menu columns) on a tablet. Mode 2 is a player
 * opened on its own, across the whole width.
 */
public class ZalaPlayerScreenUtils extends PlayerScreenUtils {

    public ZalaPlayerScreenUtils(Context context) {
        super(context);
    }

    /**
     * @return the width of the menu columns left of the player on a tablet, 0 on a phone
     */
    public static int getWidthLeftPart(Context context) {
        if (BaseApp.getInstance().getAppMode() != EAppMode.TABLET_MODE) {
            return 0;
        }
        return getAppUsableScreenSize(context).x * 2 / 3;
    }

    protected int getContentWidth() {
        return getAppUsableScreenSize(context).x;
    }

    /**
     * @return the height under the status bar and action bar
     */
    protected int getContentHeight() {
        Point size = getAppUsableScreenSize(context);
        return size.y - getStatusBarHeight(context) - dpToPx(context, 56);
    }

    @Override
    public int getPreviewWidth(int mode) {
        return mode == 2 ? getContentWidth() : getContentWidth() - getWidthLeftPart(context);
    }

    @Override
    public int getPreviewHeight(int mode) {
        return getPreviewWidth(mode) * 9 / 16;
    }

    @Override
    public int getPreviewTopMargin(int mode) {
        return 0;
    }

    @Override
    public int getPreviewLeftMargin(int mode) {
        return mode == 2 ? 0 : getWidthLeftPart(context);
    }

    /**
     * @return the content height left under the preview
     */
    public int getEmptyWindowHeight(int mode) {
        return getContentHeight() - getPreviewHeight(mode);
    }
}
