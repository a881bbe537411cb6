/*
 * Plays a TV channel stream inside a preview-sized or full layout and reports viewing activity
 * through two statistics channels. Start methods such as startFirstUrl, restartUrl and startNewUrl
 * store the channel, EPG and URL and then go through switchToState, which picks a visible layer
 * with switchView and records the resulting state code. Player callbacks registered in addListener
 * and the controller handlers feed addMediaPosition and addOttSpy, which pause or resume their own
 * repeating executors. The static fields lastUpdateTime, canAddMediaPosition,
 * waitTimeToSendMediaPosition and isPause decide when position reports may go out. Being static,
 * they are shared by every ChannelPlayer instance in the process.
 */
package tv.caldalin.android.smartplayer.player;

import android.graphics.Bitmap;
import android.media.TimedText;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.enums.EPlayerAction;
import tv.caldalin.android.smartplayer.exo.ExoSmartPlayerCallback;
import tv.caldalin.android.smartplayer.listener.ChannelEpgFragmentListener;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.listener.SmartPlayerListener;
import tv.caldalin.android.smartplayer.managers.DelayedRepeatableActionExecutor;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.android.smartplayer.utils.LogUtils;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;
import tv.caldalin.android.smartplayer.views.MyMediaControllerOffset;

/** Плеер с дополнительной функциональностью для работы как телестрим
 *
 */
