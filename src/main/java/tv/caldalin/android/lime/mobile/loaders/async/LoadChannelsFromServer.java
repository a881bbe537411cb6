/*
 * An IntentService that handles its queued intents one at a time on a worker thread. Each intent
 * reloads the categories, then the channels, and only then broadcasts completion, so a receiver of
 * the action finds both already stored.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;

/**
 * Reloads the channel categories and channels from the server, then broadcasts that the reload is
 * complete.
 */
public class LoadChannelsFromServer extends IntentService {

    public static final String ACTION_RELOAD_CHANNELS_COMPLETE = "action_reload_channels_complete";

    public static Intent newIntent(Context context) {
        return new Intent(context, LoadChannelsFromServer.class);
    }

    public LoadChannelsFromServer() {
        super(LoadChannelsFromServer.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = BaseApp.getInstance().getApplicationContext();
        ChannelWorker.loadChannelSubjects(context);
        ChannelWorker.loadChannels(context);
        // The broadcast is restricted to this app's package, so only its own receivers get it.
        sendBroadcast(new Intent(ACTION_RELOAD_CHANNELS_COMPLETE).setPackage(getPackageName()));
    }
}
