/*
 * Runs a one-minute loop on a main-thread Handler: mUpdate hands update to the thread pool and
 * posts itself again. update asks the stored guide for the programmes on air now and copies each
 * one's id, name and start time into its channel's row. The loop lasts until onDestroy removes the
 * pending run.
 */
package tv.caldalin.android.lime.mobile.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.utils.DateInApp;

/**
 * While running, writes each channel's programme on air (id, name, start) from the stored guide
 * into the channel table, again every minute.
 */
public class UpdateCurrentProgramInfoOfChannelsService extends Service {

    private static final long UPDATE_PERIOD_MS = 60_000L;

    /**
     * Only the posting happens on the main thread; the database work goes to the thread pool.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            BaseApp.getThreadPoolScheduler().execute(() -> update(getContentResolver()));
            // The next run is posted at once, not after update ends, so runs stay a minute apart
            // however long the query takes.
            mHandler.postDelayed(this, UPDATE_PERIOD_MS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending run first keeps a single loop when the service is started again;
        // without it each start would add another loop.
        mHandler.removeCallbacks(mUpdate);
        mHandler.post(mUpdate);
        return START_NOT_STICKY;
    }

    static void update(ContentResolver contentResolver) {
        // The same time fills both placeholders. With now at 1000, a programme from 900 to 1000 is
        // left out (its end is not after now), but one from 1000 to 1100 is on air.
        String now = String.valueOf(DateInApp.getInst().getNewDateLong());
        for (EPGDomain epgDomain : EPGDomain.getList(contentResolver.query(EPGContract.CONTENT_URI, EPGContract.PROJECTION,
                "start_date <= ? AND end_date > ?", new String[]{now, now}, null))) {
            ContentValues values = new ContentValues();
            values.put(ChannelContract.Columns.CUR_PROGRAM_ID, epgDomain.epg.getId());
            values.put(ChannelContract.Columns.CUR_PROGRAM_NAME, epgDomain.epg.getName());
            values.put(ChannelContract.Columns.CUR_PROGRAM_TIME, epgDomain.startTime());
            // A channel with nothing on air now keeps the values written earlier.
            contentResolver.update(ChannelContract.buildUri(epgDomain.epg.getChannelId()), values, null, null);
        }
    }

    @Override
    public void onDestroy() {
        // A pass already handed to the pool still runs.
        mHandler.removeCallbacks(mUpdate);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
