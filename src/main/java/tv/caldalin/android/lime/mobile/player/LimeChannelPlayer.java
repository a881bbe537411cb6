/*
 * Adds advertisement-aware seeking to the channel player. Advertisement events loaded through a
 * SmartMediaManager become (start, end) intervals, and progress updates and forward-seek checks
 * compare the program position with them. When playback leaves an interval moving forward, a
 * per-channel timeout is stored. Each later progress update reduces it by the wall-clock time
 * elapsed, and while it is positive, forward seeks skip the advertisement check. startFirstUrl
 * stores the channelPlayerListener that the position conversion, progress and seek methods read.
 */
package tv.caldalin.android.lime.mobile.player;

import android.net.Uri;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.CustomLanguagesDomain;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;
import tv.caldalin.android.sdk.smartmedia.SmartMediaManager;
import tv.caldalin.android.sdk.smartmedia.data.Event;
import tv.caldalin.android.sdk.smartmedia.data.EventValue;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.android.smartplayer.utils.LogUtils;

public class LimeChannelPlayer extends ZalaChannelPlayer {

    private String TAG = LimeChannelPlayer.class.getName();

    /**
     * Five minutes, 300000 ms. Positions closer than this to the current time count as near live:
     * seeks there are not restricted, and entering an advertisement there is not tracked.
     */
    protected static long allowAdvRewindIntervalFromLive = 5 * 60 * 1000; // Значение в миллисекундах
    /**
     * Set when a progress update lands inside an advertisement interval outside the live window.
     * Cleared on the first update that lies outside every interval.
     */
    protected boolean inAdvertisementInterval = false;
    /**
     * Player position at the last in-advertisement update. A later update outside the interval
     * must have a larger position to count as watched, so seeking backward out of an advertisement
     * grants no timeout.
     */
    protected int lastPlayingPosition = 0;
    /**
     * Maps channel ids to the milliseconds left during which forward seeks skip the advertisement
     * check. Entries are added only when absent, so a running countdown is not restarted.
     */
    protected HashMap<Long, Long>  allowAdvRewindOnChannelsTimeout = new HashMap<>();
    /**
     * Gaps of 30 s or more between progress updates are not subtracted from the timeout, so a long
     * pause does not use it up in one step.
     */
    private final long MAX_VALID_UPDATE_PROGRESS_EVENT = 30000;
    /**
     * Wall-clock time of the previous onUpdateProgress call, zero before the first one.
     */
    protected long lastUpdateProgressEventTime = 0;

    /**
     * Null until the first advertisement load. It is replaced with an empty list on error or when
     * advertisements are not used.
     */
    ArrayList<Pair<Long, Long>> advertisementIntervals;

    /**
     * The SmartMedia listener is built right after the base constructor. The described video track
     * name reaches the media controller only when a controller exists and the configured name is
     * non-empty.
     */
    public LimeChannelPlayer(FragmentActivity activity, View root, ZalaPlayerScreenUtils cBase) {
        super(activity, root, cBase);
        this.initSmartMediaListener();
        if (myMediaController != null && !BaseBuildConfigConstants.DESCRIBED_VIDEO_TRACK.isEmpty()) {
            myMediaController.setDescribedVideoTackName(BaseBuildConfigConstants.DESCRIBED_VIDEO_TRACK);
        }
    }

    /**
     * Returns the shared channelPlayer, creating one on the activity's decor view on first use;
     * later calls ignore the activity passed in.
     */
    public static ZalaChannelPlayer getInstance(FragmentActivity activity) {
        if (channelPlayer == null) {
            channelPlayer = new LimeChannelPlayer(activity, activity.getWindow().getDecorView(),
                    new LimePlayerScreenUtils(activity));
        }
        return channelPlayer;
    }

