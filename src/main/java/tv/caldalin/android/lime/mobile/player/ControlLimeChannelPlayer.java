/*
 * Controls channel playback: it decides whether a programme plays live, non-live or as a network
 * recording, moves between programmes with the matching DRM token, and hands the current position
 * to a set-top box. initFirstUrl sets the played channel, the EPG type and the start progress, and
 * stores the category, channel and return position that openVideoInStb and changeFragment later
 * read. The shared playState supplies the DRM tokens and license server for every setDrmToken
 * call. A DelayedActionExecutor stops playback of non-recordable programmes; it is replaced on
 * each next/previous result and destroyed on live and on destroy. The constructor registers with
 * the event bus and onDestroy unregisters.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.DevicesUpdatedEvent;
import tv.caldalin.android.lime.mobile.event.PlayerSwipeEvent;
import tv.caldalin.android.lime.mobile.event.ShareVideoEvent;
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener;
import tv.caldalin.android.lime.mobile.managers.DelayedActionExecutor;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DeviceManager;
import tv.caldalin.android.lime.mobile.services.FavoritesService;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.channels.EpgPlayState;
import tv.caldalin.android.lime.mobile.ui.base.utils.AppContextCaster;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying.RemotePlayingChannelFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.smartmedia.SmartMediaService;
import tv.caldalin.android.sdk.smartmedia.data.Event;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.enums.SwipeDirection;
import tv.caldalin.android.smartplayer.listener.AnimatePlayerListener;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.model.DRMParams;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;

/**
 * Works on the player returned by LimeChannelPlayer.getInstance, and uses the inherited
 * played/next/previous programme fields set by the parent controller.
 */
public class ControlLimeChannelPlayer extends ControlZalaChannelPlayer implements AnimatePlayerListener {
    private final String TAG = ControlLimeChannelPlayer.class.getSimpleName();

    /**
     * Holds the channel, the DRM token list, the license server and its headers. getDrmTokenForEpg
     * and updateDrmToken read it without a null check, so it must be set before either is called.
     */
    private EpgPlayState playState;
    /**
     * Filled asynchronously by initDevicesList. It stays null until the first successful load, and
     * a failed reload keeps the previous list.
     */
    private List<tv.caldalin.android.sdk.sdp.objects.Device> deviceList;
    private SmartMediaService smartMediaService;
    private List<Event> timeLineEvents;
    /**
     * This field, mChannelId and mPositionForReturn are written only by initFirstUrl and are
     * passed to the remote-playing fragment; mChannelId is also sent in broadcast notifications.
     */
    private long mCategoryId;
    private long mChannelId;
    private int mPositionForReturn;
    /**
     * Timer that stops playback of a non-recordable programme reached with the next button; null
     * until the first such programme.
     */
    private DelayedActionExecutor stopPlayerExecutor;
    private String lastSmartmediaPath = "";
    /**
     * Padding in minutes, applied only when epgType is EPG_TYPE_RECORD. For example, recordDecMin
     * 5 moves the start 300000 ms earlier, and recordIncMin 5 moves the end 300000 ms later.
     */
    private int recordIncMin = 0;
    private int recordDecMin = 0;
    /**
     * Threshold compared in openVideoInStb with now minus the player position; below it, the live
     * hand-off sends no position.
     */
    private int differenceTimeForLive = 50000;

    public void setPlayState(EpgPlayState lastPlayState) {
        this.playState = lastPlayState;
    }

    public EpgPlayState getPlayState() {
        return playState;
    }

    public ControlLimeChannelPlayer(FragmentActivity activity, EpgPlayListener listener) {
        super(activity,listener);

        // Registration is what lets deviceReload receive DevicesUpdatedEvent; it is undone in
        // onDestroy.
        BusProvider.getInstanceBus().register(this);
    }

    @Override
    public ZalaChannelPlayer getChannelPlayerInstance(FragmentActivity activity) {
        return LimeChannelPlayer.getInstance(activity);
    }


