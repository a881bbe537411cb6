/*
 * Abstract base for concrete players that holds the state shared by all of them: the Context, a
 * Handler, an optional SmartPlayerListener, and the surface holder and view that take part in
 * keep-screen-on handling. Display classes hand the holder in through setSurfaceHolderSp, and
 * setScreenOnWhilePlayingSP later applies the screen-on flag to every target it holds.
 */
package tv.caldalin.android.smartplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import tv.caldalin.android.smartplayer.listener.SmartPlayerListener;
import tv.caldalin.android.smartplayer.utils.LogUtils;

public abstract class SmartPlayer implements ISmartPlayer {

    private static String TAG = SmartPlayer.class.getSimpleName();

    protected SmartPlayerListener mCaldalinPlayerListener;
    protected Handler m_handler;
    protected Context context;
    private SurfaceHolder mSurfaceHolder;
    private View displayView;

    public SmartPlayer(Context context) {

        this.context = context;
        // new Handler() binds to the Looper of the constructing thread, so the player must be
        // built on a thread that has one, such as the main thread.
        m_handler = new Handler();
    }

    public void setCaldalinPlayerListener(SmartPlayerListener listener) {
        mCaldalinPlayerListener = listener;
    }


    /**
     * Applies the flag to each target that is set: the surface holder, the display view, and
     * always the window. Null holder or view are skipped.
     */
    public void setScreenOnWhilePlayingSP(boolean screenOn) {
        LogUtils.e(TAG, " -----> setScreenOnWhilePlayingSP");

        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(screenOn);
        }

        if (displayView != null) {
            displayView.setKeepScreenOn(screenOn);
        }

        // The context is cast to Activity, so it must be an Activity or a ClassCastException is
        // thrown.
        if (screenOn) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setSurfaceHolderSp(SurfaceHolder mSurfaceHolder) {
        LogUtils.e(TAG, " -----> setSurfaceHolderSp");
        this.mSurfaceHolder = mSurfaceHolder;
    }

    public void setDisplayView(View v) {
        displayView = v;
    }
}