    /**
     * Cоздание слушателя для взаимодействия с плеером по поводу метаданных SmartMedia
     */
    private void initSmartMediaListener() {
        smartMediaListener = new SmartMediaListener() {

            // Set through setMetadataUrl and used as the source for both advertisement and stream
            // URL requests.
            private Uri metadataUri;
            // Cleared at the start of each stream request and set only when that request succeeds.
            private Uri streamUri;

            SmartMediaManager smartMediaManager = new SmartMediaManager();
            List<Event> advEvents = null;

            @Override
            public Uri getOrCreateMetadataUrl(Uri uri)  {
                return smartMediaManager.getMetadataUrl(uri);
            }

            @Override
            public String getFriendlyNameForTrack(String externalId, String defaultValue) {
                // Looks up a custom language by external id through the activity's content
                // resolver. Its language name replaces the track label; with no match the caller's
                // default is returned.
                CustomLanguagesDomain customLanguage =
                        CustomLanguagesDomain.loadByExternalId(activity.getContentResolver(), externalId);
                if (customLanguage != null) {
                    return customLanguage.language.name;
                } else {
                    return defaultValue;
                }
            }

            @Override
            public boolean isMetadataUrl(Uri uri) {
                return smartMediaManager.isMetadataUrl(uri);
            }

            @Override
            public void setMetadataUrl(Uri metadataUri) {
                this.metadataUri = metadataUri;
            }

            @Override
            public void loadAdvertisementFromMetadata(long beginDateTime, long endDateTime) {
                // The advertisement request is made only when isAdvUsed allows it.
                if (isAdvUsed()) {
                    smartMediaManager.loadAdvertisement(
                            metadataUri,
                            beginDateTime,
                            endDateTime,
                            new SmartMediaManager.IAdvMetaDataListener() {
                                @Override
                                public void onResult(List<Event> events) {
                                    advEvents = events;

                                    // Intervals are rebuilt from scratch. Only events whose scheme
                                    // URI equals the manager's advertisement scheme contribute,
                                    // one pair per value: pts / 1000 and (pts + d) / 1000.
                                    // Example: pts 120000 and d 30000 give (120, 150).
                                    advertisementIntervals = new ArrayList<>();
                                    if (advEvents != null) {
                                        for (Event event : advEvents) {
                                            if (event.getScheme_uri().equals(SmartMediaManager.Companion.getADV_TAG_SCHEME())) {
                                                for (EventValue eventValue: event.getValues()) {
                                                    advertisementIntervals.add(
                                                            new Pair<Long, Long>(
                                                                    eventValue.getPts() / 1000,
                                                                    (eventValue.getPts() + eventValue.getD()) / 1000
                                                            ));
                                                }
                                            }
                                        }
                                    }
                                    // Also runs for a null event list, so the controller's markers
                                    // are replaced with an empty list.
                                    myMediaController.setAdvertesementPositions(advertisementIntervals);
                                }

                                @Override
                                public void onError() {
                                    // The intervals are emptied, but the controller's markers are
                                    // left as they were.
                                    advertisementIntervals = new ArrayList<>();
                                }
                            }
                    );
                } else {
                    // With advertisements not used, intervals and markers are cleared without any
                    // request.
                    advertisementIntervals = new ArrayList<>();
                    myMediaController.setAdvertesementPositions(advertisementIntervals);
                }
            }

            @Override
            public void loadUrlFromMetadata(Double savedPosition, final IMetaDataUriUpdateListener callback) {
                // The callback gets the resolved URI on success and onError otherwise;
                // savedPosition is passed through to the manager.
                streamUri = null;
                smartMediaManager.loadStreamUrl(
                        metadataUri,
                        savedPosition,
                        new SmartMediaManager.IUrlMetaDataListener() {
                            @Override
                            public void onResult(Uri uri) {
                                streamUri = uri;
                                callback.onResult(uri);
                            }
                            @Override
                            public void onError() {
                                callback.onError();
                            }
                        }
                );
            }

            @Override
            public void loadUrlFromMetadata(
                    long startPosition,
                    long endPosition,
                    final IMetaDataUriUpdateListener callback
            ) {
                // Same flow as the saved-position variant, but the request carries a start and end
                // position instead.
                streamUri = null;
                smartMediaManager.loadStreamUrl(
                        metadataUri,
                        startPosition,
                        endPosition,
                        new SmartMediaManager.IUrlMetaDataListener() {
                            @Override
                            public void onResult(Uri uri) {
                                streamUri = uri;
                                callback.onResult(uri);
                            }
                            @Override
                            public void onError() {
                                callback.onError();
                            }
                        }
                );
            }
        };
    }


