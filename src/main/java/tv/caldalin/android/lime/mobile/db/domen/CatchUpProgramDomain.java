package tv.caldalin.android.lime.mobile.db.domen;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.sdk.sdp.objects.EPG;

/**
 * A past programme that can be watched again, with its channel and how long it stays available
 * (the channel's catch-up duration after its start).
 */
public class CatchUpProgramDomain extends ATransientFields {

    public final EPG epg;
    public final String channelLogo;
    public final String catchUpDateTimeString;
    private final String channelName;

    public CatchUpProgramDomain(EPG epg) {
        this.epg = epg;
        ChannelDomain channel = ChannelDomain.load(BaseApp.getInstance().getContentResolver(), epg.getChannelId());
        channelName = channel == null ? "" : channel.channel.getName();
        channelLogo = channel == null ? null : channel.channel.getLogo();
        // an unlimited archive (a negative duration) is offered for the guide's week, as ChannelDomain.getDuration
        long seconds = channel == null ? 0 : channel.channel.getTstvDuration() < 0 ? 7 * 24 * 60 * 60 : channel.channel.getTstvDuration();
        long availableTo = startTime() + seconds * 1000L;
        catchUpDateTimeString = DATE_FORMATTER.print(availableTo) + " " + TIME_FORMATTER.print(availableTo);
    }

    public String getChannelName() {
        return channelName;
    }

    public long startTime() {
        return epg.getStartDate().getTime();
    }
}
