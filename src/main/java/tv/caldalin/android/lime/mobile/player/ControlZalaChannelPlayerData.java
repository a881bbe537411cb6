/*
 * Each update looks up channels and programmes in the stored guide through ChannelWorker, using
 * DateInApp's clock, and each change to what is played calls notifyAdapters so both lists redraw.
 * The next and previous programmes, with or without DRM, are asked of EpgManager and reported
 * through the listener interfaces. A failure is reported as null. Subclasses supply the player
 * instance and the URL-loading and DRM steps. getEpgTypeUrl picks the address to play from
 * epgType.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.Context;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener;
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;

/**
 * What the channel player plays: the selected channel, the played channel and programme (with its
 * neighbours), the programme on air, the kind of playback (epgType: 1 live, 0 an earlier
 * programme from the channel's archive, 2 a network recording) and the address that plays it.
 * The lists that show these are refreshed when they change.
 */
public abstract class ControlZalaChannelPlayerData {

    /** Told the programme found, or null. */
    public interface IEpgListener {
        void onResult(EPGDomain epgDomain);
    }

    /** Told the programme found (or null) with the DRM token it plays with. */
    public interface IEpgWithDrmListener {
        void onResult(EPGDomain epgDomain, DRMToken licenseToken);
    }

    /**
     * Static, so one channel list is shared by every instance and stays set after an instance is
     * gone, unlike epgAdapter, which belongs to one instance.
     */
    private static BaseAdapter sChannelAdapter;

    protected FragmentActivity activity;
    protected EpgPlayListener epgPlayListener;
    protected ChannelDomain playedChannel;
    protected ChannelDomain selectedChannel;
    protected EPGDomain playedEpg;
    protected EPGDomain nextEpg;
    protected EPGDomain prevEpg;
    protected EPGDomain playedOnlineEpg;
    protected EPGDomain selectedOnlineEpg;
    /**
     * Starts as live; setPlayRecord switches it to the recording kind, and getEpgTypeUrl reads it
     * to choose the address.
     */
    protected int epgType = ChannelPlayerListener.EPG_TYPE_LIVE;
    protected boolean tstvAvailable;
    protected boolean pauseliveAvailable;
    /**
     * A boxed Long that starts at 0L, so the getter returns 0 rather than null until the setter
     * runs; the setter accepts null as well.
     */
    protected Long pauseLiveSessionId = 0L;
    /**
     * Fallback for getPlayedEpgName when neither a played nor an on-air programme is known; it is
     * empty when the played channel was not found.
     */
    protected String channelName = "";
    /**
     * The address getEpgTypeUrl returns while epgType is the recording kind.
     */
    protected String playRecord = "";
    private String title;
    private String description;
    private RecyclerView.Adapter<?> epgAdapter;

    public ControlZalaChannelPlayerData(FragmentActivity activity) {
        this.activity = activity;
    }

    public abstract ZalaChannelPlayer getChannelPlayerInstance(FragmentActivity activity);

    /**
     * Subclass hooks; this class never calls loadNewUrl, restartUrl or setDrmToken itself, so when
     * they run is up to the subclasses.
     */
    protected abstract void loadNewUrl(int epgType, long epgId, EPGDomain epgDomain, boolean addGone, Boolean startPlaying, Boolean updateCurrent);

    protected abstract void loadNewUrl(int epgType, long epgId, EPGDomain epgDomain, boolean addGone, Boolean startPlaying, Boolean updateCurrent, int positionRelative);

    protected abstract void restartUrl(int epgType, long epgId, EPGDomain epgDomain, boolean addGone, Boolean startPlaying);

    protected abstract void setDrmToken(EPGDomain epgDomain);

