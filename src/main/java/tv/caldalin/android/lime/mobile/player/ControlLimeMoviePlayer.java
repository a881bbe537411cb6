/*
 * Controls movie playback on top of the LimeMoviePlayer returned by
 * LimeMoviePlayer.getInstance(activity), and keeps track of which movie or serial episode is
 * playing so that favorites, sharing and casting to a set-top device can act on it. startFirstUrl
 * and startNewUrl hand playback to the superclass, then record the content id, provider and
 * display texts. setEpisodeParams adds serial fields, which stay in effect only while that same
 * video id plays. The constructor registers on the Otto bus and onDestroy unregisters, so
 * device-list and bookmark events arrive only between those two calls. openVideoInStb checks
 * connectivity, sends a notification on a worker thread, then opens a remote-playing fragment on
 * the UI thread.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.ContentResolver;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.MovieAndSerialSeasonDomain;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.DevicesUpdatedEvent;
import tv.caldalin.android.lime.mobile.event.ReloadBookmarksEvent;
import tv.caldalin.android.lime.mobile.event.ShareVideoEvent;
import tv.caldalin.android.lime.mobile.services.FavoritesService;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.utils.AppContextCaster;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying.RemotePlayingMovieFragment;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.smartplayer.enums.SwipeDirection;
import tv.caldalin.android.smartplayer.listener.AnimatePlayerListener;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;

public class ControlLimeMoviePlayer extends ControlZalaMoviePlayer implements AnimatePlayerListener {

    private static final String TAG = "ControlLimeMoviePlayer";

    /**
     * Id of the video last passed to startFirstUrl or startNewUrl; it stays 0 until one of them
     * runs. Favorites, sharing and casting all read it.
     */
    private long movieId;
    private long providerId;

    String movieName;
    String description;
    String logo;

    /**
     * The serial fields use -1 for "no episode"; shareVideo checks episodeId > 0 to choose the
     * episode form of the share event.
     */
    private long serialId = -1;
    private long episodeId = -1;
    String serialName;
    private int seasonNum = -1;

    /**
     * Filled by setPlayedContent from MovieDomain, or from MetaContentDomain when MovieDomain has
     * no row; it is null when neither has the id.
     */
    public MovieDomain playedContent;

    public ControlLimeMoviePlayer(FragmentActivity activity){
        super(activity);
        // Stays false until onDestroy sets it.
        isDestroyFragment = false;
        // Registration lets deviceReload and contentBookmarksReloaded receive events; onDestroy
        // must undo it, or the bus keeps delivering to this instance.
        BusProvider.getInstanceBus().register(this);
    }

    @Override
    public ZalaMoviePlayer getMoviePlayerInstance(FragmentActivity activity) {
        return LimeMoviePlayer.getInstance(activity);
    }

    @Override
    public boolean canFullScreen() {
        return true;
    }

    public void toPreviewSize() {
        LimeMoviePlayer.getInstance(activity).toPreviewSize();
    }

    public boolean setIsPositionPlayerManually(boolean isPositionPlayerManually) {
        // Writes straight into the player's field; the method then returns its argument unchanged.
        LimeMoviePlayer.getInstance(activity).isPositionPlayerManually = isPositionPlayerManually;
        return isPositionPlayerManually;
    }

    public void setPlayerWidth(int playerWidth) {
        LimeMoviePlayer.getInstance(activity).playerWidth = playerWidth;
    }

    public void setPlayerHeight(int playerHeight) {
        LimeMoviePlayer.getInstance(activity).playerHeight = playerHeight;
    }

    @Override
    public void onStop() {
        ((LimeMoviePlayer) getMoviePlayerInstance(activity)).onStop();
    }

    @Override
    public String getPlayingMediaName() {
        // Always empty; the display names live in movieName and serialName, not in this method.
        return "";
    }

    public long getPlayedContentId(){
        return movieId;
    }

    public MovieDomain getPlayedContent() {
        if (playedContent != null) {
            return playedContent;
        }
        return null;
    }

    @Override
    public boolean isFavorite() {
        // The video counts as a favorite when a FavoritesDomain row exists for the current id, so
        // before any video starts it looks up id 0.
        return FavoritesDomain.load(activity, getPlayedContentId()) != null;
    }

    @Override
    public boolean isFavoriteAvailable() {
        return super.isFavoriteAvailable();
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        // Only a change of state does anything; without a current profile nothing changes.
        FavoritesService.setMovieFavorite(activity, getPlayedContentId(), isFavorite);
    }

    public void startFirstUrl(String videoUrl, String fallbackUrl, long videoId, String movieName, String description, String logo, int videoLength, boolean autoPlay, long restartPosition, long providerId, StartUrlCallback startUrlCallback) {
        // The superclass gets neither movieName nor description; they are stored here after
        // addContentParams, for sharing.
        super.startFirstUrl(videoUrl, fallbackUrl, videoId, logo, videoLength, autoPlay, restartPosition, providerId, startUrlCallback);
        addContentParams(videoId, providerId);
        this.movieName = movieName;
        this.logo = logo;
        this.description = description;
    }

    @Subscribe
    public void deviceReload(DevicesUpdatedEvent event) {
        // Rebuilds deviceList, which getStbDeviceList returns as is.
        initDevicesList();
    }

    @Override
    public List<Device> getStbDeviceList() {
        return deviceList;
    }

    @Override
    public void shareVideo() {
        // Starting another video than the episode resets episodeId, so a share uses the episode
        // fields only while the video given to setEpisodeParams plays.
        if (episodeId > 0){
            BusProvider.getInstanceBus().post(new ShareVideoEvent(serialId, episodeId, seasonNum, serialName, description, logo));
        } else {
            BusProvider.getInstanceBus().post(new ShareVideoEvent(movieId, movieName, description, logo));
        }
    }

    @Override
    public boolean isBitrateAvailable() {
        return true;
    }

    public void startNewUrl(String videoUrl, String fallbackUrl, long videoId, String logo, String movieName, String description, int videoLength, boolean autoPlay, long restartPosition, Boolean fromBegin, long providerId, StartUrlCallback startUrlCallback) {
        // The parameter order differs from startFirstUrl: here it is logo, movieName, description,
        // while there it is movieName, description, logo. Callers must match each order.
        super.startNewUrl(videoUrl, fallbackUrl, videoId, logo, movieName, videoLength, autoPlay, restartPosition, fromBegin, providerId, startUrlCallback);
        addContentParams(videoId, providerId);
        this.movieName = movieName;
        this.logo = logo;
        this.description = description;
    }


    /**
     * Keeps the episode fields only when the new video is the same episode. Example: after
     * setEpisodeParams(42, ...), startNewUrl with id 42 keeps episodeId 42, but id 43 sets it to
     * -1. serialId, seasonNum and serialName are not cleared.
     */
    private void addContentParams(long videoId, long providerId){
        ((LimeMoviePlayer)getMoviePlayerInstance(activity)).setPlayOnOnTouchListener(this);
        this.movieId = videoId;
        if (episodeId != videoId) {
            this.episodeId = -1;
        }
        setPlayedContent(videoId);
        this.providerId = providerId;
    }

    /**
     * Looks the id up in the movie table first, then in the meta-content table; if neither
     * matches, playedContent becomes null.
     */
    public void setPlayedContent(long videoId) {
        Log.d(TAG, "setPlayedContent: videoId = " + videoId);
        ContentResolver resolver = activity.getContentResolver();
        this.playedContent = MovieDomain.load(resolver, videoId);
        if (this.playedContent != null) {
            Log.d(TAG, "setPlayedContent: MovieDomain not null");
        } else {
            this.playedContent = MetaContentDomain.load(resolver, videoId);
            if (this.playedContent != null) {
                Log.d(TAG, "setPlayedContent: MetaContentDomain not null");
            }
        }
    }

    /**
     * Works whether it is called before or after the start call with the same id, because
     * addContentParams resets episodeId only when the ids differ.
     */
    public void setEpisodeParams(long videoId, long serialId, int seasonNum, String serialName, String logo, String description) {
        this.episodeId = videoId;
        setPlayedContent(videoId);
        this.serialId = serialId;
        this.seasonNum = seasonNum;
        this.serialName = serialName;
        this.logo = logo;
        this.description = description;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event to other handlers.
        return false;
    }

    @Override
    public void resetAnimation() {

    }

    @Override
    public boolean isAnimateAvailable() {
        return true;
    }

    @Override
    public void onSwipe(SwipeDirection direction) {
    }

    @Override
    public IntSizeUtils getTouchPosition(MotionEvent event) {
        // Always reports the origin, whatever the event says.
        return new IntSizeUtils(0, 0);
    }

    @Override
    public void openVideoInStb(Device device) {
        // Connectivity is checked asynchronously; each toast in the callback goes through
        // runOnUiThread.
        new ConnectUtils().isOnline(new ConnectUtils.Callback() {
            @Override
            public void onResult(boolean isOnline) {
                if (isOnline) {
                    final LimeMoviePlayer player = (LimeMoviePlayer) getMoviePlayerInstance(activity);
                    if (device != null) {
                        MetaDataManager.Companion.getInst().getUID();
                        // The notification is a network call, so it runs on its own thread, and
                        // changeFragment then moves back to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Outside the UC catalog no notification is sent, but
                                    // changeFragment still runs.
                                    if (CheckCatalogUtil.isUCCatalog()) {
                                        MetaDataManager.Companion.getFactoryDAO()
                                                .getNotificationsDAO()
                                                .sendVideoMovieNotificationToDevice(
                                                        device.getUid(),
                                                        movieId,
                                                        player.getCurrentPosition() / 1000L,
                                                        providerId);
                                    }
                                } catch (NoSuchAlgorithmException | UnsupportedEncodingException | SdkException e) {
                                    // The toast is posted to the UI thread because this code runs
                                    // on the worker thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(activity, e.getMessage());
                                        }
                                    });
                                    e.printStackTrace();
                                    // After a failed notification the method returns, so the
                                    // remote-playing fragment is not opened.
                                    return;
                                }
                                changeFragment(device);
                            }
                        }).start();
                    } else {
                        // A null device gives a generic error toast and sends nothing.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(activity, "UNKNOWN ERROR!");
                            }
                        });
                    }
                } else {
                    // When the connectivity check reports offline, the server-error string is
                    // shown and nothing is sent.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(activity, activity.getString(R.string.message_base_loader_fragment_server_error));
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the fragment class by app mode: the phone package in PHONE_MODE, the tablet package in
     * TABLET_MODE. In each mode the serial and non-serial branches open the same fragment, built
     * from movieId and the device uid.
     */
    private void changeFragment(final Device device) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EAppMode appMode = ((ABaseActivity) activity).getAppMode();
                final AppContextCaster<ABaseActivity> caster = new AppContextCaster((ABaseActivity) activity);
                // The UC catalog reads the content from MetaContentDomain; the other path reads it
                // from MovieDomain and adjusts its bundles first.
                if (CheckCatalogUtil.isUCCatalog()) {
                    final MetaContentDomain domain =
                            MetaContentDomain.load(activity.getContentResolver(), movieId);
                    switch (appMode) {
                        case PHONE_MODE:
                            // In phone mode, full screen is left through onFullScreen before the
                            // fragment is added.
                            if (isFullScreen()) {
                                onFullScreen();
                            }
                            if (domain != null && domain.isSerial()) {
                                caster.castTablet().addFragmentWithResetToFirst(
                                        RemotePlayingMovieFragment.newInstance(movieId, device.getUid()));
                            } else {
                                caster.castTablet().addFragmentWithResetToFirst(
                                        RemotePlayingMovieFragment.newInstance(movieId, device.getUid()));

                            }
                            break;
                        case TABLET_MODE:
                            if (domain != null && domain.isSerial()) {
                                caster.castTablet().addFragmentWithResetToFirst(
                                        tv.caldalin.android.lime.mobile.ui.tablet.fragments
                                                .remoteplaying.RemotePlayingMovieFragment.newInstance
                                                (movieId, device.getUid()));
                            } else {
                                caster.castTablet().addFragmentWithResetToFirst(
                                        tv.caldalin.android.lime.mobile.ui.tablet.fragments
                                                .remoteplaying.RemotePlayingMovieFragment.newInstance
                                                (movieId, device.getUid()));
                            }
                            break;
                        // Any other app mode opens no fragment.
                        default:
                            break;
                    }
                } else {
                    final MovieDomain domain =
                            MovieDomain.load(activity.getContentResolver(), movieId);
                    // For a serial, the movie's bundles are replaced with a one-element list
                    // holding the season id found for that movie.
                    if (domain != null && domain.isSerial()) {
                        long seasonId =
                                MovieAndSerialSeasonDomain.loadSeasonIdByMovieId(
                                        activity.getContentResolver(),
                                        domain.movie.getId());
                        List<Long> bundles = new ArrayList<>(1);
                        bundles.add(seasonId);
                        domain.movie.setBundles(bundles);
                    }
                    switch (appMode) {
                        case PHONE_MODE:
                            if (isFullScreen()) {
                                onFullScreen();
                            }
                            if (domain != null && domain.isSerial()) {
                                caster.castTablet().addFragmentWithResetToFirst(
                                        RemotePlayingMovieFragment.newInstance(movieId, device.getUid()));
                            } else {
                                caster.castTablet().addFragmentWithResetToFirst(
                                        RemotePlayingMovieFragment.newInstance(movieId, device.getUid()));

                            }
                            break;
                        // Tablet mode does not touch full screen before adding the fragment.
                        case TABLET_MODE:
                            if (domain != null && domain.isSerial()) {
                                caster.castTablet().addFragmentWithResetToFirst(
                                        tv.caldalin.android.lime.mobile.ui.tablet.fragments
                                                .remoteplaying.RemotePlayingMovieFragment.newInstance
                                                (movieId, device.getUid()));
                            } else {
                                caster.castTablet().addFragmentWithResetToFirst(
                                        tv.caldalin.android.lime.mobile.ui.tablet.fragments
                                                .remoteplaying.RemotePlayingMovieFragment.newInstance
                                                (movieId, device.getUid()));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        });

    }

    @Override
    public void saveBitrateForItem(int modes) {
        // Bitrate choices are stored and read through the player instance, not in this controller.
        getMoviePlayerInstance(activity).saveBitrateForItem(modes);
    }

    @Override
    public int getPreviousBitrateForItem() {
        return getMoviePlayerInstance(activity).getPreviousBitrateForItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after the superclass teardown has run.
        isDestroyFragment = true;
        try {
            BusProvider.getInstanceBus().unregister(this);
        } catch (IllegalArgumentException exp) {
            Log.d(TAG, "onDestroy: " + exp.getMessage());
        }
    }

    @Subscribe
    public void contentBookmarksReloaded(ReloadBookmarksEvent event) {
        // The event's contentId is passed to the player, which reloads bookmarks for that content.
        Log.d(TAG, "contentBookmarksReloaded: " + event);
        ((LimeMoviePlayer) getMoviePlayerInstance(activity)).reloadBookmarks(event.contentId);
    }
}
