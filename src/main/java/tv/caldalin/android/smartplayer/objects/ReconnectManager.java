/*
 * Each call schedules its own chain on the main looper: the first check after delayMs, then one
 * each second until connected, ending in a single broadcast. There is no way to cancel a chain, so
 * two calls lead to two broadcasts.
 */
package tv.caldalin.android.smartplayer.objects;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import tv.caldalin.android.smartplayer.utils.ConnectUtils;

/**
 * Resumes playback that broke off with the network: waits until the device is connected again,
 * checking every second, then broadcasts ReconnectPlayPlayerService's event with the position.
 */
public class ReconnectManager {

    private static final long CHECK_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void createTaskForReconnectPlayContent(final Context context, long delayMs, final int position) {
        // The runnable can outlive the screen, so it holds the application context rather than the
        // one passed in.
        final Context appContext = context.getApplicationContext();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!new ConnectUtils().isHaveConnection(appContext)) {
                    // Posting itself again repeats the check each second, with no limit on tries.
                    handler.postDelayed(this, CHECK_INTERVAL_MS);
                    return;
                }
                Intent intent = new Intent(ReconnectPlayPlayerService.EVENT_RECONNECT_TO_INTERNET_RECEIVER);
                // setPackage limits delivery to receivers in this app.
                intent.setPackage(appContext.getPackageName());
                intent.putExtra(ReconnectPlayPlayerService.PLAY_POSITION, position);
                appContext.sendBroadcast(intent);
            }
        }, delayMs);
    }
}
