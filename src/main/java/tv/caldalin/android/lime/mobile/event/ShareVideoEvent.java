package tv.caldalin.android.lime.mobile.event;

import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;

/**
 * The user asked to share the programme playing.
 */
public class ShareVideoEvent {

    public final EPGDomain epg;
    public final ChannelDomain channel;

    public ShareVideoEvent(EPGDomain epg, ChannelDomain channel) {
        this.epg = epg;
        this.channel = channel;
    }
}
