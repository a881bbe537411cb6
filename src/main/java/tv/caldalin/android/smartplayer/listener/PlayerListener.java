package tv.caldalin.android.smartplayer.listener;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Locale;

import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;
import tv.caldalin.android.smartplayer.player.Player;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

/**
 * Callback interface for various player functions
 *
 */
public interface PlayerListener {
    /**
     * Values returned by getType(). PlayerListenerStub returns 0, that is TYPE_CHANNEL.
     */
    int TYPE_CHANNEL = 0;
    int TYPE_MOVIE   = 1;

    /** Called to notify application that player wants to switch to fullscreen.
     *
     * @return true if switching to fullscreen is available, else - false
     */
    boolean onFullScreen();

    /**
     * Get service account number
     *
     * @return account string
     */
    String getServiceAccountNumber();

    /**
     * Get service account password
     *
     * @param number account number
     * @return account pass string
     */
    String getServiceAccountPass(String number);

    /**
     * Get player type (channel or movie)
     *
     * @return type of player
     */
    int getType();

    /**
     * Get name for playing media (channel name or movie name)
     *
     * @return name movie name
     */
    String getPlayingMediaName();

    /**
     * Called to notify current player about achievement event of player before seeking.
     * Function can be used for calling some action before every seeking action (pause etc)
     */
    void onStartSeekToProcess();

    /** Called to notify application that player wants to change aspect ratio.
     */
    void onChangeAspectRatio();

    /**
     * Called to return previous selected track index
     *
     * @return previous track index
     */
    int getPreviousTrackForItem();

    /**
     * Called when user select audio track
     * @param index track index
     */
    void saveAudioTrackForItem(int index);

    /**
     * Called when user select bit rate
     * @param bitrate bit rate value
     */
    void saveBitrateForItem(int bitrate);

    /**
     * Called to add media position to storage (used for resume by cookies)
     *
     */
    void addMediaPosition();

    /**
     * Get favorite for portal
     */
    boolean isFavoriteAvailable();

    /**
     * Called to get favorite state of player
     *
     * @return favorite state (TRUE - added to FAV, FALSE - no)
     */
    boolean isFavorite();

    /**
     * Called to set favorite state of player
     *
     * @param state favorite state (TRUE - added to FAV, FALSE - no)
     */
    void setFavorite(boolean state);

    EAppVariant getAppVariant();

    /**
     * Can be null: PlayerListenerStub returns null.
     */
    PlayerScreenUtils getPlayerScreenUtils();

    /** Called to get full screen state of player (fullscreen(true) or not fullscreen(false)) */

    boolean isFullScreen();

    /** Called to share screenshot with picture, message (and other info) */
    void shareVideo();

    /** Called to get purchase state of player (for items)*/
    boolean isPurchased();

    /**Called to get trailer state of item playing by player on screen*/
    boolean isPlayingTrailer();

    /**
     * Called to get available play animation state
     * @return animation can (TRUE) or not (FALSE) be showed when method onCLickPlayControl() called;
     */
    boolean isAnimateAvailable();

    /**
     * Returns void despite the "is" prefix. Any answer has to come through the callback.
     */
    void isShowLoadingBlock(Player.Callback callback);

    boolean onDoubleTouch(View mInstantSeekForwardOverlay, MotionEvent e, int mInstantSeekForwardTotal);

    /**
     * Called to return previous language selected
     * @return previous language
     */
    String getPreviousSubtitlesLang();

    /**
     * Called to return previous audio track language
     * @return previous track language
     */
    String getPreviousTrackLang();

    /**
     * Add selected subtitles for item
     *
     * @param lang track language
     */
    void saveSelectedSubtitles(String lang);

    /**
     * Delete selected subtitles for item
     */
    void deleteSelectedSubtitles();

    /**
     * canSeek and canPause both return false in PlayerListenerStub, so with the stub seeking and
     * pausing are reported as not allowed.
     */
    boolean canSeek();

    boolean canPause();

    /**Called to get available state of Contoller
     * (in TV APPs will be disable (TRUE) or enable (FALSE))
     * @return state
     */
    boolean canVolume();

    void showAlertDialog(Context context, AlertDialog alertDialog);

    void showBookmarksDialog(List<Bookmark> res);

    public void addBookmark();

    void seekToRelative(int pos);

    void onControllerPlay();

    /**
     * Overload of onControllerPlay() that also passes a position.
     */
    void onControllerPlay(int pos);

    void onControllerPause();

    /**
     * Get player aspect ratio
     *
     * @return videosAspectRatio
     */

    int getAspectRatio();

    /**
     * Set player aspect ratio
     * @param aspectRatio new aspect ratio
     */
    void setAspectRatio(int aspectRatio);

    /**Called to get audio track order get from project settings
     * @return audio track order
     */
    List<String> getAudioTracksOrder();

    /**Called to get previous bitrate
     * @return previous bitrate
     */
    int getPreviousBitrateForItem();

    /** Whether the user may choose the video quality. */
    boolean isBitrateAvailable();

    /**
     * Can be null: PlayerListenerStub returns null, not an empty list.
     */
    List<Device> getStbDeviceList();

    /**
     * Nothing is returned, so the caller gets no result from the save.
     */
    void saveAudioTrackOnServer(String isoLang, String codecs, String audioChannelProperties, String name, String extra, long lastModified);

    void openVideoInStb(Device deviceInfo);

    /**
     * Get audio track lang
     *
     * @return Locale
     */
    Locale getAudioTrackLang();

    /**
     * The one capability check that PlayerListenerStub answers with true.
     */
    boolean canFullScreen();

    /**
     * This and getStatisticManager can return null: PlayerListenerStub returns null for both.
     */
    ProjectVariablesManager getProjectVariablesManager();

    ISendCareStatisticManager getStatisticManager();
    boolean isAddCsiToUrl();

    boolean isTabletMode();
}
