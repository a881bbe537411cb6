package tv.caldalin.android.smartplayer.display;

import android.view.View;
import android.widget.FrameLayout;

import tv.caldalin.android.smartplayer.SmartPlayer;

/**
 * The view the video is drawn on, placed in the surface layout. Its surface lifecycle is reported
 * to the callback; mDisplayWidth and mDisplayHeight hold the surface's last size.
 */
public abstract class Display {

    /** The surface objects are SurfaceHolders or SurfaceTextures, as the display gives them. */
    public interface Callback {
        void onChanged(Object surface, int width, int height);

        void onUpdated(Object surface);

        void onAvailable(Object surface);

        /** Returns whether the display may release the surface itself. */
        boolean onDestroyed(Object surface);
    }

    public int mDisplayWidth;
    public int mDisplayHeight;

    protected SmartPlayer smartPlayer;
    protected FrameLayout surfaceLayout;
    protected Callback callback;

    /** Puts the view into the surface layout, filling it. */
    protected void init() {
        surfaceLayout.addView(getView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public abstract View getView();

    public abstract void destroy();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setVideoWidth(int width);

    public abstract void setVideoHeight(int height);

    public abstract boolean isDisplayCreated();

    public abstract void setDisplay(Object display);

    public abstract void setSurface(SmartPlayer smartPlayer);
}
