/*
 * Start methods pass the film or trailer address through choose. choose also records the purchase
 * and trailer flags that the player reads back through isPurchased and isPlayingTrailer. Control
 * and lifecycle calls are forwarded to the subclass's player. The PlayerListenerStub overrides
 * answer the player's questions from BaseApp and build constants. The device list is read once,
 * when the object is built.
 */
package tv.caldalin.android.lime.mobile.player;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.DeviceWorker;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.enums.EPlayerAction;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListenerStub;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager;
import tv.caldalin.android.smartplayer.model.DRMParams;
import tv.caldalin.android.smartplayer.player.Player;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

/**
 * Drives the shared film player for one screen: what it plays (the film once bought, else its
 * trailer), whether the user may seek, and what the player asks of the program.
 */
public abstract class ControlZalaMoviePlayer extends PlayerListenerStub {

    /**
     * Told when a film or trailer was started.
     */
    public interface StartUrlCallback {
        void onStartUrl();
    }

    protected final FragmentActivity activity;
    protected boolean isDestroyFragment;
    /**
     * Never assigned in this class; subclasses set it.
     */
    protected int assetId;
    /**
     * initDevicesList replaces a null result with an empty list.
     */
    protected List<Device> deviceList = new ArrayList<>();

    /**
     * choose sets these two together on each start, so they describe the address started last.
     */
    private boolean mPurchased;
    private boolean mPlayingTrailer;
    /**
     * Seeking is allowed until setCanSeek(false); canSeek reports the flag to the player.
     */
    private boolean mCanSeek = true;

    public ControlZalaMoviePlayer(FragmentActivity activity) {
        this.activity = activity;
        // Called from the constructor, so an override runs before the subclass's own field
        // initialisers have run.
        initDevicesList();
    }

    public abstract ZalaMoviePlayer getMoviePlayerInstance(FragmentActivity activity);

    /**
     * Reads the boxes and smart TVs the film can be sent to.
     */
    protected void initDevicesList() {
        List<Device> devices = DeviceWorker.getStbAndSmartTvDeviceList();
        deviceList = devices == null ? new ArrayList<Device>() : devices;
    }

    /**
     * Opens the player on the film, or on its trailer when it is not bought.
     *
     * @param progress where to start, in ms
     */
    public void startFirstUrl(String videoUrl, String trailerUrl, long videoId, String logo, int progress, boolean purchased,
                              long duration, long providerId, StartUrlCallback startUrlCallback) {
        // The address is chosen first, so the flags are set before the player starts. The callback
        // runs synchronously once the player's call returns.
        getMoviePlayerInstance(activity).startFirstUrl(activity, choose(videoUrl, trailerUrl, purchased), videoId, logo, progress,
                purchased, duration, this);
        if (startUrlCallback != null) {
            startUrlCallback.onStartUrl();
        }
    }

    /**
     * Plays the film, or its trailer when it is not bought, in place of what is played.
     *
     * @param progress     where to start, in ms
     * @param playerHidden true when the player was hidden and is to stay so
     */
    public void startNewUrl(String videoUrl, String trailerUrl, long videoId, String logo, String name, int progress,
                            boolean purchased, long duration, Boolean playerHidden, long providerId,
                            StartUrlCallback startUrlCallback) {
        // A null playerHidden counts as false. Here progress is passed last, unlike in
        // startFirstUrl.
        getMoviePlayerInstance(activity).startNewUrl(choose(videoUrl, trailerUrl, purchased), videoId, logo, name,
                Boolean.TRUE.equals(playerHidden), purchased, duration, this, progress);
        if (startUrlCallback != null) {
            startUrlCallback.onStartUrl();
        }
    }

    public void startNewUrl(String videoUrl, String trailerUrl, long videoId, String logo, String name, int progress,
                            boolean purchased, long duration, Boolean playerHidden, long providerId) {
        startNewUrl(videoUrl, trailerUrl, videoId, logo, name, progress, purchased, duration, playerHidden, providerId, null);
    }

    /**
     * Plays the film itself, as for free content or a preview.
     */
    public void startNewUrl(String videoUrl, String trailerUrl, long videoId, String logo, String name, int progress,
                            long duration, boolean playerHidden, long providerId) {
        // purchased is forced to true, so the video address is always chosen and trailerUrl is
        // never played.
        startNewUrl(videoUrl, trailerUrl, videoId, logo, name, progress, true, duration, playerHidden, providerId, null);
    }

    private String choose(String videoUrl, String trailerUrl, boolean purchased) {
        // The flags are recorded as a side effect of choosing. For example, purchased false with a
        // null trailerUrl gives an empty address, while isPlayingTrailer reports true.
        mPurchased = purchased;
        mPlayingTrailer = !purchased;
        return purchased ? videoUrl : (trailerUrl == null ? "" : trailerUrl);
    }

