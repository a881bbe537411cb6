/*
 * EPG helpers: find the programme on air in a list, classify a programme as now, next or ended,
 * decide whether catch-up (TSTV) or pause-live playback is allowed, start the EPG time-update
 * service, and drop EPG items whose channel is missing. Both availability checks go through
 * isDvrAvailable. That method first reads the service account from MetaDataManager, so a test
 * account turns both checks on whatever the channel data says.
 */
package tv.caldalin.android.lime.mobile.content.utils;

import android.content.Context;
import android.content.Intent;

import androidx.collection.LongSparseArray;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.services.UpdateEpgsInTimeService;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;

public class ContentWorkerEpgUtils {

    public static final int DATE_MAX_HOURS = 23;
    public static final int DATE_MAX_MINUTES = 59;
    public static final int DATE_MAX_SECONDS = 59;
    public static final int DATE_MIN_HOURS = 0;
    public static final int DATE_MIN_MINUTES = 0;
    public static final int DATE_MIN_SECONDS = 0;
    /**
     * EPG_NOW, EPG_NEXT and EPG_END are what getStatusEpg returns; the group below reuses the
     * values 1 and 2, so a bare value does not tell which group it belongs to.
     */
    public static final int EPG_EARLIER = 7;
    public static final int EPG_END = 2;
    public static final int EPG_DAY_FOR_ONE_CHANNEL_WITHOUT_DESCRIPTION = 6;
    public static final int EPG_DAY_WITHOUT_DESCRIPTION = 5;
    public static final int EPG_NEXT = 1;
    public static final int EPG_NOW = 0;
    public static final int EPG_NOW_FOR_ALL_CHANNELS_WITHOUT_DESCRIPTION = 4;
    public static final int EPG_TODAY_FOR_ONE_CHANNEL_AND_DESCRIPTION = 1;
    public static final int EPG_TODAY_FOR_ONE_CHANNEL_WITH_ONLY_NOW_DESCRIPTION = 2;
    public static final int EPG_NOW_FOR_SUBJECT_WITHOUT_DESCRIPTION = 3;

    public static EPGDomain getNowEpg(List<EPGDomain> epgDomains) {
        // Both bounds are strict, so a programme whose start equals the current millisecond is not
        // yet on air; null items and items without an epg are skipped, and null is returned when
        // nothing matches.
        long timeNow = new Date().getTime();
        for (EPGDomain epgDomain : epgDomains) {
            if (epgDomain != null && epgDomain.epg != null && epgDomain.epg.getStartDate().getTime() < timeNow && timeNow < epgDomain.epg.getEndDate().getTime()) {
                return epgDomain;
            }
        }
        return null;
    }

    public static boolean isTstvAvailable(EPGDomain epgDomain, ChannelDomain channelDomain) {
        return isDvrAvailable(epgDomain, channelDomain, false);
    }

    public static boolean isPauseliveAvailable(EPGDomain epgDomain, ChannelDomain channelDomain) {
        return isDvrAvailable(epgDomain, channelDomain, true);
    }

    public static boolean isDvrAvailable(EPGDomain epgDomain, ChannelDomain channelDomain, boolean forPauseLive) {
        ServiceAccount serviceAccount = MetaDataManager.Companion.getServiceAccount();
        // A test service account bypasses every channel and programme check, for TSTV and
        // pause-live alike.
        if (serviceAccount != null && serviceAccount.getIsTest()){
            return true;
        }

        if (forPauseLive) {
            // Pause-live ignores the EPG item entirely; only the channel's pauselive flag counts.
            return channelDomain != null && channelDomain.channel != null && channelDomain.channel.getPauseliveActive();
        } else {
            // without an EPG item only the channel's TSTV availability is checked
            if (epgDomain == null) {
                return channelDomain != null
                        && channelDomain.channel != null
                        && !channelDomain.channel.getDvrUrl().isEmpty()
                        && channelDomain.channel.getTstvActive();
            }

            // The server-side recording check runs only for channels with a DVR URL and active
            // TSTV; otherwise it stays false.
            boolean tstvStillRecordingOnServer = false;
            if (channelDomain != null
                    && channelDomain.channel != null
                    && !channelDomain.channel.getDvrUrl().isEmpty()
                    && channelDomain.channel.getTstvActive()) {
                tstvStillRecordingOnServer = channelDomain.channel.isTstvStillRecordingOnServer(epgDomain.startTime());
            }

            // A recordable programme is playable when the server still holds it for its start time
            // or when it is marked as recorded by catch-up; for example, a recordable item on a
            // channel without a DVR URL is still available if isRecordedByCatchUp is true.
            return epgDomain.getRecordable() && (tstvStillRecordingOnServer || epgDomain.isRecordedByCatchUp());
        }
    }

    public static int getStatusEpg(EPGDomain epgDomain) {
        if (epgDomain == null) {
            // A missing item is treated as upcoming rather than ended.
            return EPG_NEXT;
        }
        if (epgDomain.onAir()) {
            return EPG_NOW;
        } else if (epgDomain.inPast()) {
            return EPG_END;
        } else {
            return EPG_NEXT;
        }
    }

    public static void startUpdateEpgInTimeService(Context context) {
        Intent startIntent = new Intent(context, UpdateEpgsInTimeService.class);
        // extra_reload is sent as false on every start from here.
        startIntent.putExtra("extra_reload", false);
        context.startService(startIntent);
    }

    /**
     * removes epg items whose channel is not found or has no channel object
     *
     * @param epgList           - list  with epg
     * @param mapSparseChannels - all channel
     */
    public static void filteringByLastEnableDayByChannel(List<EPG> epgList,
                                                         LongSparseArray<ChannelDomain> mapSparseChannels) {

        Iterator<EPG> iterator = epgList.iterator();
        // Removal goes through the iterator so the list can be changed while it is walked; the
        // passed list must support remove and is changed in place.
        while (iterator.hasNext()) {

            EPG epg = iterator.next();
            final long channelId = epg.getChannelId();
            final ChannelDomain channel = mapSparseChannels.get(channelId);

            // if channel not found for epg, then remove
            if (channel == null) {
                iterator.remove();
                continue;
            }

            // if channel object not exist, then remove
            if (channel.channel == null)
                iterator.remove();
        }
    }
}