    /**
     * Maps a position within playableAreaSize linearly onto the program's start..end range.
     * Example: start 1000, end 5000, position 25 of 100 gives 1000 + 0.25 * 4000 = 2000. The cast
     * truncates any fraction.
     */
    private long playerPositionToTime(int playerPosition, int playableAreaSize){
        double progress = channelPlayerListener.getStartPosition() + (double) playerPosition / playableAreaSize * (channelPlayerListener.getEndPosition() - channelPlayerListener.getStartPosition());
        return (long) progress;
    }

    /**
     * Inverse of playerPositionToTime in integer arithmetic, multiplying before dividing. Example:
     * start 1000, end 5000, time 2000, size 100 gives (1000 * 100) / 4000 = 25.
     */
    private int timeToPlayerPosition(long programPositionTime, int playableAreaSize){
        long dateInterval = channelPlayerListener.getEndPosition() - channelPlayerListener.getStartPosition();
        return (int) ((programPositionTime - channelPlayerListener.getStartPosition()) * playableAreaSize / dateInterval);
    }

    /**
     *  Проверка, включена ли на клиенте обработка метаданных для рекламы
     * @return
     * включена / нет
     */
    boolean isAdvUsed() {
        // Advertisements count only for non-test accounts, where a missing account or an unset
        // flag counts as non-test, and only when the listener reports non-skippable
        // advertisements.
        final ServiceAccount serviceAccount = MetaDataManager.Companion.getServiceAccount();
        if ((serviceAccount == null) || (serviceAccount.getIsTest() == null) || (!serviceAccount.getIsTest())) {
            if (channelPlayerListener.isNonSkipAdv()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Поиск рекламных интервалов между двумя заданными точками
     * @param startTime начало отрезка
     * @param endTime конец отрезка
     * @return все интервалы
     */
    private ArrayList<Pair<Long, Long>> getAdvertesementIntervals(long startTime, long endTime) {
        // Returns copies of each interval that contains startTime, contains endTime, or lies
        // inside the range; the inside case needs the interval end strictly before endTime.
        // Example: interval (100, 150) matches range 90..160 as inside and 90..150 by containing
        // the end. With no intervals loaded the list is empty.
        ArrayList<Pair<Long, Long>> result = new ArrayList<>();

        if (advertisementIntervals != null) {
            boolean startInAdv;
            boolean endInAdv;
            boolean advInProgram;

            for (Pair<Long, Long> advertisementInterval : advertisementIntervals) {
                startInAdv = (advertisementInterval.first <= startTime) && (startTime <= advertisementInterval.second);
                endInAdv = (advertisementInterval.first <= endTime) && (endTime <= advertisementInterval.second);
                advInProgram = (startTime <= advertisementInterval.first) && (advertisementInterval.second < endTime);
                if (startInAdv || endInAdv || advInProgram) {
                    result.add(
                            new Pair<Long, Long>(
                                    advertisementInterval.first,
                                    advertisementInterval.second
                            )
                    );
                }
            }
        }
        return result;
    }


    @Override
    public void onUpdateProgress(int duration, int playerPosition, int playableAreaSize) {
        // Record programs use the raw player position as the time; other types map it onto the
        // program range.
        long newProgramPositionTime = playerPositionToTime(playerPosition, playableAreaSize);

        if (channelPlayerListener.getEpgType() == ChannelPlayerListener.EPG_TYPE_RECORD) {
            newProgramPositionTime = playerPosition;
        }

        // The current time serves both for the distance from live and for the elapsed time between
        // updates.
        long currentPositionTime = DateInApp.getInst().getNewDateLong();

        if (getAdvertesementIntervals(newProgramPositionTime, newProgramPositionTime).isEmpty()) {
            // Leaving an advertisement forward grants the played channel its skip timeout in
            // milliseconds; for example, 60 seconds becomes 60000.
            if (inAdvertisementInterval && (lastPlayingPosition < playerPosition)) {
                long skipAdvSecTimeout = channelPlayerListener.skipAdvSecTimeout() * 1000L;
                long CurrentChannelId = channelPlayerListener.getPlayedChannelId();
                if (! allowAdvRewindOnChannelsTimeout.containsKey(CurrentChannelId)) {
                    Log.d(TAG, "Adv has been watched, allow adv rewind for " + skipAdvSecTimeout);
                    allowAdvRewindOnChannelsTimeout.put(CurrentChannelId, skipAdvSecTimeout);
                }
            }
            inAdvertisementInterval = false;
        } else if (isAdvUsed()) {
            if (!((currentPositionTime - newProgramPositionTime) < allowAdvRewindIntervalFromLive)) {
                inAdvertisementInterval = true;
                lastPlayingPosition = playerPosition;
            }
        }

        // Countdown step. Example: timeout 60000 with updates 1000 ms apart gives 59000, 58000 and
        // so on, and the entry is removed once the result reaches zero or below.
        long timeFromLastUpdateProgressEvent = currentPositionTime - lastUpdateProgressEventTime;
        if ((timeFromLastUpdateProgressEvent < MAX_VALID_UPDATE_PROGRESS_EVENT) && allowAdvRewindOnChannelsTimeout.containsKey(channelId)) {
            long tmpTimeout = allowAdvRewindOnChannelsTimeout.get(channelId) - timeFromLastUpdateProgressEvent;
            if (tmpTimeout > 0) {
                Log.d(TAG, "Allow adv rewind for: " + tmpTimeout);
                allowAdvRewindOnChannelsTimeout.put(channelId, tmpTimeout);
            } else {
                Log.d(TAG, "Adv rewind denied");
                allowAdvRewindOnChannelsTimeout.remove(channelId);
            }
        }
        // Always updated, so the next elapsed time is measured from this call even when no
        // countdown ran.
        lastUpdateProgressEventTime = currentPositionTime;
    }

    @Override
    public boolean stopUnavailableContent(int playableAreaSize, int playerPosition) {
        // A non-live program that is not recorded is stopped with a toast, and true reports the
        // stop; the position arguments are not used.
        if (
                (channelPlayerListener.getEpgType() == ChannelPlayerListener.EPG_TYPE_NON_LIVE)
                        && (!channelPlayerListener.isProgramRecorded())
        ) {
            Log.d(TAG, "Stop program because not recorded!");
            ToastUtils.show(activity, R.string.program_not_recorded);
            stop();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Проверка, есть ли реклама в интервале между двумя заданными точками
     * @param fromPlayerPosition начало отрезка
     * @param toPlayerPosition конец отрезка
     * @param playableAreaSize размер области воспроизведения
     * @return статус перемотки
     */
    @Override
    public AdvertisementStatus isRewindForwardAvailiable(int fromPlayerPosition, int toPlayerPosition, int playableAreaSize){
        // Every unrestricted case in this method returns a newly constructed default
        // AdvertisementStatus.
        if (!isAdvUsed()) {
            return new AdvertisementStatus();
        }

        long currentPositionTime = DateInApp.getInst().getNewDateLong();
        long playedChannelId = channelPlayerListener.getPlayedChannelId();

        // A positive remaining timeout for the played channel lets the seek through without
        // looking at intervals.
        if (allowAdvRewindOnChannelsTimeout.containsKey(playedChannelId)) {
            long advRewindTimeout = allowAdvRewindOnChannelsTimeout.get(playedChannelId);
            if (advRewindTimeout > 0) {
                return new AdvertisementStatus();
            }
        }

        // Only a forward seek can yield a blocking status; backward seeks fall through to the
        // default.
        boolean advRewindCondition = toPlayerPosition > fromPlayerPosition;

        // Here the player positions are mapped onto the program time range. With epgType 2
        // they are used as times directly.
        long toPositionTime = playerPositionToTime(toPlayerPosition, playableAreaSize);
        long fromPositionTime = playerPositionToTime(fromPlayerPosition, playableAreaSize);
        if (channelPlayerListener.getEpgType() == ChannelPlayerListener.EPG_TYPE_RECORD){
            toPositionTime = toPlayerPosition;
            fromPositionTime = fromPlayerPosition;
        } else {
            // When both ends lie within five minutes of now, the seek is not checked. Example: now
            // 10:00, from 9:57, to 9:59.
            boolean inLiveInterval = (currentPositionTime - toPositionTime) < allowAdvRewindIntervalFromLive;
            boolean inFromPointInterval = (currentPositionTime - fromPositionTime) < allowAdvRewindIntervalFromLive;
            if (inLiveInterval && inFromPointInterval) {
                return new AdvertisementStatus();
            }
        }

        ArrayList<Pair<Long, Long>> programAdverts = getAdvertesementIntervals(fromPositionTime, toPositionTime);
        if (!programAdverts.isEmpty() && advRewindCondition) {
            // Sorting by start makes the earliest matching advertisement the one reported.
            Collections.sort(programAdverts, new Comparator<Pair<Long, Long>>() {
                @Override
                public int compare(Pair<Long, Long> o1, Pair<Long, Long> o2) {
                    return o1.first.compareTo(o2.first);
                }
            });
            Pair<Long, Long> ad = programAdverts.get(0);
            // The remaining seconds run from the seek origin to the advertisement's end. The
            // advertisement's start value is passed on as the nearest position unchanged.
            long secondToEnd = (ad.second - fromPositionTime) / MILLS_IN_ONE_SECOND;
            AdvertisementStatus advertisementStatus = new AdvertisementStatus();
            advertisementStatus.setRewindAllow(false);
            advertisementStatus.setSecondToEnd((int) secondToEnd);
            advertisementStatus.setNearestAdvPlayerPosition(ad.first);
            return advertisementStatus;
        } else {
            return new AdvertisementStatus();
        }
    }

    @Override
    public void startFirstUrl(final FragmentActivity activity, long channelId,
                              long epgId, String channelUrl,
                              int mediaPlayerFor, int epgType,
                              PlayerListener playerListener,
                              ChannelPlayerListener channelPlayerListener,
                              int seek, String channelName) {

        LogUtils.e(TAG, " - ");
        // Switching to a different channel first saves the previous channel's media position when
        // that is allowed. The first start, with channelId 0, and restarts of the same channel
        // skip this.
        if (this.channelId != 0 && this.channelId != channelId) {
            if (canAddChannelMediaPosition()) {
                addMediaPosition(lastPlayerAction, true);
            }
        }
        this.activity = activity;
        this.channelId = channelId;
        this.epgId = epgId;
        this.epgType = epgType;
        this.seek = seek;
        this.playerListener = playerListener;
        this.channelPlayerListener = channelPlayerListener;

        // Ten percent of the program length. Example: a range of 3600000 gives 360000.
        waitTimeToSendMediaPosition = (long) (
                (channelPlayerListener.getEndPosition() - channelPlayerListener.getStartPosition()
                ) * 0.1);

        lastUpdateTime = System.currentTimeMillis();

        setVideoUrl(channelUrl);
        if (!playerListener.isFullScreen()) {
            toPreviewSize();
        }
        setTitle(channelName);

        addListener();

        // Controller state is reset so bitrate, audio, progress, time and bookmarks from the
        // previous channel do not carry over.
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.resetTime();
            myMediaController.resetProgress();
            myMediaController.setBookmarks(new ArrayList<>());
        }
        isMediaPositionNotChanged();
        switchView(3, 3);
        // Hands off to the base-class start with the seek just stored.
        startFirstUrl(this.seek);
    }

    @Override
    public void updateAllViews(FragmentActivity activity) {
        // Replaces the shared instance with a new player for the given activity. Advertisement
        // intervals and timeouts held by the current instance stay with it.
        channelPlayer = new LimeChannelPlayer(activity, activity.getWindow().getDecorView(),
                new LimePlayerScreenUtils(activity));

    }

    @Override
    public void sendOttSpy(ECareStatisticStatus statisticStatus) {
        super.sendOttSpy(statisticStatus);
    }

    /**
     * Reports that no saved media position exists, whatever the argument; the two methods below do
     * the same for program positions.
     */
    @Override
    public boolean isMediaPositionExist(boolean isArchiveChannel) {
        return false;
    }

    @Override
    public void sendJoinTimeEvent(final long joinTime) {
        super.sendJoinTimeEvent(joinTime);
    }

    @Override
    public boolean isMediaPositionProgramExist(boolean isArchiveChannel, long epgId) {
        return false;
    }

    @Override
    public boolean isMediaPositionProgramExistFromOtherChannel(boolean isArchiveChannel,
                                                               long startPosition, String title,
                                                               long endPosition, long epgId,
                                                               int epgType,
                                                               String channelName,
                                                               boolean isAdult) {
        return false;
    }

    @Override
    public void sendStatsMetaContentAction(long duration, String action, int epgType) {}
}
