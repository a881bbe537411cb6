package tv.caldalin.android.smartplayer.managers;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the listener every delay milliseconds on the main thread while resumed. A new executor is
 * paused; resume starts the period, pause stops it, and resuming a running executor changes
 * nothing.
 */
public class DelayedRepeatableActionExecutor {

    public interface DelayedRepeatableActionListener {
        void run();
    }

    private final long delayMs;
    private final DelayedRepeatableActionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, delayMs);
            listener.run();
        }
    };

    public DelayedRepeatableActionExecutor(long delayMs, DelayedRepeatableActionListener listener) {
        this.delayMs = delayMs;
        this.listener = listener;
    }

    public void resume() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, delayMs);
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
