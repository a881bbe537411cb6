package tv.caldalin.android.lime.mobile.managers;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;

/**
 * The purchases the account may watch, kept up to date from the server.
 */
public final class PurchasedMoviesManager {

    private static PurchasedMoviesManager sInstance;

    private List<PurchaseAvailable> mPurchases = new ArrayList<>();

    private PurchasedMoviesManager() {
    }

    public static synchronized PurchasedMoviesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PurchasedMoviesManager();
        }
        return sInstance;
    }

    /**
     * Reads the purchases again; a failed request keeps the earlier ones.
     */
    public void update() {
        List<PurchaseAvailable> purchases = ContentWorker.loadPurchasedAvailable();
        if (purchases != null) {
            mPurchases = purchases;
        }
    }

    public List<PurchaseAvailable> getPurchases() {
        return mPurchases;
    }
}
