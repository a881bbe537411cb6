package tv.caldalin.android.smartplayer.player;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import tv.caldalin.android.smartplayer.ControlSmartPlayer;
import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.enums.EPlayerAction;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager;
import tv.caldalin.android.smartplayer.preference.AspectRatioPreference;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;
import tv.caldalin.android.smartplayer.views.MyMediaController;

/**
 * The player on screen. It lives in the view R.id.media_player of the root it is given; the
 * views of mobile_player_view are placed there once and shared by every player of the activity.
 * Playback runs through the shared ControlSmartPlayer, whose video surface is R.id.surface_layout.
 * Kinds of players (IPlayer) decide what each state shows; the app's players send media positions
 * and resolve icon addresses.
 */
public abstract class Player {

    /** Told once whether the first picture came, with the time it came (ms since the epoch). */
    public interface Callback {
        void onResult(boolean success, Long playerInitTimestamp);
    }

    private static final long INFO_SHOW_MS = 500;

    protected FragmentActivity activity;
    protected final View container;
    protected final PlayerScreenUtils playerScreenUtils;
    protected final ControlSmartPlayer myCaldalinPlayer;
    public final MyMediaController myMediaController;
    protected PlayerListener playerListener;

    protected String videoUrl = "";
    protected int seek;
    protected int state = 3;
    protected boolean mediaPlayerNeverStarted = true;
    /** Set while the player is opened on its own, as a record player. */
    public boolean onlyPlayer;
    public boolean fullScreen;
    protected Callback callback;
    /** While false, care statistics are held back (see startAddOttSpy); lastEvent keeps the last. */
    protected boolean isStartOtt;
    protected ECareStatisticStatus lastEvent;

    protected final View videoContent;
    protected final View loading;
    protected final View errorView;
    protected final View stubView;
    protected final View blockView;
    protected final ImageView imgBlackout;
    protected final ImageView imageLayout;
    protected final TextView titleView;
    protected final TextView volumeOrBrightnessBlock;
    private final FrameLayout surfaceLayout;

    private boolean playerShown;
    private boolean playingBeforePause;

    /**
     * @param root     a view holding R.id.media_player, such as the activity's decor view
     * @param playerId the id the player sends as the client's (ControlSmartPlayer's client id)
     */
    public Player(FragmentActivity activity, View root, PlayerScreenUtils playerScreenUtils, String playerId) {
        this.activity = activity;
        this.playerScreenUtils = playerScreenUtils;
        container = root.findViewById(R.id.media_player);
        if (container.findViewById(R.id.video_frame) == null) {
            LayoutInflater.from(activity).inflate(R.layout.mobile_player_view, (ViewGroup) container, true);
        }
        videoContent = container.findViewById(R.id.video_frame);
        surfaceLayout = container.findViewById(R.id.surface_layout);
        loading = container.findViewById(R.id.player_loading);
        errorView = container.findViewById(R.id.player_error);
        stubView = container.findViewById(R.id.player_stub);
        blockView = container.findViewById(R.id.player_block);
        imgBlackout = container.findViewById(R.id.player_blackout);
        imageLayout = container.findViewById(R.id.player_image);
        titleView = container.findViewById(R.id.player_title);
        volumeOrBrightnessBlock = container.findViewById(R.id.player_info);
        myMediaController = container.findViewById(R.id.media_controller);
        myCaldalinPlayer = ControlSmartPlayer.getInstance(activity, surfaceLayout, playerId);
    }

    public abstract void switchToState(int state);

    public abstract void toPreviewSize();

    /** Sends the playback position and the user's last action to the server. */
    public abstract void sendMediaPosition(EPlayerAction action, boolean isCheckTime);

    /** Whether a saved position exists, in which case the app offers to resume there. */
    public abstract boolean isMediaPositionExist(boolean showDialog);

    /** Called before other content is set; the app saves what changed of the current one. */
    public abstract boolean isMediaPositionNotChanged();

    /** The full address of an icon from its address on the server. */
    protected abstract String getIconFullUrl(String iconUrl);

    /** Starts the content first shown, at the position (ms). */
    public abstract void startFirstUrl(long position);

