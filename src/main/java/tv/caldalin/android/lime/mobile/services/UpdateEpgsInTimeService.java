/*
 * Keeps at most one reload pending on a main-thread Handler. reload runs ChannelWorker.loadEpg on
 * the thread pool, and the result step then schedules the next reload. Each start and onDestroy
 * raise mGeneration, so a load that finishes after a newer start or after destruction schedules
 * nothing.
 */
package tv.caldalin.android.lime.mobile.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;

/**
 * Keeps the stored programme guide current: reloads it every MetaDataManager.minutesToUpdate
 * minutes, and at once when started with "extra_reload" set.
 */
public class UpdateEpgsInTimeService extends Service {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * It is written on start and destroy and read when a load ends; volatile makes the latest
     * value visible across threads.
     */
    private volatile int mGeneration;
    private final Runnable mReload = new Runnable() {
        @Override
        public void run() {
            reload();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // These two steps end the chain of an earlier start; only this start's chain goes on.
        mHandler.removeCallbacks(mReload);
        mGeneration++;
        if (intent != null && intent.getBooleanExtra("extra_reload", false)) {
            reload();
        } else {
            scheduleNext();
        }
        return START_NOT_STICKY;
    }

    private void reload() {
        // Say a load takes generation 3 and a start during it raises the count to 4. When the load
        // ends, 3 differs from 4, so only the newer chain schedules.
        final int generation = mGeneration;
        BaseApp.getThreadPoolScheduler().execute(() -> {
            ChannelWorker.loadEpg(getApplicationContext());
            BaseApp.getThreadPoolScheduler().handleResult(() -> {
                if (generation == mGeneration) {
                    scheduleNext();
                }
            });
        });
    }

    private void scheduleNext() {
        // The long factor keeps the product in long arithmetic; for example, 15 minutes gives
        // 900000 ms.
        mHandler.postDelayed(mReload, MetaDataManager.Companion.getMinutesToUpdate() * 60_000L);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mReload);
        mGeneration++;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
