/*
 * Display backed by a MySurfaceView. SurfaceHolder lifecycle events are forwarded to the
 * Display.Callback given at construction. The owner stores the created holder with setDisplay, and
 * isDisplayCreated reports whether one is held. setSurface then gives both the holder and its
 * Surface to the SmartPlayer. destroy detaches the view from the layout and drops both references.
 */
package tv.caldalin.android.smartplayer.display;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.views.MySurfaceView;

public class SurfaceDisplay extends Display {

    private final String TAG = SurfaceDisplay.class.getSimpleName();
    private SurfaceHolder mSurfaceHolder = null;
    private MySurfaceView mSurfaceView;

    /**
     * The holder callback is registered before init runs, so surface events are routed to the
     * callback from the start.
     */
    public SurfaceDisplay(Context context, SmartPlayer smartPlayer, PlayerListener playerListener, FrameLayout surfaceLayout, Display.Callback callback) {
        this.smartPlayer = smartPlayer;
        this.surfaceLayout = surfaceLayout;
        this.callback = callback;
        mSurfaceView = new MySurfaceView(context, playerListener);
        mSurfaceView.getHolder().addCallback(mSHCallback);
        init();
    }

    @Override
    public View getView() {
        return mSurfaceView;
    }

    @Override
    public void destroy() {
        // Removes every child of surfaceLayout, not just this view.
        surfaceLayout.removeAllViews();
        // After this, the video size getters and setters throw NullPointerException because they
        // delegate to the view.
        mSurfaceView = null;
        mSurfaceHolder = null;
    }

    @Override
    public int getVideoWidth() {
        return mSurfaceView.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mSurfaceView.getVideoHeight();
    }

    @Override
    public void setVideoWidth(int width) {
        mSurfaceView.setVideoWidth(width);
    }

    @Override
    public void setVideoHeight(int height) {
        mSurfaceView.setVideoHeight(height);
    }

    @Override
    public boolean isDisplayCreated() {
        return mSurfaceHolder != null;
    }

    /**
     * The argument must be a SurfaceHolder or null. Any other type throws ClassCastException.
     */
    @Override
    public void setDisplay(Object display) {
        this.mSurfaceHolder = (SurfaceHolder) display;
    }


    /**
     * Requires setDisplay with a non-null holder first. Otherwise getSurface throws
     * NullPointerException. The holder goes to the player before the Surface, so
     * setScreenOnWhilePlayingSP can reach it.
     */
    @Override
    public void setSurface(SmartPlayer smartPlayer) {
        smartPlayer.setSurfaceHolderSp(mSurfaceHolder);
        smartPlayer.setSurfaceSP(mSurfaceHolder.getSurface());
    }

    /**
     * Passes each lifecycle event straight through. The format argument of surfaceChanged is
     * dropped.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            callback.onChanged(holder, width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            callback.onAvailable(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            callback.onDestroyed(holder);
        }
    };
}
