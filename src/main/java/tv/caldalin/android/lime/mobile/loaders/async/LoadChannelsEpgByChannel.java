/*
 * Background IntentService that loads the programme guide of one channel for one day. newIntent
 * packs the channel id and the day string. onHandleIntent parses the day into a start date,
 * derives the end of that day and asks ChannelWorker to load the range. It then broadcasts
 * ACTION_RELOAD_CHANNEL_EPGS_COMPLETE with the channel id and start date, so listeners learn that
 * the load finished.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.util.Date;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.sdk.internal.utils.DateUtils;

public class LoadChannelsEpgByChannel extends IntentService {
    public static final String TAG = LoadChannelsEpgByChannel.class.getSimpleName();

    public static String ACTION_RELOAD_CHANNEL_EPGS_COMPLETE = "action_reload_channel_epgs_complete";
    static final String CHANNEL_ID = "channel_id";
    static final String DAY = "day";

    public static Intent newIntent(Context context, long channelId, String day) {
        final Intent intent = new Intent(context, LoadChannelsEpgByChannel.class);
        intent.putExtra(CHANNEL_ID, channelId);
        intent.putExtra(DAY, day);
        return intent;
    }

    public LoadChannelsEpgByChannel() {
        super(LoadChannelsEpgByChannel.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing channel id reads as 0.
        long channelId = intent.getLongExtra(CHANNEL_ID, 0);
        String day = intent.getStringExtra(DAY);
        Date fromDate = null;
        try {
            fromDate = DateUtils.parseSdpDate(day);
        } catch (ParseException e) {
            // Falls back to the Date(String) parser when the day is not in the format parseSdpDate
            // accepts.
            fromDate = new Date(day);
        }
        // end of the same day: start plus 23:59:59
        Date toDate = new Date((fromDate.getTime() / 1000L + 86399L) * 1000L);

        ChannelWorker.loadChannelsEpgByChannel(BaseApp.getInstance().getApplicationContext(), channelId, fromDate, toDate);

        Intent broadcastIntent = new Intent(ACTION_RELOAD_CHANNEL_EPGS_COMPLETE);
        broadcastIntent.putExtra("channelId", channelId);
        broadcastIntent.putExtra("date", fromDate);
        sendBroadcast(broadcastIntent);

    }
}
