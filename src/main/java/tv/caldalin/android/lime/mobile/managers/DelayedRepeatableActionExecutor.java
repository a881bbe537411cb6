/*
 * Runs a listener's action repeatedly on the main thread, first delayTime ms after execute and
 * then every delayTime ms. The runnable re-posts itself after each run. pause removes the pending
 * post, resume adds one, and destroy nulls the handler and runnable so the chain ends.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/// исполнитель отложенных и повторяемых задач
public class DelayedRepeatableActionExecutor {

    public static final String TAG = "DelayedActionExecutor";

    int delayTime;
    /**
     * Weak so the executor does not keep the listener alive; once the listener is collected, ticks
     * continue with no action.
     */
    WeakReference<DelayedRepeatableActionListener> reference;
    Handler handler;
    Runnable runnable;
    public boolean isPause;

    private DelayedRepeatableActionExecutor(int delayTime, DelayedRepeatableActionListener reference) {
        this.delayTime = delayTime;
        this.reference = new WeakReference<>(reference);
        handler = new Handler(Looper.getMainLooper());

        runnable = new Runnable() {
            @Override
            public void run() {

                if (DelayedRepeatableActionExecutor.this.reference.get() != null) {
                    DelayedRepeatableActionExecutor.this.reference.get().doAction();
                }

                // This null check ends the loop after destroy: the run already posted still fires
                // once and calls doAction, but it does not re-post.
                if (handler != null && runnable != null) {
                    handler.postDelayed(runnable, DelayedRepeatableActionExecutor.this.delayTime);
                }
            }
        };
        handler.postDelayed(runnable, this.delayTime);
    }

    public static DelayedRepeatableActionExecutor execute(int delayTime, DelayedRepeatableActionListener reference) {
        return new DelayedRepeatableActionExecutor(delayTime, reference);
    }

    public void pause() {
        isPause = true;
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void destroy() {
        onDestroy();
    }

    private void onDestroy() {
        handler = null;
        runnable = null;
    }

    /**
     * Each call posts another run, so resume should follow pause; two resumes in a row start two
     * interleaved chains.
     */
    public void resume() {
        isPause = false;
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, delayTime);
        }
    }


    public interface DelayedRepeatableActionListener{
        void doAction();

    }
}
