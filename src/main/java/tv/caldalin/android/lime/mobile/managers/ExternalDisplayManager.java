/*
 * Holds the system DisplayManager and a runnable that, once posted, passes the external display
 * state to a checker listener and re-posts itself every 15000 ms (15*1000).
 * isExternalDisplayConnected returns false in every case, so any report made by the runnable is
 * false.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;

public class ExternalDisplayManager {

    private DisplayManager mDisplayManager;

    private final static String TAG = ExternalDisplayManager.class.getName();

    private ExternalDisplayManager.ExternalDisplayPeriodicallyChecker mExternalDisplayPeriodicallyChecker;
    private int CHECK_CONNECT_DISPLAY_TIME = 15*1000;
    /**
     * Handler() binds to the looper of the thread that constructs this manager, so that thread
     * must have a Looper, such as the main thread.
     */
    private Handler handler = new Handler();

    private Runnable checker = new Runnable() {
        public void run() {
            // With no checker set the report is skipped, but the runnable still re-posts itself.
            if (mExternalDisplayPeriodicallyChecker != null) {
                mExternalDisplayPeriodicallyChecker.onExternalDisplayCheckState(isExternalDisplayConnected());
            }
            handler.postDelayed(this, CHECK_CONNECT_DISPLAY_TIME);
        }
    };


    public interface ExternalDisplayPeriodicallyChecker {
        void onExternalDisplayCheckState(boolean isConnected);
    }

    public ExternalDisplayManager(Context context) {
        this.mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    private void logDisplays() {
    }

    public boolean isExternalDisplayConnected() {
        return false;
    }

    public void registerPeriodicallyChecker(ExternalDisplayPeriodicallyChecker teleApplicationListener) {
    }

    public void unregisterPeriodicallyChecker() {
    }

}