    public void setDrmParams(DRMParams drmParams) {
        getMoviePlayerInstance(activity).setDrmParams(drmParams);
    }

    public void setCanSeek(boolean canSeek) {
        mCanSeek = canSeek;
    }

    public void lockMediaPositionsSender() {
        getMoviePlayerInstance(activity).lockMediaPositionsSender();
    }

    public void unlockMediaPositionsSender() {
        getMoviePlayerInstance(activity).unlockMediaPositionsSender();
    }

    public void startAddOttSpy() {
        getMoviePlayerInstance(activity).startAddOttSpy();
    }

    public void pause() {
        getMoviePlayerInstance(activity).pause();
    }

    public void resume() {
        getMoviePlayerInstance(activity).resume();
    }

    public void stop() {
        getMoviePlayerInstance(activity).stop();
    }

    public void showPlayer() {
        getMoviePlayerInstance(activity).showPlayer();
    }

    public void hidePlayer() {
        getMoviePlayerInstance(activity).hidePlayer();
    }

    public void removeLogo() {
        getMoviePlayerInstance(activity).setImageLayoutVisibility(View.GONE);
    }

    public void onResume() {
        getMoviePlayerInstance(activity).onResume();
    }

    public void onPause() {
        getMoviePlayerInstance(activity).onPause();
    }

    public void onStop() {
        getMoviePlayerInstance(activity).onStop();
    }

    public void onDestroy() {
        // Destroying the screen only stops playback; no separate destroy call is made on the
        // player here.
        getMoviePlayerInstance(activity).stop();
    }

    /**
     * The player takes no keys of its own.
     */
    public boolean onKeyController(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onFullScreen() {
        ZalaMoviePlayer player = getMoviePlayerInstance(activity);
        // Lets the player handle full screen, then returns its fullScreen field as read after that
        // call.
        player.onFullScreen();
        return player.fullScreen;
    }

    @Override
    public boolean isFullScreen() {
        return getMoviePlayerInstance(activity).fullScreen;
    }

    @Override
    public void isShowLoadingBlock(Player.Callback callback) {
        getMoviePlayerInstance(activity).isShowLoadingBlock(callback);
    }

    @Override
    public int getType() {
        return PlayerListener.TYPE_MOVIE;
    }

    @Override
    public boolean isPurchased() {
        return mPurchased;
    }

    @Override
    public boolean isPlayingTrailer() {
        return mPlayingTrailer;
    }

    @Override
    public boolean canSeek() {
        return mCanSeek;
    }

    @Override
    public boolean canPause() {
        // Pause and volume are always allowed; only seeking can be switched off.
        return true;
    }

    @Override
    public boolean canVolume() {
        return true;
    }

    @Override
    public void seekToRelative(int pos) {
        getMoviePlayerInstance(activity).seekToRelative(pos);
    }

    @Override
    public void onControllerPlay() {
        getMoviePlayerInstance(activity).onControllerPlay();
    }

    @Override
    public void onControllerPlay(int pos) {
        getMoviePlayerInstance(activity).onControllerPlay(pos);
    }

    @Override
    public void onControllerPause() {
        getMoviePlayerInstance(activity).onControllerPause();
    }

    @Override
    public void addMediaPosition() {
        getMoviePlayerInstance(activity).addMediaPosition(EPlayerAction.PLAY, true);
    }

    @Override
    public void addBookmark() {
        getMoviePlayerInstance(activity).addBookmark();
    }

    @Override
    public PlayerScreenUtils getPlayerScreenUtils() {
        return getMoviePlayerInstance(activity).getPlayerScreenUtils();
    }

    @Override
    public ProjectVariablesManager getProjectVariablesManager() {
        return BaseApp.getInstance().getProjectVariablesManager();
    }

    @Override
    public EAppVariant getAppVariant() {
        return BaseBuildConfigConstants.APP_VARIANT;
    }

    @Override
    public ISendCareStatisticManager getStatisticManager() {
        return BaseApp.getInstance().getStatisticManager();
    }

    @Override
    public boolean isTabletMode() {
        return BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE;
    }

    /**
     * The context is cast to ABaseActivity, so any other context throws ClassCastException.
     */
    @Override
    public void showAlertDialog(Context context, AlertDialog alertDialog) {
        ((ABaseActivity) context).showAlertDialog(alertDialog);
    }

    @Override
    public List<String> getAudioTracksOrder() {
        List<String> order = new ArrayList<>();
        // The build constant is comma-separated: "a,b" gives [a, b]. The parts are not trimmed, so
        // "a, b" keeps the space in " b". A null or empty constant gives an empty list.
        if (!TextUtils.isEmpty(BaseBuildConfigConstants.PREFERRED_AUDIO_TRACKS_ORDER)) {
            for (String lang : BaseBuildConfigConstants.PREFERRED_AUDIO_TRACKS_ORDER.split(",")) {
                order.add(lang);
            }
        }
        return order;
    }
}
