/*
 * Runs one on-demand video through its whole playback life. The start methods take a URL and id,
 * reset the controller, register listeners, and then either start playback or stop, based on a
 * saved-position check. Integer states go through switchToState, which drives the player, and
 * switchView, which stores the state and picks the visible overlays: 0 shows loading, 1 and 2 show
 * plain video, 3 shows the image layout, 4 shows the error view. Player events, controller
 * callbacks and lifecycle methods all lead to addMediaPosition and addOttSpy, which pause or
 * resume two repeating executors and forward reports. Several fields are static, so timing and
 * pause flags are shared by every instance.
 */
package tv.caldalin.android.smartplayer.player;

import android.graphics.Bitmap;
import android.media.TimedText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.enums.EPlayerAction;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListenerStub;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.listener.SmartPlayerListener;
import tv.caldalin.android.smartplayer.managers.DelayedRepeatableActionExecutor;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

/**
 * Movie player
 *
 */
public abstract class MoviePlayer extends AnimatePlayer implements IPlayer {

    private final String TAG = MoviePlayer.class.getSimpleName();

    /**
     * Stays -1 until a start method sets it; it is also the key into startTimeEventMap for
     * join-time measurement.
     */
    protected long videoId = -1L;
    /**
     * Only controls whether addOttSpy forwards to sendOttSpy; the two main start methods set it,
     * while startFirstUrlWithError keeps the previous value.
     */
    protected boolean purchased = false;
    protected long filmDuration = 0L;
    /**
     * Changed and read only through the three lock methods at the end of the class.
     */
    private boolean isMediaPositionsLocked = false;

    /**
     * Static, so it is shared across instances. It is stamped with wall-clock time on play or
     * prepare and reset to 0 on pause or stop; 0 means no interval is running for
     * canAddMediaPosition.
     */
    protected static long lastUpdateTime = 0;
    private static boolean canAddMediaPosition = false;
    /**
     * Static and initially true, so both repeating runnables stay idle until some instance's
     * onResume clears it.
     */
    private static boolean isPause = true;
    /**
     * Starts at 120000 and is overwritten with the media duration on every buffering update; being
     * static, the new value affects all instances.
     */
    protected static long waitTimeToSendMediaPosition = 120000;
    /**
     * Maps videoId to the wall-clock time of the prepare callback; the first rendered frame
     * removes the entry after computing join time.
     */
    protected HashMap<Long, Long> startTimeEventMap = new HashMap<>();

    /**
     * Static override read by toPreviewSize: when true, playerWidth and playerHeight replace the
     * computed preview size and the left margin becomes 0.
     */
    public static boolean isPositionPlayerManually = false;
    public static int playerWidth;
    public static int playerHeight;

    protected SmartMediaListener smartMediaListener = null;
    /**
     * The last action passed to addMediaPosition; seekToRelative reports it again after a seek.
     */
    EPlayerAction lastPlayerAction = EPlayerAction.PLAY;

    public MoviePlayer(FragmentActivity activity, View view, PlayerScreenUtils playerScreenUtils, String contentName) {
        super(activity, view, playerScreenUtils, contentName);
        // Runs after the super constructor, which must already have set container and
        // playerScreenUtils.
        toPreviewSize();
    }

