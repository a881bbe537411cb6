package tv.caldalin.android.lime.mobile.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerChannelsUtils;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.db.provider.ChannelSubjectContract;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.utils.AccessLevelUtils;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.EPG;

/**
 * Channels, their categories and their programmes: loaded from the server into the local
 * database and read back from it.
 */
public final class ChannelWorker {

    private static final String TAG = ChannelWorker.class.getSimpleName();
    private static final int EPG_PAGE_SIZE = 5000;
    private static final int TOP_CHANNELS_COUNT = 10;

    private ChannelWorker() {
    }

    /**
     * @return false when the server could not be read
     */
    public static boolean loadChannelSubjects(Context context) {
        try {
            ChannelSubjectDomain.save(MetaDataManager.Companion.getFactoryDAO().getChannelDAO().getChannelSubjects());
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadChannelSubjects: " + e.getMessage());
            return false;
        }
    }

    /**
     * Stores the account's channels with their categories and access-level order.
     *
     * @return false when the server could not be read
     */
    public static boolean loadChannels(Context context) {
        try {
            List<ChannelDomain> channels = new ArrayList<>();
            for (Channel channel : MetaDataManager.Companion.getFactoryDAO().getChannelDAO().getChannels()) {
                channels.add(new ChannelDomain(channel));
            }
            ChannelDomain.save(channels);
            AccessLevelUtils.setupSortOrder(context);
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadChannels: " + e.getMessage());
            return false;
        }
    }

    /**
     * @return the stored channels in the chosen channel order
     */
    public static List<ChannelDomain> getChannels(Context context) {
        return ChannelDomain.getList(context.getContentResolver().query(ChannelContract.CONTENT_URI,
                ChannelContract.PROJECTION, null, null, ContentWorkerChannelsUtils.getSortingForChannels()));
    }

    /**
     * @return a cursor over the stored channels in the chosen channel order; the caller closes it
     */
    public static Cursor getChannelsCursor(Context context) {
        return context.getContentResolver().query(ChannelContract.CONTENT_URI,
                ChannelContract.PROJECTION, null, null, ContentWorkerChannelsUtils.getSortingForChannels());
    }

    /**
     * The main page's top channels: the first TOP_CHANNELS_COUNT stored channels the account may
     * watch, in the chosen channel order (the server keeps no ranking of its own).
     */
    public static List<Channel> loadTopChannelsIds(Context context) {
        List<Channel> top = new ArrayList<>();
        for (ChannelDomain channelDomain : getChannels(context)) {
            if (top.size() >= TOP_CHANNELS_COUNT) {
                break;
            }
            if (channelDomain.isAvailable()) {
                top.add(channelDomain.channel);
            }
        }
        return top;
    }

    /**
     * @return the stored channels by id
     */
    public static LongSparseArray<ChannelDomain> getChannelsInMap(Context context) {
        LongSparseArray<ChannelDomain> map = new LongSparseArray<>();
        for (ChannelDomain channelDomain : getChannels(context)) {
            map.put(channelDomain.channel.getId(), channelDomain);
        }
        return map;
    }

