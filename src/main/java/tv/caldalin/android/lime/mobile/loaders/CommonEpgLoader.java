package tv.caldalin.android.lime.mobile.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;

/**
 * Reads stored programmes of the channels the account may watch, channel by channel in the chosen
 * channel order: those on air at the given time, or those starting within the given hours after
 * it (or, for past ones, ending within the hours before it); optionally of one channel and with a
 * name containing a text; at most so many per channel and in all.
 */
public class CommonEpgLoader {

    private static final long HOUR_MS = 60L * 60 * 1000;

    private final Context context;
    private final int hours;
    private final int maxPerChannel;
    private final String nameFilter;
    private final long channelId;
    private final Date time;
    private final boolean past;
    private final boolean onAir;
    private final int limit;

    /**
     * @param channelId the one channel to read, 0 for every channel
     * @param past      programmes that ended within the hours before the time instead of those
     *                  starting after it; ignored when onAir is set
     * @param onAir     only the programmes on air at the time
     */
    public CommonEpgLoader(Context context, int hours, int maxPerChannel, String nameFilter, long channelId,
                           Date time, boolean past, boolean onAir, int limit) {
        this.context = context;
        this.hours = hours;
        this.maxPerChannel = maxPerChannel;
        this.nameFilter = nameFilter;
        this.channelId = channelId;
        this.time = time;
        this.past = past;
        this.onAir = onAir;
        this.limit = limit;
    }

    public List<EPGDomain> loadEpg() {
        List<EPGDomain> result = new ArrayList<>();
        long now = time.getTime();
        String selection;
        String[] window;
        if (onAir) {
            selection = "start_date <= ? AND end_date > ?";
            window = new String[]{String.valueOf(now), String.valueOf(now)};
        } else if (past) {
            selection = "end_date <= ? AND end_date > ?";
            window = new String[]{String.valueOf(now), String.valueOf(now - hours * HOUR_MS)};
        } else {
            selection = "start_date >= ? AND start_date < ?";
            window = new String[]{String.valueOf(now), String.valueOf(now + hours * HOUR_MS)};
        }
        boolean byName = nameFilter != null && !nameFilter.isEmpty();
        for (ChannelDomain channel : ChannelWorker.getChannels(context)) {
            if (result.size() >= limit) {
                break;
            }
            if ((channelId > 0 && channel.channel.getId() != channelId) || (channelId <= 0 && !channel.isAvailable())) {
                continue;
            }
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(channel.channel.getId()));
            for (String value : window) {
                args.add(value);
            }
            if (byName) {
                args.add("%" + nameFilter + "%");
            }
            List<EPGDomain> programmes = EPGDomain.getList(context.getContentResolver().query(EPGContract.CONTENT_URI,
                    EPGContract.PROJECTION, "channel_id = ? AND " + selection + (byName ? " AND name LIKE ?" : ""),
                    args.toArray(new String[0]), "start_date ASC"));
            for (int i = 0; i < programmes.size() && i < maxPerChannel && result.size() < limit; i++) {
                result.add(programmes.get(i));
            }
        }
        return result;
    }
}
