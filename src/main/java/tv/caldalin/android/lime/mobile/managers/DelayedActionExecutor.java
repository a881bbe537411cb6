package tv.caldalin.android.lime.mobile.managers;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action once on the main thread, delayTime ms after the last start: starting again
 * before it ran moves it back, so a burst of starts runs it once.
 */
public class DelayedActionExecutor {

    public interface DelayedActionListener {
        void run();
    }

    private final int delayTime;
    private final DelayedActionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            listener.run();
        }
    };

    public DelayedActionExecutor(int delayTime, DelayedActionListener listener) {
        this.delayTime = delayTime;
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delayTime);
    }

    public void destroy() {
        handler.removeCallbacks(runnable);
    }
}