    /**
     * Reloads the programme guide of the stored channels for the days DateInApp gives, in pages
     * of EPG_PAGE_SIZE, and stores it with each channel's logo.
     *
     * @return false when the server could not be read
     */
    public static boolean loadEpg(Context context) {
        LongSparseArray<ChannelDomain> channels = getChannelsInMap(context);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            ids.add(channels.keyAt(i));
        }
        if (ids.isEmpty()) {
            return true;
        }
        try {
            List<EPGDomain> epgDomains = new ArrayList<>();
            List<String> logos = new ArrayList<>();
            int from = 0;
            List<EPG> page;
            do {
                page = MetaDataManager.Companion.getFactoryDAO().getChannelDAO().getEpg(ids,
                        DateInApp.getInst().getActualMinimumDate(), DateInApp.getInst().getActualMaximumDate(),
                        from, from + EPG_PAGE_SIZE);
                for (EPG epg : page) {
                    ChannelDomain channel = channels.get(epg.getChannelId());
                    epgDomains.add(new EPGDomain(epg));
                    logos.add(channel == null ? null : channel.channel.getLogo());
                }
                from += EPG_PAGE_SIZE;
            } while (page.size() >= EPG_PAGE_SIZE);
            EPGDomain.save(epgDomains, logos, context.getContentResolver());
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadEpg: " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads the programmes with the given ids from the server.
     */
    public static List<EPGDomain> loadEPGByIds(Context context, List<Long> epgIds) throws SdkException {
        List<EPGDomain> epgDomains = new ArrayList<>();
        for (EPG epg : MetaDataManager.Companion.getFactoryDAO().getChannelDAO().getEpgByIds(epgIds)) {
            epgDomains.add(new EPGDomain(epg));
        }
        return epgDomains;
    }

    /**
     * @return the stored categories in their order
     */
    public static List<ChannelSubjectDomain> getChannelSubjects(Context context) {
        return ChannelSubjectDomain.getList(context.getContentResolver().query(ChannelSubjectContract.CONTENT_URI,
                ChannelSubjectContract.PROJECTION, null, null, ChannelSubjectContract.SORT_ORDER));
    }

    /**
     * @return the stored channel, or null when there is none with the id
     */
    public static ChannelDomain getChannelById(Context context, long channelId) {
        return ChannelDomain.load(context.getContentResolver(), channelId);
    }

    private static EPGDomain firstEpg(ContentResolver contentResolver, String selection, String[] args, String sortOrder) {
        List<EPGDomain> list = EPGDomain.getList(contentResolver.query(EPGContract.CONTENT_URI, EPGContract.PROJECTION,
                selection, args, sortOrder));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @return the stored programme, or null
     */
    public static EPGDomain getEpgById(ContentResolver contentResolver, long epgId) {
        return firstEpg(contentResolver, "_id = ?", new String[]{String.valueOf(epgId)}, null);
    }

    /**
     * @return the channel's stored programme that starts at the time (ms), or null
     */
    public static EPGDomain getEpgByStartDate(ContentResolver contentResolver, long channelId, long startDate) {
        return firstEpg(contentResolver, "channel_id = ? AND start_date = ?",
                new String[]{String.valueOf(channelId), String.valueOf(startDate)}, null);
    }

    /**
     * @return the channel's stored programme that ends at the time (ms), or null
     */
    public static EPGDomain getEpgByEndDate(ContentResolver contentResolver, long channelId, long endDate) {
        return firstEpg(contentResolver, "channel_id = ? AND end_date = ?",
                new String[]{String.valueOf(channelId), String.valueOf(endDate)}, null);
    }

    /**
     * @return the channel's stored programme on air at the time (ms), or null
     */
    public static EPGDomain getEpgByTime(ContentResolver contentResolver, long channelId, long time) {
        return firstEpg(contentResolver, "channel_id = ? AND start_date <= ? AND end_date > ?",
                new String[]{String.valueOf(channelId), String.valueOf(time), String.valueOf(time)}, null);
    }

    /**
     * @return the channel's stored programmes that start in [from, to) (ms), in time order
     */
    public static List<EPGDomain> getEpgByChannel(ContentResolver contentResolver, long channelId, long from, long to) {
        return EPGDomain.getList(contentResolver.query(EPGContract.CONTENT_URI, EPGContract.PROJECTION,
                "channel_id = ? AND start_date >= ? AND start_date < ?",
                new String[]{String.valueOf(channelId), String.valueOf(from), String.valueOf(to)}, "start_date ASC"));
    }

    /**
     * Reads the programme from the server; null when there is none or the request fails.
     */
    public static EPGDomain loadEPGById(Context context, long epgId) {
        try {
            List<EPGDomain> epgDomains = loadEPGByIds(context, Collections.singletonList(epgId));
            return epgDomains.isEmpty() ? null : epgDomains.get(0);
        } catch (SdkException e) {
            Logger.e(TAG, "loadEPGById: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the channel's programmes between the dates from the server and stores them.
     */
    public static boolean loadChannelsEpgByChannel(Context context, long channelId, Date from, Date to) {
        try {
            List<Long> ids = new ArrayList<>();
            ids.add(channelId);
            List<EPGDomain> epgs = new ArrayList<>();
            for (EPG epg : MetaDataManager.Companion.getFactoryDAO().getChannelDAO().getEpg(ids, from, to, 0, EPG_PAGE_SIZE)) {
                epgs.add(new EPGDomain(epg));
            }
            saveWithLogos(context, epgs);
            return true;
        } catch (SdkException e) {
            Logger.e(TAG, "loadChannelsEpgByChannel: " + e.getMessage());
            return false;
        }
    }

    private static void saveWithLogos(Context context, List<EPGDomain> epgs) {
        List<String> logos = new ArrayList<>();
        for (EPGDomain epg : epgs) {
            ChannelDomain channel = getChannelById(context, epg.epg.getChannelId());
            logos.add(channel == null ? null : channel.channel.getLogo());
        }
        EPGDomain.save(epgs, logos, context.getContentResolver());
    }
}