public abstract class ChannelPlayer extends AnimatePlayer implements IPlayer {
    public final static String TAG = ChannelPlayer.class.getSimpleName();
    /**
     * Sticky permission for position reports: once canAddChannelMediaPosition sets it to true, it
     * stays true until resetParams or onPrepared clears it. It is static, so one player's state
     * affects all instances.
     */
    private static boolean canAddMediaPosition = false;
    /**
     * Starts as true, so the position executor pauses itself on its first tick until onResume
     * clears the flag.
     */
    private static boolean isPause = true;
    /**
     * Time in milliseconds from System.currentTimeMillis when play was last started or seen, or 0
     * when reporting is halted. Pause, stop and onPause reset it to 0, which blocks the time-based
     * path in canAddChannelMediaPosition.
     */
    protected static long lastUpdateTime = 0;
    /**
     * Time in milliseconds that must pass after lastUpdateTime before the first position report.
     * The default 120000 equals two minutes, and onChangeEpg replaces it with a tenth of the
     * programme duration.
     */
    protected static long waitTimeToSendMediaPosition = 120000L;
    /**
     * channel id
     */
    public long channelId = 0;
    /**
     * epg id
     */
    public long epgId = 0;
    /**
     * Информация о блэкаутном канале
     */
    public boolean isEpgBlackoutEnabled = false;
    /**
     * ссылка на картинку блэкаута
     */
    public String epgBlackoutImageUrl = "";
    protected ChannelEpgFragmentListener channelEpgFragmentListener;
    protected ChannelPlayerListener channelPlayerListener;
    /**
     * Starts as live. onControllerPlay turns live into non-live, so after the user presses play
     * the non-live branches apply.
     */
    protected int epgType = ChannelPlayerListener.EPG_TYPE_LIVE;
    /**
     * Tick handler for position reports. While paused it stops its own executor. Otherwise it
     * sends PLAY with isCheckTime false, but only after the wait window has passed and
     * lastUpdateTime is set.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener channelMediaPositionRunnable = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {
        @Override
        public void run() {
            if (isPause) {
                channelMediaPositionHandler.pause();
            } else if (canAddChannelMediaPosition()) {
                // With isCheckTime false, addMediaPosition leaves the executor running, unless the
                // player has stopped playing while the last action was PLAY.
                if (lastUpdateTime != 0) addMediaPosition(EPlayerAction.PLAY, false);
            }
        }
    };
    /**
     * Built with 30000 as its first argument. run is invoked through this executor, and its pause
     * and resume are driven from onPause, onResume and addMediaPosition.
     */
    private DelayedRepeatableActionExecutor channelMediaPositionHandler = new DelayedRepeatableActionExecutor(30000, channelMediaPositionRunnable);
    /**
     * Tick handler for periodic activity statistics. It sends DVRLSA for live and DVRKA otherwise.
     * It does so only when the activity is not paused, the player is shown, and the live flag from
     * the last start event still matches the current EPG type.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener channelOttSpyRunnable = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {
        @Override
        public void run() {
            // isLive comes from the last DVRLS or DVRS event. After onControllerPlay turns live
            // into non-live, isLive stays true and isLiveType becomes false, so periodic events
            // stop until a DVRS start event arrives.
            if (!isPause && isPlayerShown() && isLive == isLiveType()) {
                addOttSpy(isLiveType() ? ECareStatisticStatus.DVRLSA : ECareStatisticStatus.DVRKA);
            }
        }
    };
    /**
     * Its first argument is ten times that of the position executor. addOttSpy pauses or resumes
     * it according to the event kind.
     */
    private DelayedRepeatableActionExecutor channelOttSpyHandler = new DelayedRepeatableActionExecutor(300000, channelOttSpyRunnable);
    /**
     * Listener хранилища метаданных
     */
    protected SmartMediaListener smartMediaListener = null;
    /**
     * Used only by setVideoUrl to format the DVR window bounds for one app variant.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
    /**
     * Remembered by addMediaPosition so that seekToRelative and addMediaPositionWithLastAction can
     * repeat the last action.
     */
    protected EPlayerAction lastPlayerAction = EPlayerAction.PLAY;
    /**
     * True when the most recent start event sent through addOttSpy was the live kind, DVRLS.
     */
    private boolean isLive = true;
    protected RequestManager requestManager;
    /**
     * Start and restart paths pick seek 0 for EPG_TYPE_LIVE and 1 otherwise.
     */
    private boolean isLiveType() {
        // Reads epgType through getEpgType, so it reflects later changes such as the
        // live-to-non-live switch in onControllerPlay.
        return getEpgType() == ChannelPlayerListener.EPG_TYPE_LIVE;
    }
    private int getEpgType() {
        return epgType;
    }
    /** Остановка  */
    public void resetParams() {
        // Clearing both values means only the time window can reopen reporting, and only after a
        // new lastUpdateTime is set.
        lastUpdateTime = 0;
        canAddMediaPosition = false;
    }
    /** Смена программы  */
    public void onChangeEpg(long duration) {
        // The wait becomes ten percent of the duration. For example, 3600000 gives 360000
        // milliseconds before position reports begin.
        waitTimeToSendMediaPosition = (long) (duration * 0.1);
        // Non-live programmes may report at once. Live ones must wait out the window measured from
        // the lastUpdateTime set on the next line.
        canAddMediaPosition = epgType != ChannelPlayerListener.EPG_TYPE_LIVE;
        lastUpdateTime = System.currentTimeMillis();
    }
    public ChannelPlayer(FragmentActivity activity, View playerLayout, PlayerScreenUtils playerScreenUtils, String playerType) {
        super(activity, playerLayout, playerScreenUtils, playerType);
        // Runs before requestManager is assigned, so the layout pass must not depend on Glide.
        toPreviewSize();
        requestManager = Glide.with(activity);
    }
    // region Player state methods
    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        // Shows the playing layer while keeping the current state code, so a paused or blocked
        // state is not overwritten.
        switchView(1, state);
        channelMediaPositionHandler.resume();
        channelOttSpyHandler.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        // Clearing lastUpdateTime and the sticky flag makes a resumed player wait out the full
        // window again before it reports positions.
        resetParams();
        channelMediaPositionHandler.pause();
        channelOttSpyHandler.pause();
    }
    @Override
    public void onStop() {
        super.onStop();
        // The stop event also pauses the statistics executor inside addOttSpy. Before
        // startAddOttSpy it is only held as lastEvent.
        addOttSpy(ECareStatisticStatus.stop);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    // endregion
    // region Control methods
    @Override
    public void onControllerPlay() {
        switchToState(1);
        lastUpdateTime = System.currentTimeMillis();
        // Reports PLAY with time checking, which resumes the position executor. It runs only if
        // the sticky flag or the time window allows it.
        if (canAddChannelMediaPosition()) addMediaPosition(EPlayerAction.PLAY, true);
        // After a controller play, a live stream is treated as EPG_TYPE_NON_LIVE from here on,
        // including isLiveType and seek choice.
        if (epgType == ChannelPlayerListener.EPG_TYPE_LIVE) epgType = ChannelPlayerListener.EPG_TYPE_NON_LIVE;
        // play resumes the statistics executor in addOttSpy.
        addOttSpy(ECareStatisticStatus.play);
    }
    @Override
    public void onControllerPlay(int dif) {
        // Acts only while playing and only for live content. It refreshes the timer and sends play
        // events without changing the state or the EPG type.
        if (myCaldalinPlayer.isPlaying()) {
            if (epgType == ChannelPlayerListener.EPG_TYPE_LIVE) {
                lastUpdateTime = System.currentTimeMillis();
                if (canAddChannelMediaPosition()) addMediaPosition(EPlayerAction.PLAY, true);
                addOttSpy(ECareStatisticStatus.play);
            }
        }
    }
    @Override
    public void onControllerPause() {
        switchToState(2);
        // With lastUpdateTime at 0, the report below goes out only if the sticky flag was already
        // set.
        lastUpdateTime = 0;
        if (canAddChannelMediaPosition()) addMediaPosition(EPlayerAction.PAUSE, true);
        // The pause-type event and the following pause event both pause the statistics executor.
        // The server receives both.
        if (epgType == ChannelPlayerListener.EPG_TYPE_LIVE) addOttSpy(ECareStatisticStatus.DVRLP);
        else addOttSpy(ECareStatisticStatus.DVRP);
        addOttSpy(ECareStatisticStatus.pause);
    }
    // endregion
    // region States switching
    @Override
    public void toPreviewSize() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        int mode = 0;
        // Mode 2 with centered gravity is used when only the player is shown. Otherwise mode 0 is
        // used, top-aligned. The mode is passed to every preview size and margin getter.
        if (onlyPlayer) {
            mode = 2;
            params.gravity = Gravity.CENTER;
        } else {
            params.gravity = Gravity.TOP;
        }
        params.width = playerScreenUtils.getPreviewWidth(mode);
        params.height = playerScreenUtils.getPreviewHeight(mode);
        params.topMargin = playerScreenUtils.getPreviewTopMargin(mode);
        params.leftMargin = playerScreenUtils.getPreviewLeftMargin(mode);
        container.setLayoutParams(params);
        setVideoAnimateSize(false, false);
    }
    @Override
    public void switchToState(int currentState) {
        // States map to views and stored state codes: 0 starts loading and stores 1, 1 resumes, 2
        // pauses, 3 shows the stub, 4 shows the error view but stores 3, 6 shows the block view, 7
        // pauses with the image and stub layers, 8 shows the error view and stores 2, and 9 shows
        // the blackout. Codes without a case, such as 5, change nothing.
        switch (currentState) {
            case 0:
                // A blackout channel never starts playback. States 0 and 1 are redirected to 9,
                // which stops playback.
                if (isEpgBlackoutEnabled) {
                    switchToState(9);
                } else {
                    switchView(currentState, 1);
                    // For recordings the player is told to begin as soon as it is prepared. It
                    // then starts at the stored seek value.
                    if (epgType == ChannelPlayerListener.EPG_TYPE_RECORD) myCaldalinPlayer.setStartWhenPrepared(true);
                    startPlay(seek);
                }
                break;
            case 1:
                if (isEpgBlackoutEnabled) {
                    switchToState(9);
                } else {
                    // Resuming is only possible from playing, paused, blocked or state 7. From any
                    // other state, such as stub 3 or error, playback restarts through state 0.
                    if (state == 2 || state == 1 || state == 6 || state == 7) {
                        resume();
                        switchView(currentState, currentState);
                    } else {
                        switchToState(0);
                    }
                }
                break;
            case 2:
                pause();
                switchView(currentState, currentState);
                break;
            case 3:
                switchView(currentState, currentState);
                break;
            case 4:
                // The error view is shown, but the stored state becomes 3. Later starts in
                // startNewUrl and switchToState(1) then take the full restart path.
                switchView(currentState, 3);
                break;
            case 6:
                switchView(currentState, currentState);
                break;
            case 7:
                pause();
                switchView(currentState, currentState);
                break;
            case 8:
                // The error view is shown, but the stored state becomes 2. getState and
                // switchToState(1) then treat the player as paused.
                switchView(4, 2);
                break;
            case 9:
                // Playback stops before the blackout image is shown. The stored state becomes 3,
                // so any later start goes through a full restart.
                stopPlayback();
                switchView(currentState, 3);
                break;
        }
    }
    @Override
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void switchView(int nextView, int nextState) {
        // Each view case sets all seven layers explicitly, so the previous view never leaks
        // through. A nextView without a case leaves the layers unchanged but still stores
        // nextState.
        String imgUrlWithout = null;
        switch (nextView) {
            case 0:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                resetImageLayout();
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                myMediaController.setAutoHide(true);
                mediaPlayerNeverStarted = false;
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                myMediaController.setAutoHide(false);
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.VISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 4:
                videoContent.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 5:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.VISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 6:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.VISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 7:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.VISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.INVISIBLE);
                break;
            case 9:
                videoContent.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                blockView.setVisibility(View.INVISIBLE);
                imgBlackout.setVisibility(View.VISIBLE);
                String imgUrl = getIconFullUrl(epgBlackoutImageUrl);
                if (imgUrl != null) {
                    // отрезаем всё, что идёт после первого '&', и заменяем "//" на "/" (кроме "://" после схемы)
                    imgUrlWithout = imgUrl.split("&")[0].replaceAll("(?<!:)//", "/");
                }
                // If getIconFullUrl returned null, imgUrlWithout is still null here and is passed
                // to Glide as is. The ic_empty_view drawable is set as the error image.
                requestManager
                        .load(imgUrlWithout)
                        .error(R.drawable.ic_empty_view)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imgBlackout);
                break;
        }
        // The state is stored after the views change, and callers such as getState read it later.
        this.state = nextState;
    }
    // endregion
    // region Listeners
    @Override
    public void addListener() {
        // Called again by every start path, so the callbacks always capture the current listeners
        // and EPG type.
        addTouchListener();
        if (myMediaController != null) {
            myMediaController.setSurfaceViewListeners(myCaldalinPlayer, playerListener, channelPlayerListener, smartMediaListener);
            myMediaController.setEnabled(myCaldalinPlayer.isPrepared());
            myMediaController.setClickable(true);
        }
        // Adapter from player callbacks to this class. Most methods forward to the ChannelPlayer
        // hooks, and the overridden ones are the main source of statistics events.
        myCaldalinPlayer.setListeners(new SmartPlayerListener() {
            @Override
            public int getCurrentPositionRelative() {
                return ChannelPlayer.this.myCaldalinPlayer.getCurrentPositionRelative();
            }
            @Override
            public void onStartSeekFromOnline() {
                if (canAddChannelMediaPosition()) addMediaPosition(EPlayerAction.PLAY, true);
            }
            @Override
            public void onSeekComplete(SmartPlayer player) {
                onPlayerSeekCompletion();
            }
            @Override
            public void onPrepared(SmartPlayer player, boolean alreadyPlaying) {
                // Preparation restarts the timing window and clears the sticky flag. Live streams
                // must then wait out waitTimeToSendMediaPosition.
                lastUpdateTime = System.currentTimeMillis();
                canAddMediaPosition = false;
                onPlayerPrepared();
                myMediaController.update();
                if (alreadyPlaying) {
                    // alreadyPlaying picks start or pause events. Only non-live content sets the
                    // sticky flag and reports its position at once.
                    if (epgType == ChannelPlayerListener.EPG_TYPE_LIVE) {
                        addOttSpy(ECareStatisticStatus.DVRLS);
                    } else {
                        canAddMediaPosition = true;
                        addMediaPosition(EPlayerAction.PLAY, true);
                        addOttSpy(ECareStatisticStatus.DVRS);
                    }
                } else {
                    if (epgType == ChannelPlayerListener.EPG_TYPE_LIVE) {
                        addOttSpy(ECareStatisticStatus.DVRLP);
                    } else {
                        canAddMediaPosition = true;
                        addMediaPosition(EPlayerAction.PAUSE, true);
                        addOttSpy(ECareStatisticStatus.DVRP);
                    }
                }
            }
            @Override
            public boolean onInfo(SmartPlayer player, int what, int extra) {
                return onPlayerInfo(what, extra);
            }
            @Override
            public boolean onError(SmartPlayer smartPlayer, int what, int extra) {
                // Data-disconnect errors send no statistics event, but every error, that one
                // included, still reaches onPlayerError.
                if (what != ExoSmartPlayerCallback.HTTP_DATA_DISCONNECT_EXCEPTION_CODE) {
                    if (epgType == ChannelPlayerListener.EPG_TYPE_LIVE) {
                        addOttSpy(ECareStatisticStatus.DVRLE);
                    } else {
                        addOttSpy(ECareStatisticStatus.DVRE);
                    }
                }
                return onPlayerError(what, extra);
            }
            @Override
            public void onCompletion(SmartPlayer smartPlayer) {
                onPlayerCompletion();
                // On completion, non-channel listener types fall back to the stub state. Channel
                // types keep their state.
                if (playerListener.getType() != PlayerListener.TYPE_CHANNEL) switchToState(3);
            }
            @Override
            public void onVideoSizeChanged(SmartPlayer player, int width, int height, float pixelWidthHeightRatio) {
                applyAspectRatio();
                // After an aspect change, the playing layer is re-shown only while playing and not
                // blocked. The stored state is kept.
                if (myCaldalinPlayer.isPrepared() && myCaldalinPlayer.isPlaying() && state != 6) {
                    switchView(1, state);
                }
            }
            @Override
            public void onAudioCapabilitiesChanged() {
            }
            @Override
            public void onTracksChanged(tv.caldalin.smlexoplayer.Player.TrackInfo[][] trackInfo, int[] newTracks) {
            }
            @Override
            public void onRenderedFirstFrame() {
            }
            @Override
            public void onBufferingUpdate(SmartPlayer smartPlayer, boolean isBuffering) {
                // Buffering also refreshes the controller's stream and bitrate info, and shows the
                // controller.
                onPlayerBufferingUpdate(isBuffering);
                myMediaController.updateAudioStream();// Обновляем информацию о потоках и битрейте, после их выбора на плеере
                myMediaController.showAndUpdate();
            }
            @Override
            public void onTimedText(SmartPlayer smartPlayer, TimedText timedText) {
            }
            @Override
            public void onUpdateProgress(int duration, int playerPosition, int playableAreaSize) {
                ChannelPlayer.this.onUpdateProgress(duration, playerPosition, playableAreaSize);
            }
            @Override
            public boolean stopUnavailableContent(int playableAreaSize, int playerPosition) {
                return ChannelPlayer.this.stopUnavailableContent(playableAreaSize, playerPosition);
            }

            @Override
            public AdvertisementStatus isRewindForwardAvailiable(int fromPlayerPosition, int toPlayerPosition,
                                                                 int playableAreaSize) {
                return ChannelPlayer.this.isRewindForwardAvailiable(fromPlayerPosition, toPlayerPosition, playableAreaSize);
            }
        }, playerListener, channelPlayerListener, smartMediaListener);
    }
    // endregion
    /**
     * Ошибки видео-плэера
     */
    @Override
    public void onPlayerError(int errorCode) {
        // Same statistics rule as the player's onError callback: data-disconnect codes are not
        // reported. The call then forwards with 0 as extra.
        if (errorCode != ExoSmartPlayerCallback.HTTP_DATA_DISCONNECT_EXCEPTION_CODE) {
            if (epgType == ChannelPlayerListener.EPG_TYPE_LIVE) {
                addOttSpy(ECareStatisticStatus.DVRLE);
            } else {
                addOttSpy(ECareStatisticStatus.DVRE);
            }
        }
        onPlayerError(errorCode, 0);
    }
    /**
     * Показываем загрузочный экран
     */
    @Override
    public void isShowLoadingBlock(Player.Callback callback) {
        // The callback is stored either way. If the loading layer is not visible, it is answered
        // at once with false and 0. Otherwise it is only stored.
        if (loading.getVisibility() != View.VISIBLE) {
            this.callback = callback;
            callback.onResult(false, 0L);
        } else {
            this.callback = callback;
        }
    }

    @Override
    public boolean canOpenFullScreen() {
        // Depends only on the player object existing, not on whether it is prepared or playing.
        return myCaldalinPlayer != null;
    }

    @Override
    public int getState() {
        // A stored playing state is reported as paused, 2, when the player exists but is not
        // actually playing.
        if (state == 1) {
            if (myCaldalinPlayer != null && !myCaldalinPlayer.isPlaying()) {
                return 2;
            }
        }
        return state;
    }

    public AdvertisementStatus isRewindForwardAvailiable(int fromPlayerPosition, int toPlayerPosition,
                                                         int playableAreaSize) {
        // The base returns a freshly constructed status on every call. The player callback in
        // addListener routes rewind checks here.
        return new AdvertisementStatus();
    }

    public abstract void resetImageLayout();
    public void showPlayer() {
        // Shows the player in mode 1.
        showPlayer(1);
    }
    public void startFirstUrl(FragmentActivity activity, long channelId, long epgId, String videoUrl, int mediaPlayerFor , int epgType,
                              PlayerListener playerListener, ChannelPlayerListener playerOttListener, int seek, String title) {
        LogUtils.e(TAG, " - ");
        this.activity = activity;
        this.channelId = channelId;
        this.epgId = epgId;
        this.epgType = epgType;
        this.seek = seek;
        // Both listeners must be assigned before setVideoUrl, because setVideoUrl reads the app
        // variant from playerListener and may read the DVR window from channelPlayerListener.
        this.playerListener = playerListener;
        channelPlayerListener = playerOttListener;
        setVideoUrl(videoUrl);
        toPreviewSize();
        showPlayer();
        setTitle(title);
        addListener();
        if (myMediaController != null) {
            myMediaController.resetBitrate();// Обнулить выбранный битрейт
            myMediaController.resetAudioStream();// Обнулить выбранную дорожку аудио
            myMediaController.resetOnlineProgress();// Обнулить онлайн - ранее данный канав
            myMediaController.resetTime();// Обнулить время при старте нового канала
            myMediaController.resetProgress();
        }
        isMediaPositionNotChanged();
        // Stub view and state 3 are set first. Then startFirstUrl(long) goes through
        // switchToState(1), which falls through to a fresh start at state 0.
        switchView(3, 3);
        // When a stored media position exists, playback is not started here.
        if (!isMediaPositionExist(true)) startFirstUrl(seek);
    }
    public void startFirstUrl(FragmentActivity activity, long channelId, long epgId, PlayerListener playerListener, ChannelPlayerListener playerOttListener) {
        this.activity = activity;
        this.channelId = channelId;
        this.epgId = epgId;
        // Idle setup without a stream: empty URL, stub state 3, seek 0 and non-live type. Nothing
        // here starts playback.
        this.epgType = ChannelPlayerListener.EPG_TYPE_NON_LIVE;
        videoUrl = "";
        state = 3;
        seek = 0;
        this.playerListener = playerListener;
        channelPlayerListener = playerOttListener;
        // channelEpgFragmentListener is dereferenced without a check, so
        // setChannelEpgFragmentListener must be called before this overload.
        channelEpgFragmentListener.setPlayedEpgProgress(0);
        isMediaPositionNotChanged();
        // The player is rewound to relative 0 without calling seekToRelative, so no position
        // report is sent.
        myCaldalinPlayer.seekToRelative(0);
        toPreviewSize();
        setTitle("");
        addListener();
        // Marks playback as never started. switchView(1, …) and startFirstUrl(long) clear the mark
        // again.
        mediaPlayerNeverStarted = true;
        if (myMediaController != null) {
            myMediaController.resetBitrate();// Обнулить выбранный битрейт
            myMediaController.resetAudioStream();// Обнулить выбранную дорожку аудио
            myMediaController.resetOnlineProgress();// Обнулить онлайн - ранее данный канав
            myMediaController.resetTime();// Обнулить время при старте нового канала
            myMediaController.resetProgress();
        }
    }
    public void restartUrl(String videoUrl, long channelId, long epgId, int epgType, String title, boolean newChannel, boolean isKind) {
        LogUtils.e(TAG, "newChannel: " + newChannel);
        isMediaPositionNotChanged();
        // epgType is set before setVideoUrl and before the seek choice, so both use the new type.
        this.epgType = epgType;
        setVideoUrl(videoUrl);
        this.channelId = channelId;
        this.epgId = epgId;
        setTitle(title);
        if (!isKind) showPlayer();

        // Live starts at 0 and other types at 1. For example, a recording gets 1.
        int seek = epgType == ChannelPlayerListener.EPG_TYPE_LIVE ? 0 : 1;
        // Обнулить общие параметры для плеера в зависимости от канала)
        if (newChannel) {
            if (myMediaController != null) {
                myMediaController.resetBitrate();// Обнулить выбранный битрейт
                myMediaController.resetAudioStream();// Обнулить выбранную дорожку аудио
                myMediaController.resetOnlineProgress();// Обнулить онлайн - ранее данный канав
            }
            // For a new channel, the start runs only when no stored media position exists. The
            // local seek is passed directly, and this.seek is not updated.
            if (!isMediaPositionExist(false)) {
                startNewUrl(seek);
            }
        } else {
            // The same channel in live mode asks the listener for the current and start times,
            // then forces seek 0.
            if (epgType == ChannelPlayerListener.EPG_TYPE_LIVE && channelPlayerListener != null) {
                MyMediaControllerOffset.getNowTime(channelPlayerListener.getAuthorizeServerTime(), channelPlayerListener.getAuthorizeDeviceTime(), channelPlayerListener.getNowDeviceTime());
                channelPlayerListener.getStartPosition();
                seek = 0;
            }
            this.seek = seek;
            // The stub step stores state 3, and state 0 then shows loading and calls startPlay
            // with this.seek.
            switchToState(3);
            switchToState(0);
        }
    }
    public void startNewUrl(String videoUrl, long channelId, long epgId, int epgType, String title, boolean newChannel,
                            boolean isKind, boolean force) {
        // The shorter overload defaults seek to 0. In the 9-argument method, non-live content then
        // starts at 1 and live content at 0.
        startNewUrl(videoUrl, channelId, epgId, epgType, title, newChannel, isKind, force, 0);
    }

    public void startNewUrl(String videoUrl, long channelId, long epgId, int epgType, String title, boolean newChannel,
                            boolean isKind, boolean force, int seek) {
        LogUtils.e(TAG, "newChannel: " + newChannel);
        isMediaPositionNotChanged();
        // A null current URL is normalised to an empty string, and playback is stopped, so the
        // substring and equals calls below cannot fail on null.
        if (this.videoUrl == null) {
            this.videoUrl = "";
            stopPlayback();
        }
        // The previous type is kept to detect a same-URL switch between live and non-live.
        long oldType = this.epgType;
        this.channelId = channelId;
        this.epgId = epgId;
        this.epgType = epgType;

        String utlFormatedFromParametr = null;
        if (videoUrl != null) {
            // Only the part before the first "?" is compared, so query parameters, including the
            // DVR window added by setVideoUrl, never count as a URL change.
            int cutFrom = videoUrl.contains("?") ? videoUrl.indexOf("?") : videoUrl.length();
            utlFormatedFromParametr = videoUrl.substring(0, cutFrom);
        }
        // The current URL is stripped the same way.
        String oldUrl = this.videoUrl.substring(0, this.videoUrl.contains("?") ? this.videoUrl.indexOf("?") : this.videoUrl.length());
        boolean isHasMetaData = false;
        // A URL recognised as a metadata URL always forces a reload.
        if (smartMediaListener != null && videoUrl != null) {
            Uri url = Uri.parse(videoUrl);
            isHasMetaData = smartMediaListener.isMetadataUrl(url);
        }
        if (videoUrl != null && (!oldUrl.equals(utlFormatedFromParametr)
                || oldUrl.equals(utlFormatedFromParametr) && (oldType != epgType) || state == 3
                || state == 4 || isHasMetaData)) {
            setVideoUrl(videoUrl);
            setTitle(title);
            if (!isKind) showPlayer();
            // Live content or an explicit seek is used as given. A non-live request with seek 0
            // becomes 1.
            int seekTo = epgType == ChannelPlayerListener.EPG_TYPE_LIVE || seek != 0 ? seek : 1;
            // Обнулить общие параметры для плеера в зависимости от канала)
            if (newChannel) {
                if (myMediaController != null) {
                    myMediaController.resetBitrate();// Обнулить выбранный битрейт
                    myMediaController.resetOnlineProgress();// Обнулить онлайн - ранее данный канав
                }
                // force skips the stored-position check. A new channel without force starts only
                // when no stored media position exists.
                if (!force) {
                    if (!isMediaPositionExist(false)) {
                        startNewUrl(seekTo);
                    }
                } else {
                    startNewUrl(seekTo);
                }
            } else {
                startNewUrl(seekTo);
            }
        } else {
            // The same stream continues: a start event resumes the statistics executor, and the
            // seek below reports the last player action.
            addOttSpy(this.epgType == ChannelPlayerListener.EPG_TYPE_LIVE ? ECareStatisticStatus.DVRLS : ECareStatisticStatus.DVRS);
            // Seek 0 is changed to 1 here even for live content.
            seekToRelative(seek != 0 ? seek : 1);
        }
    }
    protected void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        // For this variant, the DVR window is appended as a query. The listener's start and end
        // positions are turned into dates with new Date, as epoch milliseconds, and formatted with
        // dateFormat.
        if (playerListener.getAppVariant() == EAppVariant.PRIME_TEL) {
            long startPosition = channelPlayerListener.getStartPosition();
            long endPosition = channelPlayerListener.getEndPosition();
            this.videoUrl += "?DVR&start=" + dateFormat.format(new Date(startPosition)) + "&end=" + dateFormat.format(new Date(endPosition));
        }
    }
    public abstract void loadNewDataIfMediaPositionExist(long position);
    // ================ StartPlay ==============
    @Override
    public void startFirstUrl(long position) {
        generateCsi();
        // Statistics events are held in lastEvent until startAddOttSpy. Clearing lastEvent keeps
        // an event from an earlier session from being flushed.
        isStartOtt = false;
        lastEvent = null;
        isMediaPositionNotChanged();
        loadNewDataIfMediaPositionExist(position);
        mediaPlayerNeverStarted = false;
        // Playback starts through state 1. From states other than 1, 2, 6 and 7 this becomes a
        // full start via state 0.
        switchToState(1);
    }
    @Override
    public void startNewUrl(long position) {
        // A stop event for the current stream is sent first. It also pauses the statistics
        // executor.
        addOttSpy(ECareStatisticStatus.stop); // остановку нового канала
        loadNewDataIfMediaPositionExist(position);
        // Moving through stub state 3 first means the state 1 check is never involved. State 0
        // always calls startPlay with the stored seek.
        switchToState(3);
        switchToState(0);
    }
    @Override
    public int getTextureWidth() {
        return myCaldalinPlayer.getTextureWidth();
    }
    @Override
    public int getTextureHeight() {
        return myCaldalinPlayer.getTextureHeight();
    }
    @Override
    public int getVideoWidth() {
        return myCaldalinPlayer.getVideoWidth();
    }
    @Override
    public int getVideoHeight() {
        return myCaldalinPlayer.getVideoHeight();
    }
    @Override
    public boolean isPlaying() {
        return myCaldalinPlayer.isPlaying();
    }
    @Override
    public int getMediaPlayerFor() {
        // Always 0 for channel players.
        return 0;
    }
    /** переходим на другую позицию - запускаем воспроизведение с этой позиции
     */
    public void seekToRelative(int pos) {
        if (myCaldalinPlayer != null) {
            // The player's difference time is reset before the seek, and the controller is
            // refreshed afterwards.
            myCaldalinPlayer.resetDifferenceTime();
            myCaldalinPlayer.seekToRelative(pos);
        }
        if (myMediaController != null) {
            myMediaController.updateRecorded();
            myMediaController.updateNextPrev();
            myMediaController.updatePausePlay();
            myMediaController.show();
        }
        // Repeats the last action with time checking. For PLAY this resumes the position executor,
        // and for PAUSE or STOP it halts reporting.
        addMediaPosition(lastPlayerAction, true);
    }

    protected boolean canAddChannelMediaPosition() {
        long nowTime = System.currentTimeMillis();
        // Sticky OR: already allowed, or lastUpdateTime is set and more than the wait has passed.
        // For example, lastUpdateTime 1000 and now 122001 give 121001 > 120000, so it becomes
        // true. lastUpdateTime 0 never opens it.
        canAddMediaPosition = canAddMediaPosition || lastUpdateTime != 0 && nowTime - lastUpdateTime > waitTimeToSendMediaPosition;
        return canAddMediaPosition;
    }
    /**
     * отправить на сервер лог действий(заморозить на n - секунд)
     */
    public void addMediaPositionWithLastAction(boolean isCheckTime) {
        // Uses the action remembered by the last addMediaPosition call, which starts as PLAY.
        addMediaPosition(lastPlayerAction, isCheckTime);
    }
    /**
     * Отправить на сервер лог действий(заморозить на n - секунд)
     */
    public void addMediaPosition(EPlayerAction action, boolean isCheckTime) {
        lastPlayerAction = action;
        // isCheckTime false is the periodic tick path. It only pauses the executor when PLAY is
        // reported but nothing is playing.
        if (!isCheckTime) {
            if (action == EPlayerAction.PLAY && !myCaldalinPlayer.isPlaying()) {
                channelMediaPositionHandler.pause();
            }
        } else {
            // With time checking, PAUSE and STOP clear lastUpdateTime and pause the executor, and
            // PLAY resumes it. Other actions leave the executor as it is.
            switch (action) {
                case PAUSE:
                    lastUpdateTime = 0;
                    channelMediaPositionHandler.pause();
                    break;
                case PLAY:
                    channelMediaPositionHandler.resume();
                    break;
                case STOP:
                    lastUpdateTime = 0;
                    channelMediaPositionHandler.pause();
                    break;
            }
        }
        // Sent on both paths, after the executor bookkeeping.
        sendMediaPosition(action, isCheckTime);
    }
    @Override
    public void startAddOttSpy() {
        // Only the single latest event held before start is flushed. Earlier ones were overwritten
        // in lastEvent.
        isStartOtt = true;
        if (lastEvent != null) addOttSpy(lastEvent);
    }
    /**
     * Отправить на сервер действие пользователя(каждые пять минут если играет видео)
     */
    @Override
    public void addOttSpy(ECareStatisticStatus event) {
        // Before startAddOttSpy, every event except the two error kinds is held and not sent. Each
        // new held event replaces the previous one.
        if (!isStartOtt && event != ECareStatisticStatus.DVRLE && event != ECareStatisticStatus.DVRE) {
            lastEvent = event;
            return;
        }
        // необходимо остановить на паузе для определенного типа логгирования
        if (event.equals(ECareStatisticStatus.DVRLSA) || event.equals(ECareStatisticStatus.DVRKA)) {
            // Periodic events stop their own executor when playback has stopped. The event is
            // still sent.
            if (!myCaldalinPlayer.isPlaying()) {
                channelOttSpyHandler.pause();
            }
        } else if (event.equals(ECareStatisticStatus.DVRLS) || event.equals(ECareStatisticStatus.DVRS)) {
            // Start events record whether the session is live, which the periodic runnable
            // compares against isLiveType.
            isLive = event.equals(ECareStatisticStatus.DVRLS);
            channelOttSpyHandler.resume();
        } else if (event.equals(ECareStatisticStatus.DVRLP) || event.equals(ECareStatisticStatus.DVRP)
                || event.equals(ECareStatisticStatus.pause) || event.equals(ECareStatisticStatus.stop)) {
            // Pause, stop and paused-start events halt the periodic statistics. Other events leave
            // the executor unchanged.
            channelOttSpyHandler.pause();
        } else if (event.equals(ECareStatisticStatus.play)) {
            channelOttSpyHandler.resume();
        }
        // Every event that passed the start gate is sent, whatever the executor did.
        sendOttSpy(event);
    }
    public void setChannelEpgFragmentListener(ChannelEpgFragmentListener channelEpgFragmentListener) {
        // The listener is also passed on to the media controller when one exists.
        this.channelEpgFragmentListener = channelEpgFragmentListener;
        if (myMediaController != null) {
            myMediaController.setChannelEpgFragmentListener(channelEpgFragmentListener);
        }
    }
    public void onStartSeekToProcess() {
        // Only the loading layer is shown. The stored state is not changed.
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Hook reached from the player's progress callback. It does nothing in this class.
     */
    public void onUpdateProgress(int duration, int playerPosition, int playableAreaSize) {
    }

    /**
     * Hook reached from the player callback. It returns false here.
     */
    public boolean stopUnavailableContent(int playableAreaSize, int playerPosition) {
        return false;
    }

    public void setBlocked() {
        // State 6 shows the block layer without pausing the player. Reporting and statistics then
        // follow the same sequence as onControllerPause.
        switchToState(6);
        lastUpdateTime = 0;
        if (canAddChannelMediaPosition()) addMediaPosition(EPlayerAction.PAUSE, true);
        if (epgType == ChannelPlayerListener.EPG_TYPE_LIVE) addOttSpy(ECareStatisticStatus.DVRLP);
        else addOttSpy(ECareStatisticStatus.DVRP);
        addOttSpy(ECareStatisticStatus.pause);
    }

    @Override
    public Bitmap getBitmap() {
        // Always null for this player.
        return null;
    }
}