    /** The programme list of the played channel, refreshed when the played programme changes. */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        epgAdapter = adapter;
    }

    /** The channel list, refreshed when the played channel changes. */
    public static void setChannelAdapter(BaseAdapter adapter) {
        sChannelAdapter = adapter;
    }

    /**
     * Either adapter may be unset; each is redrawn only when present, so a call before setAdapter
     * or setChannelAdapter does nothing for that list.
     */
    protected void notifyAdapters() {
        if (epgAdapter != null) {
            epgAdapter.notifyDataSetChanged();
        }
        if (sChannelAdapter != null) {
            sChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Programmes on air and progress are measured against DateInApp's time rather than
     * System.currentTimeMillis directly.
     */
    protected long getNowTime() {
        return DateInApp.getInst().getNewDateLong();
    }

    // region channels

    public void updatePlayedChannel(long channelId) {
        // If the same channel is already played, it returns early, so the on-air programme is not
        // looked up again and the adapters are not redrawn.
        if (playedChannel != null && playedChannel.channel.getId() == channelId) {
            return;
        }
        // Null when the channel is not in the store; channelName then becomes empty, but the
        // on-air programme is still looked up by the id.
        playedChannel = ChannelWorker.getChannelById(activity, channelId);
        channelName = playedChannel != null ? playedChannel.channel.getName() : "";
        playedOnlineEpg = ChannelWorker.getEpgByTime(activity.getContentResolver(), channelId, getNowTime());
        notifyAdapters();
    }

    public void updateSelectedChannel(long channelId) {
        // Unlike updatePlayedChannel, this looks the channel up again even when it is unchanged,
        // and it does not redraw the adapters.
        selectedChannel = ChannelWorker.getChannelById(activity, channelId);
        selectedOnlineEpg = ChannelWorker.getEpgByTime(activity.getContentResolver(), channelId, getNowTime());
    }

    public ChannelDomain getPlayedChannel() {
        return playedChannel;
    }

    public ChannelDomain getSelectedChannel() {
        return selectedChannel;
    }

    public long getSelectedChannelId() {
        return selectedChannel != null ? selectedChannel.channel.getId() : 0;
    }

    public String getSelectedChannelName() {
        return selectedChannel != null ? selectedChannel.channel.getName() : null;
    }

    // endregion
    // region programmes

    /**
     * Plays the programme from now on; its neighbours are looked up in the stored guide.
     */
    public void updatePlayedEpg(EPGDomain epgDomain) {
        playedEpg = epgDomain;
        // Neighbours are matched by time: the next programme starts where this one ends, and the
        // previous one ends where this one starts. For a 20:00–21:00 programme that means next
        // starts at 21:00 and previous ends at 20:00. A null programme clears both.
        if (epgDomain != null) {
            long channelId = epgDomain.epg.getChannelId();
            nextEpg = ChannelWorker.getEpgByStartDate(activity.getContentResolver(), channelId, epgDomain.epg.getEndDate().getTime());
            prevEpg = ChannelWorker.getEpgByEndDate(activity.getContentResolver(), channelId, epgDomain.epg.getStartDate().getTime());
        } else {
            nextEpg = null;
            prevEpg = null;
        }
        notifyAdapters();
    }

    public void updatePlayedEpg(long epgId) {
        // If the same programme is already played, nothing is looked up or redrawn.
        if (playedEpg != null && playedEpg.getId() == epgId) {
            return;
        }
        EPGDomain epgDomain = ChannelWorker.getEpgById(activity.getContentResolver(), epgId);
        // When the stored guide has no programme with this id but it is the one on air, the on-air
        // object is used instead, so a live programme missing from the store can still be played.
        if (epgDomain == null && playedOnlineEpg != null && playedOnlineEpg.getId() == epgId) {
            epgDomain = playedOnlineEpg;
        }
        updatePlayedEpg(epgDomain);
    }

    public void updatePlayedOnlineEpg(EPGDomain epgDomain) {
        playedOnlineEpg = epgDomain;
        // The selected channel's on-air programme is replaced only when both belong to the same
        // channel; equals compares the boxed ids by value.
        if (selectedChannel != null && epgDomain != null && selectedChannel.channel.getId().equals(epgDomain.epg.getChannelId())) {
            selectedOnlineEpg = epgDomain;
        }
        notifyAdapters();
    }

    public EPGDomain getPlayedEpg() {
        return playedEpg;
    }

    /** @return the played programme's id; the one on air while live without a played programme */
    public long getPlayedEpgId() {
        if (playedEpg != null) {
            return playedEpg.getId();
        }
        // Falls back to the on-air programme's id, which is 0 when nothing is known to be on air.
        return getPlayedOnlineEpgId();
    }

    public String getPlayedEpgName() {
        // Prefers the played programme, then the one on air, then the bare channel name.
        EPGDomain epg = playedEpg != null ? playedEpg : playedOnlineEpg;
        return epg != null ? epg.epg.getName() : channelName;
    }

    public EPGDomain getPlayedOnlineEpg() {
        return playedOnlineEpg;
    }

    public long getPlayedOnlineEpgId() {
        return playedOnlineEpg != null ? playedOnlineEpg.getId() : 0;
    }

    public long getSelectedOnlineEpgId() {
        return selectedOnlineEpg != null ? selectedOnlineEpg.getId() : 0;
    }

    /** @return how much of the selected channel's programme on air has passed, in percent */
    public int getSelectedOnlineProgress() {
        if (selectedOnlineEpg == null) {
            return 0;
        }
        long start = selectedOnlineEpg.startTime();
        long duration = selectedOnlineEpg.epg.getEndDate().getTime() - start;
        // Percent passed, clamped to 0–100 and computed in long before the cast. A programme from
        // 20:00 to 21:00 at 20:15 gives 900000·100/3600000 = 25. A zero or negative length gives 0
        // instead of dividing by zero.
        return duration <= 0 ? 0 : (int) Math.min(100, Math.max(0, (getNowTime() - start) * 100 / duration));
    }

    public void getNextEpg(final IEpgListener listener) {
        // Without a played programme, the listener is told null at once on the calling thread, and
        // EpgManager is not asked.
        if (playedEpg == null) {
            listener.onResult(null);
            return;
        }
        // The next programme is the one starting at the played one's end. An error is also
        // reported as null, so the listener cannot tell a failure from the absence of a programme.
        new EpgManager().getEpgByStartTime(playedEpg.epg.getChannelId(), playedEpg.epg.getEndDate().getTime(),
                new EpgManager.ICallback<EPGDomain>() {
                    @Override
                    public void onSuccess(EPGDomain value) {
                        listener.onResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onResult(null);
                    }
                });
    }

    public void getNextEpgWithDrm(Context context, final IEpgWithDrmListener listener) {
        if (playedEpg == null) {
            listener.onResult(null, null);
            return;
        }
        new EpgManager().getEpgByStartTimeWithDrm(context, playedEpg.epg.getChannelId(), playedEpg.epg.getEndDate().getTime(),
                drmCallback(listener));
    }

    public void getPrevEpgWithDrm(Context context, final IEpgWithDrmListener listener) {
        if (playedEpg == null) {
            listener.onResult(null, null);
            return;
        }
        // The previous programme is the one ending at the played one's start.
        new EpgManager().getEpgByEndTimeWithDrm(context, playedEpg.epg.getChannelId(), playedEpg.epg.getStartDate().getTime(),
                drmCallback(listener));
    }

    /**
     * Shared by the next and previous lookups: an error sends both values as null, just as a
     * missing played programme does.
     */
    private static EpgManager.IEpgWithDrmCallback<EPGDomain, DRMToken> drmCallback(final IEpgWithDrmListener listener) {
        return new EpgManager.IEpgWithDrmCallback<EPGDomain, DRMToken>() {
            @Override
            public void onSuccess(EPGDomain value, DRMToken token) {
                listener.onResult(value, token);
            }

            @Override
            public void onError(Throwable e) {
                listener.onResult(null, null);
            }
        };
    }

    // endregion
    // region playback

    public void stop() {
        // The player is fetched from the subclass on each call rather than kept in a field.
        getChannelPlayerInstance(activity).stop();
    }

    /** Plays the recording at the address: the kind of playback becomes a network recording. */
    public void setPlayRecord(String playRecord) {
        this.playRecord = playRecord;
        // This is the only place here that changes epgType after construction; returning to the
        // live or archive address depends on a subclass setting the protected field.
        epgType = ChannelPlayerListener.EPG_TYPE_RECORD;
    }

    /**
     * @return the address for the kind of playback: the channel's live stream, its archive, or the
     * recording
     */
    public String getEpgTypeUrl() {
        // The recording address wins even when no channel is played; otherwise no played channel
        // gives an empty address.
        if (epgType == ChannelPlayerListener.EPG_TYPE_RECORD) {
            return playRecord;
        }
        if (playedChannel == null) {
            return "";
        }
        // The archive kind uses the DVR address only when it is non-empty. Without one, it falls
        // back to the live address, as live and any other kind do.
        if (epgType == ChannelPlayerListener.EPG_TYPE_NON_LIVE && playedChannel.channel.getDvrUrl() != null && !playedChannel.channel.getDvrUrl().isEmpty()) {
            return playedChannel.channel.getDvrUrl();
        }
        return playedChannel.channel.getUrl();
    }

    public void setTstvAvailable(boolean tstvAvailable) {
        this.tstvAvailable = tstvAvailable;
    }

    public void setPauseliveAvailable(boolean pauseliveAvailable) {
        this.pauseliveAvailable = pauseliveAvailable;
    }

    public Long getPauseLiveSessionId() {
        return pauseLiveSessionId;
    }

    public void setPauseLiveSessionId(Long pauseLiveSessionId) {
        this.pauseLiveSessionId = pauseLiveSessionId;
    }

    /** The name and description of the programme the player shows. */
    protected void setData(String title, String description) {
        this.title = title;
        this.description = description;
    }

    /** Shows the programme set by setData in the player. */
    protected void fillData() {
        // Nothing reaches the player until setData has given a non-null title.
        if (title != null) {
            getChannelPlayerInstance(activity).setTitle(title);
        }
    }

    // endregion
}
