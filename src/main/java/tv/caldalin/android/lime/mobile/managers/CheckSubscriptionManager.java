/*
 * Polls a PromoManager's state once a minute on the main looper. When the promo is no longer
 * available, it calls the callback and stops polling. onStart stores the manager and callback and
 * schedules the first check. onStop removes pending checks and drops the callback.
 */
package tv.caldalin.android.lime.mobile.managers;

import android.os.Handler;
import android.os.Looper;

/**
 * While a channel plays on a promo or service, checks once a minute whether it is still
 * available and tells the screen when it is not.
 */
public class CheckSubscriptionManager {

    public interface CheckSubscriptionCallback {
        void subscriptionEnd();
    }

    private static final long CHECK_INTERVAL_MS = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PromoManager promoManager;
    private CheckSubscriptionCallback callback;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // A check that runs after onStop finds no callback and ends without scheduling
            // another.
            if (promoManager == null || callback == null) {
                return;
            }
            int state = promoManager.getState();
            if (state == PromoManager.PROMO_NOT_AVAILABLE_MULTIROOM || state == PromoManager.PROMO_NOT_AVAILABLE_NON_MULTIROOM) {
                callback.subscriptionEnd();
            } else {
                // Any other state reschedules, so each check posts the next one.
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    public void onStart(PromoManager promoManager, CheckSubscriptionCallback callback) {
        this.promoManager = promoManager;
        this.callback = callback;
        handler.postDelayed(check, CHECK_INTERVAL_MS);
    }

    public void onStop() {
        handler.removeCallbacks(check);
        callback = null;
    }
}
