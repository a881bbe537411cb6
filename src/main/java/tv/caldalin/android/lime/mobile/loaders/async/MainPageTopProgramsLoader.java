/*
 * For each top channel in order, asks CommonEpgLoader for the one programme on air now, stopping
 * once ten are gathered. A channel with nothing on air adds nothing, so the result may be shorter
 * than ten.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.loaders.CommonEpgLoader;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.sdk.sdp.objects.Channel;

/**
 * The main page's top programmes: what is on air now on the top channels, in their order, ten at
 * most.
 */
public class MainPageTopProgramsLoader extends BaseAsyncTaskLoader<List<Object>> {

    static final int MAX_PROGRAMS = 10;

    public MainPageTopProgramsLoader(Context context) {
        super(context);
    }

    @Override
    public List<Object> loadInBackgroundCustom() {
        List<Object> result = new ArrayList<>();
        // One timestamp is taken for all channels, so every query asks about the same moment.
        Date now = new Date();
        for (Channel channel : ChannelWorker.loadTopChannelsIds(getContext())) {
            if (result.size() >= MAX_PROGRAMS) {
                break;
            }
            // With onAir set, hours 0 and past false are ignored. The call allows one programme
            // per channel, no name filter, this channel only, and a total limit of one. A channel
            // id of 0 or less would instead take the first programme of any available channel.
            List<EPGDomain> onAir = new CommonEpgLoader(getContext(), 0, 1, "", channel.getId(), now, false, true, 1).loadEpg();
            result.addAll(onAir);
        }
        return result;
    }
}
