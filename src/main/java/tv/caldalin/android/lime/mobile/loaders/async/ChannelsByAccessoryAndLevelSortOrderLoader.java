/*
 * Hands the work to ChannelWorker.getChannels on the loader's background thread and returns its
 * list unchanged. The order and any filtering therefore come from that method, not from this
 * loader.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

/**
 * The stored channels in the order the channel list shows them.
 */
public class ChannelsByAccessoryAndLevelSortOrderLoader extends BaseAsyncTaskLoader<List<ChannelDomain>> {

    public ChannelsByAccessoryAndLevelSortOrderLoader(Context context) {
        super(context);
    }

    @Override
    public List<ChannelDomain> loadInBackgroundCustom() {
        return ChannelWorker.getChannels(getContext());
    }
}