    @Override
    public boolean getAccessPrevious() {
        // Taken from the played channel's TSTV flag, so playedChannel must be set before this is
        // asked.
        return playedChannel.channel.getTstvActive();
    }

    @Override
    public boolean getAccessNextButton() {
        // Amounts to: a next programme exists, and either it or the played programme is
        // recordable. playedEpg is read only when the next programme is not recordable.
        boolean access = false;
        if(nextEpg != null) {
            if (nextEpg.getRecordable()) {
                access = true;
            } else if(playedEpg.getRecordable() && !nextEpg.getRecordable()){
                access = true;
            }
        }
        return access;
    }

    @Override
    public boolean getAccessPrevButton() {
        // Same rule as the next button, applied to the previous programme.
        boolean access = false;
        if(prevEpg != null) {
            if (prevEpg.getRecordable()) {
                access = true;
            } else if(playedEpg.getRecordable() && !prevEpg.getRecordable()){
                access = true;
            }
        }
        return access;
    }


    @Override
    public boolean isFavoriteAvailable() {
        return true;
    }

    @Override
    public boolean canSeek() {
        // epg type 2: network recording
        return super.canSeek() && (epgType == EPG_TYPE_RECORD || isProgramRecorded());
    }

    @Override
    public boolean isFavorite() {
        // Checks only the local favourites store for the played channel id; no request is made.
        ChannelDomain channelDomain = getPlayedChannel();

        if (channelDomain != null
                && FavoritesDomain.load(activity, getPlayedChannelId()) != null) {
            return true;
        }
        return false;
    }

    @Override
    public void setFavorite(boolean fovorite) {
        // Returns without any change when there is no played channel or no current profile. A
        // request that matches the stored state, such as adding a channel already stored, does
        // nothing.
        ChannelDomain channelDomain = getPlayedChannel();
        if (channelDomain == null) {
            return;
        }
        Profile profile = DataCache.getInst().getCurProfile();

        if (profile == null) {
            return;
        }

        // Adding saves a local favorite before starting the service with 0. Removing deletes it
        // at once and starts the service with 0 too, which sends the list, so a quick re-add is
        // not undone.
        FavoritesDomain fdChannel = FavoritesDomain.load(activity, getPlayedChannelId());

        if (fdChannel != null) {
            if (!fovorite) {
                fdChannel.remove(activity.getContentResolver());
                // The removal intent passes the stored favourite's type, while the add intent
                // below uses the shorter overload.
                activity.startService(FavoritesService.newIntent(activity, getPlayedChannelId(), 0, fdChannel.type));
            }
        } else {
            if (fovorite) {
                // A new favourite is stored under type "Channels" for the current profile's id
                // string.
                fdChannel = new FavoritesDomain("Channels", profile.getIdString(), getPlayedChannelId(), 0);
                fdChannel.save(activity.getBaseContext());
                activity.startService(FavoritesService.newIntent(activity, getPlayedChannelId(), 0));
            }
        }
    }

