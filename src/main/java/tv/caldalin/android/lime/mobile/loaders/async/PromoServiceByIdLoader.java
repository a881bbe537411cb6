/*
 * Matches the stored services against the package ids of one channel, preferring an available
 * service over an unavailable one. Channel and services are read from the local store on the
 * loader's background thread.
 */
package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

/**
 * The service a channel is watched through: an active service among the channel's packages, else
 * the first of them the account knows; null when none.
 */
public class PromoServiceByIdLoader extends BaseAsyncTaskLoader<ServiceDomain> {

    private final long channelId;

    public PromoServiceByIdLoader(long channelId, Context context) {
        super(context);
        this.channelId = channelId;
    }

    @Override
    public ServiceDomain loadInBackgroundCustom() {
        ChannelDomain channel = ChannelWorker.getChannelById(getContext(), channelId);
        // A missing channel, or one with no package list, yields null without reading any
        // services.
        if (channel == null || channel.channel.getPackages() == null) {
            return null;
        }
        ServiceDomain found = null;
        for (ServiceDomain service : ServiceDomain.load(getContext().getContentResolver())) {
            // A service matches when its id is among the channel's packages; entries with no
            // service object are skipped.
            if (service.service != null && channel.channel.getPackages().contains(service.service.getId())) {
                if (service.isAvailable()) {
                    // The first available match ends the search at once; otherwise the first match
                    // in stored order is kept as the fallback. For example, A unavailable then B
                    // available returns B, while A and C both unavailable return A.
                    return service;
                }
                if (found == null) {
                    found = service;
                }
            }
        }
        return found;
    }
}
