package tv.caldalin.android.lime.mobile.loaders.async;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.NpvrWorker;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.NotificationDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;

/**
 * The programmes of a channel that start on one day, with their recordings and reminders. A day
 * with no stored programmes is asked of the server once (LoadChannelsEpgByChannel), which
 * broadcasts when it is stored so the list loads again.
 */
public class EpgsLoader extends BaseAsyncTaskLoader<List<EPGDomain>> {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final Set<String> sRequestedDays = new HashSet<>();

    private final long channelId;
    private final Date day;
    private final boolean last;

    /**
     * @param day  the start of the day
     * @param last whether this is the earliest day that may be shown
     */
    public EpgsLoader(Context context, long channelId, Date day, boolean last) {
        super(context);
        this.channelId = channelId;
        this.day = day;
        this.last = last;
    }

    @Override
    public List<EPGDomain> loadInBackgroundCustom() {
        List<EPGDomain> epgs = ChannelWorker.getEpgByChannel(getContext().getContentResolver(), channelId,
                day.getTime(), day.getTime() + DAY_MS);
        if (epgs.isEmpty()) {
            String sdpDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day);
            synchronized (sRequestedDays) {
                if (sRequestedDays.add(channelId + "/" + sdpDay)) {
                    getContext().startService(LoadChannelsEpgByChannel.newIntent(getContext(), channelId, sdpDay));
                }
            }
        }
        List<NotificationDomain> reminders = NotificationDomain.load(getContext());
        for (EPGDomain epg : epgs) {
            epg.setRecordedProgram(NpvrWorker.getByEpgId(getContext(), epg.getId()));
            for (NotificationDomain reminder : reminders) {
                if (reminder.id == epg.getId()) {
                    epg.setNotification(reminder);
                }
            }
        }
        return epgs;
    }
}