    @Override
    public void onClickToNextBtn(final Context context, final ChannelPlayerListener.IActionCallback callback) {
        // Outside non-live mode the button has nothing to move, so it reports success at once.
        if(getEpgType() != EPG_TYPE_NON_LIVE) {
            callback.onSuccess();
            return;
        }

        // When the played programme is the one on air now, the next step is the live stream
        // itself.
        if (getPlayedOnlineEpgId() == getPlayedEpgId()) {
            switchToLive();
            callback.onSuccess();
        } else {
            getNextEpgWithDrm(context, new ControlZalaChannelPlayerData.IEpgWithDrmListener() {
                @Override
                public void onResult(EPGDomain epgDomain, DRMToken licenseToken) {
                    // The old timer is cleared before the result is used, so it cannot stop the
                    // programme that follows.
                    if (stopPlayerExecutor != null) {
                        stopPlayerExecutor.destroy();
                    }
                    if (epgDomain == null) {
                        callback.onFailed();
                    } else {
                        setDrmToken(licenseToken);
                        // A non-recordable programme may play only for the span in preference
                        // key_play_non_recorded_content (DEF_VALUE when unset); after that
                        // epgStopListener stops the player.
                        if (!epgDomain.getRecordable()) {
                            int timeToStopPlayer = PreferenceUtils.getInt("key_play_non_recorded_content", DEF_VALUE);
                            stopPlayerExecutor = new DelayedActionExecutor(timeToStopPlayer, epgStopListener);
                            stopPlayerExecutor.start();
                        }
                        switchToEpg(0, epgDomain);
                        callback.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * Stops the whole controller when the delayed action fires; it is shared by every timer this
     * class creates.
     */
    private DelayedActionExecutor.DelayedActionListener epgStopListener = new DelayedActionExecutor.DelayedActionListener() {
        @Override
        public void run() {
            ControlLimeChannelPlayer.this.stop();
        }
    };

    @Override
    public void onClickToPrevBtn(final Context context, boolean isStartBtn, final ChannelPlayerListener.IActionCallback callback) {
        // The start button restarts the programme already playing and needs no DRM lookup; it
        // fails when no programme is played.
        if (isStartBtn) {
            if (getPlayedEpg() == null) {
                callback.onFailed();
            } else {
                switchToEpg(0, getPlayedEpg());
                callback.onSuccess();
            }
        } else {
            getPrevEpgWithDrm(context, new ControlZalaChannelPlayerData.IEpgWithDrmListener() {
                @Override
                public void onResult(EPGDomain epgDomain, DRMToken licenseToken) {
                    if (stopPlayerExecutor != null) {
                        stopPlayerExecutor.destroy();
                    }
                    if (epgDomain == null) {
                        callback.onFailed();
                    } else {
                        setDrmToken(licenseToken);
                        // Access is checked on the channel found by the programme's own channel
                        // id. When access is denied the callback fails, but the token set just
                        // above stays in place.
                        ChannelDomain currentChannelDomain = ChannelWorker.getChannelById(context, epgDomain.epg.getChannelId());
                        if(currentChannelDomain != null && currentChannelDomain.isAccessPrevious()) {
                            if (!epgDomain.getRecordable()) {
                                int timeToStopPlayer = PreferenceUtils.getInt("key_play_non_recorded_content", DEF_VALUE);
                                // A non-recordable programme opens near its end so that only the
                                // preference span remains; for example, a duration of 3600 and a
                                // span of 300 give position 3300, in the units of
                                // getProgramDuration.
                                int position = epgDomain.getProgramDuration() - timeToStopPlayer;
                                switchToEpgSpecialPosition(0, epgDomain, position);
                            } else {
                                switchToEpg(0, epgDomain);
                            }
                            callback.onSuccess();
                        } else {
                            callback.onFailed();
                        }
                    }
                }
            });
        }
    }


    @Override
    public void startFirstUrl() {
        super.startFirstUrl();
        // Sets this controller as the player's touch listener once the parent has started the
        // first URL; onTouch below then returns false.
        getChannelPlayerInstance(activity).setPlayOnOnTouchListener(this);
    }

    public void initFirstUrl(long channelId, EPGDomain epgDomain, String playRecord, long categoryId, int positionForReturn) {
        // Starts from the programme start (startDateEpg 0) and never prefers the recorded stream
        // for an on-air programme.
        initFirstUrl(channelId, epgDomain, playRecord, categoryId, positionForReturn, 0, false);
    }

    /**
     * Sets the played and selected channel, then derives epgType and newProgress from the
     * programme's status. It ends by reloading the STB device list. setPlayRecordParams must come
     * first for the record padding to affect the progress.
     */
    public void initFirstUrl(long channelId, EPGDomain epgDomain, String playRecord, long categoryId, int positionForReturn,long startDateEpg, boolean playRecordedIfPossible) {
        if(!TextUtils.isEmpty(playRecord)) {
            setPlayRecord(playRecord);
        }
        updatePlayedChannel(channelId);
        updateSelectedChannel(channelId);

        if (epgDomain != null) {
            // In record mode the start is shifted earlier by the padding, so progress counts from
            // the padded start; recordDecMin 2 subtracts 120000 ms.
            long networkRecordTime = epgDomain.epg.getStartDate().getTime();
            if(epgType == EPG_TYPE_RECORD) {
                networkRecordTime = networkRecordTime - (recordDecMin * 60 * 1000);
            }
            int epgStatus = ContentWorkerEpgUtils.getStatusEpg(epgDomain);

            // Status 2 is a finished programme and 0 is one on air. Any other status plays live
            // without updating the played programme.
            switch (epgStatus) {
                default:
                    epgType = EPG_TYPE_LIVE;
                    break;
                case 2: // finished programme
                    if(epgType != EPG_TYPE_RECORD) {
                        epgType = EPG_TYPE_NON_LIVE;
                    }
                    // Progress is the millisecond offset of startDateEpg from the start. For
                    // example, a start at 10:00 and startDateEpg at 10:05 give 300000. A missing
                    // date, or a date at or before the start, gives 1.
                    if(startDateEpg <= 0) {
                        newProgress = 1;
                    } else {
                        newProgress = (int) (startDateEpg - networkRecordTime);
                    }
                    if(newProgress <= 0) {
                        newProgress =1;
                    }

                    updatePlayedEpg(epgDomain);
                    break;
                case 0: // programme on air now
                    // An on-air programme plays from an offset only when that was asked for and
                    // pausing is possible. Unlike the finished case, this offset is not clamped.
                    if (playRecordedIfPossible && canPause() ) {
                        epgType = EPG_TYPE_NON_LIVE;
                        newProgress = (int) (startDateEpg - networkRecordTime);
                    } else {
                        epgType = EPG_TYPE_LIVE;
                        newProgress = 0;
                    }
                    updatePlayedEpg(epgDomain);
                    break;
            }
        } else {
            // Without a programme, playback starts live at progress 0.
            epgType = EPG_TYPE_LIVE;
            newProgress = 0;
        }

        mCategoryId = categoryId;
        mChannelId = channelId;
        mPositionForReturn = positionForReturn;

        initDevicesList();
    }

    /**
     * Sets the record padding in minutes, read by initFirstUrl, getStartPosition and
     * getEndPosition.
     */
    public void setPlayRecordParams(int increaseInMin, int decreaseInMin) {
        this.recordIncMin = increaseInMin;
        this.recordDecMin = decreaseInMin;
    }

    @Override
    public long getStartPosition() {
        // Only a positive record-mode start is shifted; for example, 600000 with 5 minutes of
        // padding becomes 300000, while 0 is left as it is.
        long position = super.getStartPosition();
        if (epgType == EPG_TYPE_RECORD && position > 0) {
            position = position - (recordDecMin * 60 * 1000);
        }
        return position;
    }

    @Override
    public long getEndPosition() {
        // Only a positive record-mode end is extended, by recordIncMin minutes.
        long position = super.getEndPosition();
        if (epgType == EPG_TYPE_RECORD && position > 0) {
            position = position + (recordIncMin * 60 * 1000);
        }
        return position;
    }

    /**
     * Bus handler: each DevicesUpdatedEvent starts a fresh device load.
     */
    @Subscribe
    public void deviceReload(DevicesUpdatedEvent event) {
        initDevicesList();
    }

    @Override
    public List<Device> getStbDeviceList() {
        // Can return null before the first load succeeds.
        return deviceList;
    }

    @Override
    public void shareVideo() {
        // No event is posted while no programme is played.
        if (playedEpg != null) {
            BusProvider.getInstanceBus().post(new ShareVideoEvent(playedEpg, playedChannel));
        }
    }

    @Override
    public String getPlayingMediaName() {
        if (playedChannel != null) {
            return playedChannel.channel.getName();
        }
        // An empty name stands for no played channel.
        return "";
    }

    /**
     * Makes a new DeviceManager for each load. Success replaces the list; an error is only
     * printed, so the old list remains.
     */
    private void initDevicesList() {
        DeviceManager deviceManager = new DeviceManager();
        deviceManager.getSTBDevices(new DeviceManager.ICallback<List<Device>>() {
            @Override
            public void onSuccess(List<Device> devices) {
                ControlLimeChannelPlayer.this.deviceList = devices;
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    public void switchToLive() {
        // Live is never stopped by the timer of a non-recordable programme played before.
        if (stopPlayerExecutor != null) {
            stopPlayerExecutor.destroy();
        }
        super.switchToLive();
    }

    public void switchToEpg(int position, EPGDomain epgDomain) {
        // Relative seek 1 is the default offset from the programme start.
        switchToEpgSpecialPosition(position, epgDomain, 1);
    }

    /**
     * The first argument is passed to setEpgType, and positionFromDuration is the relative seek
     * applied after a non-live switch.
     */
    public void switchToEpgSpecialPosition(int position, EPGDomain epgDomain, int positionFromDuration) {
        setEpgType(position);

        // This is a reference comparison, so an equal but distinct EPGDomain object still triggers
        // updatePlayedEpg.
        if (getPlayedEpg() != epgDomain) {
            updatePlayedEpg(epgDomain);
        }

        // DRM params are refreshed for the new programme before the stream changes, so the switch
        // uses that programme's token.
        setDrmToken(epgDomain);

        if (getEpgType() == EPG_TYPE_LIVE) {
            switchToLive();
        } else {
            switchToEpg(position, epgDomain.epg.getId(), epgDomain.epg.getStartDate());
            ZalaChannelPlayer zalaChannelPlayer = getChannelPlayerInstance(activity);
            zalaChannelPlayer.seekToRelative(positionFromDuration);
        }
    }

    @Override
    public IntSizeUtils getTouchPosition(MotionEvent event) {
        // Always returns the origin; touch positions are not tracked here.
        return new IntSizeUtils(0,0);
    }

    @Override
    public void resetAnimation() {

    }

    @Override
    public boolean isBitrateAvailable() {
        return true;
    }

    @Override
    public boolean isAnimateAvailable() {
        return true;
    }

    @Override
    public boolean getAccessNextPrevButton() {
        return true;
    }

    @Override
    public void openVideoInStb(final Device selectedDevice) {
        // Checks connectivity first. Offline shows the server-error toast, a null device shows a
        // fixed error toast, and otherwise the notification is sent on the thread pool.
        new ConnectUtils().isOnline(new ConnectUtils.Callback() {
            @Override
            public void onResult(boolean connected) {
                if (connected) {
                    // The cast holds because getChannelPlayerInstance returns the
                    // LimeChannelPlayer instance.
                    final LimeChannelPlayer player = (LimeChannelPlayer) getChannelPlayerInstance(activity);
                    if (selectedDevice != null) {
                        MetaDataManager.Companion.getInst().getUID();
                        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The offset is the player position; diff is now minus that
                                    // position and is used only by the live branch.
                                    long offset = player.getCurrentPosition();
                                    long now = getNowTime();
                                    long diff = now- offset;

                                    switch (getEpgType()) {
                                        case EPG_TYPE_RECORD:
                                            // A recording is sent as an absolute time in seconds.
                                            // For example, a start of 3600000 ms and an offset of
                                            // 120000 ms give 3720.
                                            Long time = (playedEpg.epg.getStartDate().getTime() + offset) / 1000;
                                            MetaDataManager.Companion.getFactoryDAO().getNotificationsDAO().sendNPVRNotificationToDevice(
                                                    selectedDevice.getUid(), playedEpg.epg.getId(), time
                                            );
                                            break;
                                        case EPG_TYPE_LIVE:
                                            // close to the live edge: no position is sent
                                            time = null;
                                            // With a threshold of 50000, a diff of 60000 sends
                                            // offset/1000, while a diff of 20000 leaves time null.
                                            if (diff >= differenceTimeForLive) {
                                                time = offset / 1000;
                                            }
                                            MetaDataManager.Companion.getFactoryDAO().getNotificationsDAO().sendBroadcastChannelNotificationToDevice(
                                                    selectedDevice.getUid(), mChannelId, time
                                            );
                                            break;

                                        default:
                                            // Other types, such as non-live catch-up, always send
                                            // the position in seconds with the channel id.
                                            time = offset / 1000;
                                            MetaDataManager.Companion.getFactoryDAO().getNotificationsDAO().sendBroadcastChannelNotificationToDevice(
                                                    selectedDevice.getUid(), mChannelId, time
                                            );
                                            break;
                                    }

                                } catch (final SdkException | NoSuchAlgorithmException | UnsupportedEncodingException e) {
                                    // On failure the error message is shown on the result thread
                                    // and the method returns, so the screen is not changed.
                                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(activity, e.getMessage());
                                        }
                                    });
                                    e.printStackTrace();
                                    return;
                                }

                                // The remote-playing screen opens only after the notification call
                                // returned without an exception.
                                changeFragment(selectedDevice);
                            }
                        });
                    } else {
                        BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(activity, "UNKNOWN ERROR!");
                            }
                        });
                    }
                } else {
                    BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, activity.getString(R.string.message_base_loader_fragment_server_error));
                        }
                    });
                }
            }
        });
    }

    private void changeFragment(final Device selectedDevice) {
        // Fragment work runs on the UI thread because it is called from a thread-pool task.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity must be an ABaseActivity. App modes other than phone and tablet
                // open nothing.
                EAppMode value = ((ABaseActivity) activity).getAppMode();

                AppContextCaster appContextCaster = new AppContextCaster<ABaseActivity>((ABaseActivity) activity);
                // The onlyPlayer flag set by setRecordPlayer is passed on as playerMode.
                boolean playerMode = getChannelPlayerInstance(activity).onlyPlayer;
                switch (value) {
                    case PHONE_MODE:
                        // Programme id 0 is sent when nothing is played.
                        long epgId  = getPlayedEpg() != null && getPlayedEpg().epg != null ? getPlayedEpg().epg.getId() : 0;
                        if (isFullScreen()) { //выключение фулскрина при переходе вещать на ТВ
                           onFullScreen();
                        }
                        appContextCaster
                                .castTablet().addFragmentWithResetToFirst(
                                RemotePlayingChannelFragment.newInstance(mCategoryId, mChannelId, epgId, mPositionForReturn, selectedDevice.getUid(), playerMode)
                        );
                        break;
                    case TABLET_MODE:
                        long idProgram = getPlayedEpg() != null && getPlayedEpg().epg != null ? getPlayedEpg().epg.getId() : 0;
                        appContextCaster
                                .castTablet().addFragmentWithResetToFirst(
                                tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying.RemotePlayingChannelFragment.newInstance(mCategoryId, mChannelId, idProgram, mPositionForReturn, selectedDevice.getUid(), playerMode)
                        );
                        break;
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed, so other handlers still get it.
        return false;
    }

    @Override
    public void onSwipe(SwipeDirection swipeDirection) {
        // Swipes are posted as PlayerSwipeEvent only in the Lime app variant; other variants
        // ignore them.
        if (EAppVariant.Companion.isLimeApp(BaseBuildConfigConstants.APP_VARIANT)) {
            Log.d(TAG, "onSwipe, direction = " + swipeDirection.name());

            BusProvider.getInstanceBus().post(new PlayerSwipeEvent(swipeDirection));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying the timer keeps it from calling stop on a destroyed controller.
        if (stopPlayerExecutor != null) {
            stopPlayerExecutor.destroy();
        }

        // Otto throws IllegalArgumentException for an object that is not registered, so a repeated
        // onDestroy is only logged.
        try {
            BusProvider.getInstanceBus().unregister(this);
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean canFullScreen() {
        return true;
    }

    /**
     * Returns a token only when the channel's play or DVR DRM type is "widevine", and null
     * otherwise or when nothing matches. Live versus non-live is taken from the current epgType,
     * not from the programme passed in.
     */
    public DRMToken getDrmTokenForEpg(EPGDomain epgDomain) {
        Channel playChannel = playState.getChannel().channel;
        String drmTypePlay = playChannel.getDrmType();
        String drmTypeDvr = playChannel.getDvrDrmType();
        if ((drmTypePlay != null && drmTypePlay.equals("widevine")) || (drmTypeDvr != null && drmTypeDvr.equals("widevine"))) {
            List<DRMToken> allTokens = playState.getDrmToken();

            if(epgDomain != null) {
                ContentWorkerEpgUtils.getStatusEpg(epgDomain);
            }
            boolean liveEpg = epgType == EPG_TYPE_LIVE;

            DRMToken licenseToken = null;
            if (allTokens != null) {
                // the last token whose first action matches live / non-live playback wins
                for (DRMToken token : allTokens) {
                    // A token with no actions matches both modes. For example, in non-live mode
                    // the tokens [live, dvr, none] match dvr and then none, so the actionless one
                    // is returned.
                    boolean itsPlay = false;
                    if (token.getActions() != null && token.getActions().size() != 0) {

                        if (liveEpg && token.getActions().get(0).equals("live")) {
                            itsPlay = true;
                        } else if (!liveEpg && !token.getActions().get(0).equals("live")) {
                            itsPlay = true;
                        }
                    } else {
                        itsPlay = true;
                    }

                    if (itsPlay) {
                        licenseToken = token;
                    }
                }
                if(licenseToken != null) {
                    return licenseToken;
                }
            }
        }
        return null;
    }

    /**
     * Marks the shared player as record-only; changeFragment later forwards this flag.
     */
    public void setRecordPlayer(boolean recordPlayer) {
        ZalaChannelPlayer zalaChannelPlayer = getChannelPlayerInstance(activity);
        zalaChannelPlayer.onlyPlayer = recordPlayer;
    }

    @Override
    public void setDrmToken(EPGDomain epgDomain) {
        // Without a playState the null token path is taken, which also ends with null DRM params.
        setDrmToken(playState != null ? getDrmTokenForEpg(epgDomain) : null );
    }

    public void setDrmToken(DRMToken licenseToken) {
        // A token gives DRMParams built from its token and its first license server, or "" when it
        // has none. Without a token, playState's license server and headers are used, and with
        // neither the DRM params are cleared.
        if (licenseToken != null) {
            String licenseServer = "";
            if(licenseToken.getLicenseServers() != null && licenseToken.getLicenseServers().size() > 0) {
                licenseServer = licenseToken.getLicenseServers().get(0);
            }
            setDrmParams(new DRMParams(licenseToken.getToken(), licenseServer));
        } else {
            List<String> licenseServerHeaders = null;
            String licenseServerToken = playState != null ? playState.getLicenseServer() : null;
            if (licenseServerToken != null){
                licenseServerHeaders = playState.getLicenseServerHeaders();
                setDrmParams(new DRMParams(licenseServerToken, licenseServerHeaders));
            } else {
                setDrmParams(null);
            }

        }
    }

    /**
     * Replaces every stored token whose first action equals the new token's first action, then
     * applies the token. When nothing matches, the list is unchanged but the token is still
     * applied. A non-null token needs playState and its token list to be set.
     */
    public void updateDrmToken(DRMToken token) {
        if(token != null) {
            for(int i = 0; i<playState.getDrmToken().size(); i++) {
                if (token.getActions() != null && token.getActions().size() > 0
                        && playState.getDrmToken().get(i).getActions() != null
                        && playState.getDrmToken().get(i).getActions().size() > 0 && playState.getDrmToken().get(i).getActions().get(0).equals(token.getActions().get(0))) {
                    playState.getDrmToken().set(i, token);
                }
            }
        }
        setDrmToken(token);

    }
}
