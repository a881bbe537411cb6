/*
 * Display backed by a MyTextureView. SurfaceTexture events are forwarded to the Display.Callback
 * given at construction. setDisplay turns a SurfaceTexture into a Surface that this class owns,
 * releasing the previous one, and setSurface hands that Surface to the SmartPlayer.
 * isDisplayCreated is true while such a Surface exists. destroy detaches the view, releases the
 * owned Surface and clears both references.
 */
package tv.caldalin.android.smartplayer.display;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.views.MyTextureView;

public class TextureDisplay extends Display {

    private final String TAG = TextureDisplay.class.getSimpleName();
    private MyTextureView mTextureView;
    /**
     * Owned by this class: each value is released before it is replaced or dropped.
     */
    private Surface mSurface = null;

    public TextureDisplay(Context context, SmartPlayer smartPlayer, PlayerListener playerListener, FrameLayout surfaceLayout, Display.Callback callback) {
        this.smartPlayer = smartPlayer;
        this.surfaceLayout = surfaceLayout;
        this.callback = callback;
        mTextureView = new MyTextureView(context, playerListener);
        mTextureView.setScaleX(1.00001f);
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        init();
    }

    @Override
    public View getView() {
        return mTextureView;
    }

    @Override
    public void destroy() {
        // Clears every child of surfaceLayout. The view getters and setters throw
        // NullPointerException afterwards.
        surfaceLayout.removeAllViews();
        mTextureView = null;
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
    }

    @Override
    public int getVideoWidth() {
        return mTextureView.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mTextureView.getVideoHeight();
    }

    @Override
    public void setVideoWidth(int width) {
        mTextureView.setVideoWidth(width);
    }

    @Override
    public void setVideoHeight(int height) {
        mTextureView.setVideoHeight(height);
    }

    @Override
    public boolean isDisplayCreated() {
        return mSurface != null;
    }


    /**
     * Releases any previous Surface first so that replacing it does not leak. Null only clears the
     * field. Any other non-SurfaceTexture value throws ClassCastException.
     */
    @Override
    public void setDisplay(Object display) {
        if (this.mSurface != null) {
            this.mSurface.release();
        }
        if (display == null) {
            this.mSurface = null;
        } else {
            this.mSurface = new Surface((SurfaceTexture) display);
        }
    }

    /**
     * Passes the current Surface, which is null if setDisplay was never called or was given null.
     */
    @Override
    public void setSurface(SmartPlayer smartPlayer) {
        smartPlayer.setSurfaceSP(mSurface);
    }

    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            callback.onUpdated(surfaceTexture);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            callback.onChanged(surfaceTexture, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The boolean from the callback goes back to TextureView: true lets the view release
            // the SurfaceTexture, false leaves releasing it to the callback side.
            return callback.onDestroyed(surfaceTexture);
        }

        // The width and height are dropped here. Only the texture reaches onAvailable.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            callback.onAvailable(surfaceTexture);
        }
    };

}