    /** Starts the content set in place of the one shown, at the position (ms). */
    public abstract void startNewUrl(long position);

    // region Lifecycle

    public void onResume() {
        if (playingBeforePause) {
            playingBeforePause = false;
            resume();
        }
    }

    public void onPause() {
        playingBeforePause = myCaldalinPlayer.isPlaying();
        if (playingBeforePause) {
            myCaldalinPlayer.pause();
        }
    }

    public void onStop() {
        myCaldalinPlayer.stop();
    }

    public void onDestroy() {
        myCaldalinPlayer.stopPlayback();
        myCaldalinPlayer.destroySurfaceView();
    }

    // endregion
    // region Playback

    /** Opens videoUrl at the position (as ControlSmartPlayer.setVideoPath takes it). */
    public void startPlay(int seek) {
        myCaldalinPlayer.setVideoPath(videoUrl, seek);
    }

    public void resume() {
        myCaldalinPlayer.resume();
    }

    public void pause() {
        myCaldalinPlayer.pause();
    }

    public void stop() {
        myCaldalinPlayer.stop();
        myMediaController.updatePausePlay();
    }

    public void stopPlayback() {
        myCaldalinPlayer.stopPlayback();
    }

    public void setSeek(int seek) {
        this.seek = seek;
    }

    // endregion
    // region Views

    /** Shows the player; mode 0 for a movie, 1 for a channel. */
    public void showPlayer(int mode) {
        container.setVisibility(View.VISIBLE);
        playerShown = true;
        updatePlayerLayout();
    }

    public void hidePlayer() {
        container.setVisibility(View.GONE);
        myMediaController.setVisibility(View.GONE);
        playerShown = false;
    }

    public boolean isPlayerShown() {
        return playerShown;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Loads the content's logo into the image shown while there is no picture. */
    public void setLogo(String logoUrl) {
        Glide.with(activity).load(logoUrl).into(imageLayout);
    }

    public void setImageLayoutVisibility(int visibility) {
        imageLayout.setVisibility(visibility);
    }

    /** Switches between the full screen and the preview place. */
    public void onFullScreen() {
        fullScreen = !fullScreen;
        if (fullScreen) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            IntSizeUtils screen = playerScreenUtils.getScreenSizeWithoutStatusBarAndNavigationBar();
            params.width = screen.getWidth();
            params.height = screen.getHeight();
            params.topMargin = 0;
            params.leftMargin = 0;
            container.setLayoutParams(params);
            setVideoAnimateSize(true, false);
        } else {
            toPreviewSize();
        }
        updatePlayerLayout();
        container.post(this::applyAspectRatio);
    }

    /**
     * Sizes the video in the player by the aspect ratio type the user chose (see
     * AspectRatioPreference) and the size of the video playing.
     */
    public void applyAspectRatio() {
        int width = container.getWidth();
        int height = container.getHeight();
        int videoWidth = AspectRatioPreference.getVideoWidth(activity);
        int videoHeight = AspectRatioPreference.getVideoHeight(activity);
        float ratio;
        switch (playerListener != null ? playerListener.getAspectRatio() : AspectRatioPreference.TYPE_FIT) {
            case AspectRatioPreference.TYPE_FILL:
                ratio = 0;
                break;
            case AspectRatioPreference.TYPE_16_9:
                ratio = 16f / 9f;
                break;
            case AspectRatioPreference.TYPE_4_3:
                ratio = 4f / 3f;
                break;
            default:
                ratio = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
                break;
        }
        ViewGroup.LayoutParams params = surfaceLayout.getLayoutParams();
        if (ratio == 0 || width == 0 || height == 0) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (width / (float) height > ratio) {
            params.height = height;
            params.width = Math.round(height * ratio);
        } else {
            params.width = width;
            params.height = Math.round(width / ratio);
        }
        surfaceLayout.setLayoutParams(params);
    }

    /** Shows the volume or brightness in percent; AnimatePlayer hides it after the drag. */
    protected void showVolumeOrBrightnessView(boolean isVolume, int value) {
        volumeOrBrightnessBlock.setText(activity.getString(
                isVolume ? R.string.mobile_player_volume : R.string.mobile_player_brightness, value));
        volumeOrBrightnessBlock.setVisibility(View.VISIBLE);
    }