    /**
     * Latching check: once true it stays true, because the static field is ORed in. Example:
     * lastUpdateTime 1,000,000, now 1,130,000, wait 120000 gives 130000 > 120000, so true from
     * then on, even after lastUpdateTime returns to 0.
     */
    private boolean canAddMediaPosition() {
        long currentTime = System.currentTimeMillis();
        canAddMediaPosition = canAddMediaPosition || (lastUpdateTime != 0 && (currentTime - lastUpdateTime) > waitTimeToSendMediaPosition);
        return canAddMediaPosition;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing isPause re-enables both runnables; switchView(1, state) shows the video layer
        // without changing the stored state.
        isPause = false;
        switchView(1, state);
        mediaPositionHandler.resume();
        ottSpyHandler.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        mediaPositionHandler.pause();
        ottSpyHandler.pause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Skipped after completion, because onCompletion has already reported STOP.
        if (myCaldalinPlayer != null && !myCaldalinPlayer.isCompletion()) {
            addMediaPosition(EPlayerAction.STOP, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onControllerPlay() {
        // switchToState(1) either resumes or restarts from seek; lastUpdateTime is stamped before
        // the PLAY report is sent.
        switchToState(1);
        lastUpdateTime = System.currentTimeMillis();
        addMediaPosition(EPlayerAction.PLAY, true);
        addOttSpy(ECareStatisticStatus.play);
    }

    @Override
    public void onControllerPlay(int position) {
        lastUpdateTime = System.currentTimeMillis();
        // Seek is set before the state change, so if case 1 falls back to case 0, startPlay uses
        // this position. No position or statistic report is sent on this path.
        setSeek(position);
        switchToState(1);
    }

    @Override
    public void onControllerPause() {
        switchToState(2);
        lastUpdateTime = 0;
        addMediaPosition(EPlayerAction.PAUSE, true);
        addOttSpy(ECareStatisticStatus.pause);
    }

    @Override
    public void toPreviewSize() {
        // The cast requires the container's params to be FrameLayout.LayoutParams, otherwise it
        // throws ClassCastException. With the manual override, the computed top margin is kept but
        // width, height and left margin are replaced.
        FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        previewParams.width = playerScreenUtils.getPreviewWidth(1);
        previewParams.height = playerScreenUtils.getPreviewHeight(1);
        previewParams.topMargin = playerScreenUtils.getPreviewTopMargin(1);
        previewParams.leftMargin = playerScreenUtils.getPreviewLeftMargin(1);
        previewParams.gravity = Gravity.TOP;
        if (isPositionPlayerManually) {
            previewParams.leftMargin = 0;
            previewParams.width = playerWidth;
            previewParams.height = playerHeight;
        }
        container.setLayoutParams(previewParams);
        setVideoAnimateSize(false, true);
    }

    @Override
    public void switchToState(int state) {
        switch (state) {
            case 0:
                switchView(state, 1);
                startPlay(seek);
                break;
            case 1:
                // Requires the player field to be non-null here, because it is dereferenced
                // without a check.
                if ((this.state == 2 || this.state == 1) && !myCaldalinPlayer.isCompletion()) {
                    resume();
                    switchView(state, state);

                } else {
                    switchToState(0);
                }
                break;
            case 2:
                pause();
                switchView(state, state);
                break;
            case 3:
                switchView(state, state);
                break;
            case 4:
                switchView(state, 3);
                break;
        }
    }

    @Override
    public void switchView(int layer, int mediaPlayerState) {
        state = mediaPlayerState;
        switch (layer) {
            case 0:
                myMediaController.setAutoHide(true);
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.VISIBLE);
                break;
            case 1:
                myMediaController.setAutoHide(true);
                mediaPlayerNeverStarted = false;
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                stubView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                myMediaController.setAutoHide(false);
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                stubView.setVisibility(View.VISIBLE);
                break;
            case 4:
                videoContent.setVisibility(View.VISIBLE);
                loading.setVisibility(View.INVISIBLE);
                setImageLayoutVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                stubView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void addListener() {
        // Every start method calls this, so a new listener object is built and registered again
        // for each URL.
        addTouchListener();
        if (myMediaController != null) {
            myMediaController.setSurfaceViewListeners(myCaldalinPlayer, playerListener, new ChannelPlayerListenerStub(), smartMediaListener);
            // The controller is enabled only if the player is already prepared at registration
            // time.
            myMediaController.setEnabled(myCaldalinPlayer.isPrepared());
            myMediaController.setClickable(true);
        }

        SmartPlayerListener smartPlayerListener = new SmartPlayerListener() {
            private static final int MOVIE_IGNORE_ERROR_OFFSET_FROM_END_IN_MILISECONDS = 30000;

            @Override
            public void onPrepared(SmartPlayer smartPlayer, boolean isFirstPlayCall) {
                // Stamps lastUpdateTime and records the prepare time for the join-time event. A
                // first play call reports PLAY plus VODS and play; a later prepare reports PAUSE
                // instead.
                lastUpdateTime = System.currentTimeMillis();
                onPlayerPrepared();
                myMediaController.update();
                startTimeEventMap.put(videoId, System.currentTimeMillis());
                if (isFirstPlayCall) {
                    MoviePlayer.this.addMediaPosition(EPlayerAction.PLAY, true);
                    MoviePlayer.this.addOttSpy(ECareStatisticStatus.VODS);
                    MoviePlayer.this.addOttSpy(ECareStatisticStatus.play);
                } else {
                    MoviePlayer.this.addMediaPosition(EPlayerAction.PAUSE, true);
                }
            }

            @Override
            public boolean onInfo(SmartPlayer smartPlayer, int what, int extra) {
                return onPlayerInfo(what, extra);
            }

            @Override
            public boolean onError(SmartPlayer smartPlayer, int what, int extra) {
                // An error within 30000 of the end, on either side because of abs, is treated as
                // completion, unless what equals Integer.MAX_VALUE. Example: duration 5,400,000
                // and position 5,385,000 give a gap of 15,000, so the completion path runs and
                // returns true. Unlike onCompletion, this path sends no STOP position or VODP.
                if (Math.abs(myCaldalinPlayer.getDuration() - myCaldalinPlayer.getCurrentPosition()) < MOVIE_IGNORE_ERROR_OFFSET_FROM_END_IN_MILISECONDS && what != Integer.MAX_VALUE) {
                    onPlayerCompletion();
                    if (fullScreen)
                        playerListener.onFullScreen();
                    setSeek(0);
                    switchView(3, 3);
                    return true;
                }
                // Any other error reports VODE before the shared error handling.
                addOttSpy(ECareStatisticStatus.VODE);
                return onPlayerError(what, extra);
            }

            @Override
            public int getCurrentPositionRelative() {
                return myCaldalinPlayer.getCurrentPositionRelative();
            }

            @Override
            public void onCompletion(SmartPlayer smartPlayer) {
                // Leaves full screen through the listener, resets seek to 0 so the next play
                // starts over, and shows layer 3 before sending the STOP and VODP reports.
                onPlayerCompletion();
                if (fullScreen) {
                    playerListener.onFullScreen();
                }
                setSeek(0);
                switchView(3, 3);
                MoviePlayer.this.addMediaPosition(EPlayerAction.STOP, true);
                MoviePlayer.this.addOttSpy(ECareStatisticStatus.VODP);
            }

            @Override
            public void onVideoSizeChanged(SmartPlayer smartPlayer, int width, int height, float pixelWidthHeightRatio) {
                applyAspectRatio();
                // The video layer is shown again only while the player is prepared and actually
                // playing; the stored state is kept.
                if (myCaldalinPlayer.isPrepared() && myCaldalinPlayer.isPlaying()) {
                    switchView(1, state);
                }
            }

            @Override
            public void onBufferingUpdate(SmartPlayer smartPlayer, boolean buffering) {
                // Replaces the static wait time with the current duration on every buffering
                // callback.
                waitTimeToSendMediaPosition = myCaldalinPlayer.getDuration();
                onPlayerBufferingUpdate(buffering);
                myMediaController.updateAudioStream();
                myMediaController.showAndUpdate();
            }

            @Override
            public AdvertisementStatus isRewindForwardAvailiable(int fromPlayerPosition, int toPlayerPosition, int playableAreaSize) {
                // Every range is answered with a default-constructed status, and no content is
                // ever reported as needing a stop.
                return new AdvertisementStatus();
            }

            @Override
            public boolean stopUnavailableContent(int playableAreaSize, int playerPosition) {
                return false;
            }

            @Override
            public void onTracksChanged(tv.caldalin.smlexoplayer.Player.TrackInfo[][] trackInfos, int[] selectedTracks) {
            }

            @Override
            public void onAudioCapabilitiesChanged() {}

            @Override
            public void onTimedText(SmartPlayer player, TimedText text) {
            }

            @Override
            public void onSeekComplete(SmartPlayer player) {
                onPlayerSeekCompletion();
            }

            @Override
            public void onStartSeekFromOnline() {
            }

            @Override
            public void onUpdateProgress(int duration, int playerPosition, int playableAreaSize) {
            }

            @Override
            public void onRenderedFirstFrame() {
                // Only the first frame after each prepare produces an event, because the entry is
                // removed. Example: prepared at 10,000 and first frame at 10,850 gives a join time
                // of 850.
                Long startTime = startTimeEventMap.get(videoId);
                if (startTime != null) {
                    long joinTime = System.currentTimeMillis() - startTime;
                    sendJoinTimeEvent(joinTime);
                    startTimeEventMap.remove(videoId);
                }
            }
        };
        myCaldalinPlayer.setListeners(smartPlayerListener, playerListener, new ChannelPlayerListenerStub(), smartMediaListener);
    }

    public void showPlayer() {
        showPlayer(0);
    }

    @Override
    public void onPlayerError(int errorCode) {
        // Reports VODE, then delegates with extra set to 0.
        addOttSpy(ECareStatisticStatus.VODE);
        onPlayerError(errorCode, 0);
    }

    /**
     * Setup order: fields, layout, show, listeners, isMediaPositionNotChanged, then controller
     * resets. For a purchased item with a non-empty URL, a true isMediaPositionExist(true) stops
     * instead of starting. Unpurchased items and empty URLs always start.
     */
    public void startFirstUrl(FragmentActivity activity, String videoUrl, long videoId, String logoUrl, int seek, boolean isPurchased, long videoDuration, PlayerListener wrapperListener) {

        this.activity = activity;
        this.videoUrl = videoUrl;
        this.videoId = videoId;
        this.purchased = isPurchased;
        this.filmDuration = videoDuration;
        this.playerListener = wrapperListener;

        toPreviewSize();
        showPlayer();
        setTitle("");
        setLogo(logoUrl);
        addListener();
        isMediaPositionNotChanged();
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.resetTime();
            myMediaController.resetProgress();
        }
        if (isPurchased && !TextUtils.isEmpty(videoUrl)) {
            if (!isMediaPositionExist(true))
                startFirstUrl(seek);
            else
                stop();
        } else {
            startFirstUrl(seek);
        }
    }

    /**
     * Runs the same setup as startFirstUrl but never starts or stops playback, and leaves
     * purchased and filmDuration unchanged.
     */
    public void startFirstUrlWithError(FragmentActivity activity, String videoUrl, long videoId, String logoUrl, int seek, PlayerListener wrapperListener) {
        this.activity = activity;
        this.videoUrl = videoUrl;
        this.videoId = videoId;
        this.playerListener = wrapperListener;
        toPreviewSize();
        showPlayer();

        setTitle("");
        setLogo(logoUrl);
        addListener();
        isMediaPositionNotChanged();
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            myMediaController.resetTime();
            myMediaController.resetProgress();
        }
    }

    /**
     * @param isVisible     true если плеер не был скрыт и закрыт до вызова этой функции. иначе false
     */
    public boolean startNewUrl(String videoUrl, long videoId, String logoUrl, String videoTitle, boolean isVisible, boolean isPurchased, long videoDuration, PlayerListener wrapperListener, int seek) {
        // Called before the fields are replaced, so it still sees the previous videoId and URL;
        // startFirstUrl calls it after the assignment.
        isMediaPositionNotChanged();
        this.videoId = videoId;
        this.videoUrl = videoUrl;
        this.purchased = isPurchased;
        this.filmDuration = videoDuration;
        this.playerListener = wrapperListener;

        setLogo(logoUrl);
        setTitle(videoTitle);
        // Per the parameter doc, the player is shown again only if it was hidden beforehand.
        if (!isVisible)
            showPlayer();
        addListener();
        if (myMediaController != null) {
            myMediaController.resetBitrate();
            myMediaController.resetAudioStream();
            myMediaController.resetOnlineProgress();
            // Unlike the first-URL path, time and progress are not reset here; play/pause is
            // refreshed and messageRestartAll is sent instead.
            myMediaController.updatePausePlay();
            myMediaController.messageRestartAll();
        }
        if (isPurchased && !TextUtils.isEmpty(videoUrl)) {
            if (!isMediaPositionExist(false))
                startNewUrl(seek);
            else
                stop();
        } else
            startNewUrl(seek);

        // Always true, whichever branch ran.
        return true;
    }

    @Override
    public void startFirstUrl(long seek) {
        generateCsi();
        isStartOtt = false;
        lastEvent = null;
        this.seek = (int) seek;
        mediaPlayerNeverStarted = false;
        switchToState(1);
    }

    @Override
    public void startNewUrl(long seek) {
        generateCsi();
        isStartOtt = false;
        lastEvent = null;
        this.seek = (int) seek;
        // State 3 is stored first, so the following case 0 always runs startPlay(seek), regardless
        // of the earlier state.
        switchView(3, 3);
        switchToState(0);
    }

    @Override
    public int getState() {
        if (state == 1 && myCaldalinPlayer != null) {
            if (myCaldalinPlayer.isPrepared()) {
                if (myCaldalinPlayer.isPlaying()) {
                    return state;
                } else {
                    return 2;
                }
            } else {
                return 1;
            }
        } else {
            return state;
        }
    }

    @Override
    public void isShowLoadingBlock(Player.Callback callback) {
        if (loading.getVisibility() != View.VISIBLE ) {
            this.callback = callback;
            callback.onResult(false, 0L);
        } else {
            this.callback = callback;
        }
    }

    @Override
    public boolean canOpenFullScreen() {
        return myCaldalinPlayer != null ? true : false;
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
    public Bitmap getBitmap() {
        // Always null; no frame capture is provided.
        return null;
    }

    @Override
    public int getMediaPlayerFor() {
        return 1;
    }

    @Override
    public boolean isPlaying() {
        return myCaldalinPlayer.isPlaying();
    }

    public void onStartSeekToProcess() {
        // Only shows the loading indicator; it is hidden later by a switchView layer other than 0.
        loading.setVisibility(View.VISIBLE);
    }

    public void seekToRelative(int messagePosition) {
        if (myCaldalinPlayer != null) {
            // The difference time is reset before the relative seek; the controller is then
            // refreshed, and the last action is re-reported with force so the position timer
            // matches it.
            myCaldalinPlayer.resetDifferenceTime();
            myCaldalinPlayer.seekToRelative(messagePosition);
        }
        if (myMediaController != null) {
            myMediaController.updatePausePlay();
            myMediaController.show();
        }
        addMediaPosition(lastPlayerAction, true);
    }

    /**
     * The force=false path comes from the timer: it pauses the timer when PLAY is reported while
     * nothing is playing. The forced path resumes on PLAY, and zeroes lastUpdateTime and pauses on
     * PAUSE or STOP. Every call records the action and calls sendMediaPosition.
     */
    public void addMediaPosition(EPlayerAction action, boolean force) {
        lastPlayerAction = action;
        if (!force) {
            if (action == EPlayerAction.PLAY && !myCaldalinPlayer.isPlaying()) {
                mediaPositionHandler.pause();
            }
        } else {
            switch (action) {
                case PLAY:
                    mediaPositionHandler.resume();
                    break;
                case PAUSE:
                    lastUpdateTime = 0;
                    mediaPositionHandler.pause();
                    break;
                case STOP:
                    lastUpdateTime = 0;
                    mediaPositionHandler.pause();
                    break;
                default:
                    break;
            }
        }
        sendMediaPosition(action, force);
    }

    @Override
    public void startAddOttSpy() {
        // Replays the held lastEvent, if any, once statistics are allowed; the start methods clear
        // it.
        isStartOtt = true;
        if (lastEvent != null)
            addOttSpy(lastEvent);
    }

    @Override
    public void addOttSpy(ECareStatisticStatus status) {
        // Timer control runs for every status, even unpurchased ones; only the send at the end
        // depends on purchased. VODKA, the periodic tick, pauses its own timer once playback has
        // stopped.
        if (status.equals(ECareStatisticStatus.VODKA)) {
            if (!myCaldalinPlayer.isPlaying()) {
                ottSpyHandler.pause();
            }
        } else if (status.equals(ECareStatisticStatus.VODS)) {
            ottSpyHandler.resume();
        } else if (status.equals(ECareStatisticStatus.VODP)
                || status.equals(ECareStatisticStatus.pause)
                || status.equals(ECareStatisticStatus.stop)) {
            ottSpyHandler.pause();
        } else if (status.equals(ECareStatisticStatus.play)) {
            ottSpyHandler.resume();
        }
        if (!purchased)
            return;
        sendOttSpy(status);
    }

    private final DelayedRepeatableActionExecutor.DelayedRepeatableActionListener mediaPositionRunnable = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {
        @Override
        public void run() {
            // isPause is static, so a pause in any instance stops position reporting here.
            if (isPause) {
                mediaPositionHandler.pause();
            } else {
                addMediaPosition(EPlayerAction.PLAY, false);
            }
        }
    };
    /**
     * Field initializers run in textual order, so the runnable above must be declared before this
     * executor or a null listener would be passed.
     */
    private final DelayedRepeatableActionExecutor mediaPositionHandler = new DelayedRepeatableActionExecutor(30000, mediaPositionRunnable);

    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener ottSpyRunnable = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {

        @Override
        public void run() {
            if (!isPause) {
                addOttSpy(ECareStatisticStatus.VODKA);
            }
        }
    };
    /**
     * Built with 300000, ten times the position executor's value; it depends on ottSpyRunnable
     * being declared first.
     */
    private DelayedRepeatableActionExecutor ottSpyHandler = new DelayedRepeatableActionExecutor(300000, ottSpyRunnable);

    /**
     * Sets the flag that isMediaPositionLocked reports; unlockMediaPositionsSender clears it.
     */
    public void lockMediaPositionsSender() {
        this.isMediaPositionsLocked = true;
    }

    public void unlockMediaPositionsSender() {
        this.isMediaPositionsLocked = false;
    }

    public boolean isMediaPositionLocked() {
        return isMediaPositionsLocked;
    }
}