    public void runRewindForwardAnimation(int seconds) {
        showInfo(activity.getString(R.string.mobile_player_rewind_forward, seconds));
    }

    public void runRewindBackAnimation(int seconds) {
        showInfo(activity.getString(R.string.mobile_player_rewind_back, seconds));
    }

    private void showInfo(String text) {
        volumeOrBrightnessBlock.setText(text);
        volumeOrBrightnessBlock.setVisibility(View.VISIBLE);
        volumeOrBrightnessBlock.postDelayed(() -> volumeOrBrightnessBlock.setVisibility(View.GONE), INFO_SHOW_MS);
    }

    /** Called when the player's place changed. */
    protected void updatePlayerLayout() {
    }

    /** Sizes the animated video frame for the full screen or a preview. */
    public void setVideoAnimateSize(boolean isFullscreen, boolean isRightScroll) {
    }

    public void onDragPlayerStart(View v, MotionEvent event) {
    }

    public void onDragPlayer(View v, MotionEvent event) {
    }

    public void onDragPlayerFinished(View v, MotionEvent event) {
    }

    /**
     * A tap shows the media controller, a double tap goes to the app (seek or full screen), and
     * drags move the player (AnimatePlayer).
     */
    protected void addTouchListener() {
        final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                myMediaController.showAndUpdate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return playerListener.onDoubleTouch(videoContent, e, 1);
            }
        });
        videoContent.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onDragPlayerStart(v, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onDragPlayer(v, event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onDragPlayerFinished(v, event);
                    v.performClick();
                    break;
            }
            return true;
        });
    }

    // endregion
    // region Player events

    /** The content is prepared: the loading view goes and the waiting callback hears of it. */
    public void onPlayerPrepared() {
        loading.setVisibility(View.INVISIBLE);
        myMediaController.setEnabled(true);
        if (callback != null) {
            callback.onResult(true, System.currentTimeMillis());
            callback = null;
        }
    }

    public boolean onPlayerInfo(int what, int extra) {
        return false;
    }

    /** Shows the error view (state 4). */
    public boolean onPlayerError(int what, int extra) {
        switchToState(4);
        myMediaController.updatePausePlay();
        if (callback != null) {
            callback.onResult(false, System.currentTimeMillis());
            callback = null;
        }
        return true;
    }

    public void onPlayerCompletion() {
        myMediaController.updatePausePlay();
        myMediaController.show();
    }

    public void onPlayerSeekCompletion() {
        loading.setVisibility(View.INVISIBLE);
        myMediaController.updatePausePlay();
    }

    public void onPlayerBufferingUpdate(boolean isBuffering) {
        loading.setVisibility(isBuffering ? View.VISIBLE : View.INVISIBLE);
    }

    // endregion
    // region Statistics

    /** Starts a new care statistics session id. */
    protected void generateCsi() {
        ISendCareStatisticManager manager = getStatisticManager();
        if (manager != null) {
            manager.generateCsi();
        }
    }

    /** Sends a care statistics event: session starts, keep-alives, and player statuses. */
    public void sendOttSpy(ECareStatisticStatus status) {
        ISendCareStatisticManager manager = getStatisticManager();
        if (manager == null) {
            return;
        }
        switch (status) {
            case DVRS:
            case DVRLS:
            case VODS:
                manager.sessionStart(status, null, null);
                break;
            case DVRKA:
            case DVRLSA:
            case VODKA:
                manager.keepAlive(status);
                break;
            default:
                manager.playerStatus(status, null, null);
                break;
        }
    }

    /** Sends how long the first picture took, in ms. */
    public void sendJoinTimeEvent(long joinTime) {
        ISendCareStatisticManager manager = getStatisticManager();
        if (manager != null) {
            manager.joinTimeAndSend(joinTime);
        }
    }

    private ISendCareStatisticManager getStatisticManager() {
        return playerListener != null ? playerListener.getStatisticManager() : null;
    }

    // endregion
}
