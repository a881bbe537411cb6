package tv.caldalin.android.lime.mobile.player;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Date;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.services.MediaPositionsService;
import tv.caldalin.android.sdk.sdp.objects.MediaPosition;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.smartplayer.enums.EPlayerAction;
import tv.caldalin.android.smartplayer.model.DRMParams;
import tv.caldalin.android.smartplayer.player.MoviePlayer;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

/**
 * The program's one film player, shown over the screens (R.id.media_player of the activity). It
 * keeps where each bought film was stopped, locally and on the server, unless the positions are
 * locked (a preview).
 */
public class ZalaMoviePlayer extends MoviePlayer {

    protected static ZalaMoviePlayer moviePlayer;

    private int mBitrate = -1;

    public ZalaMoviePlayer(FragmentActivity activity, View view, ZalaPlayerScreenUtils playerScreenUtils) {
        super(activity, view, playerScreenUtils, MetaDataManager.Companion.getInst().getUID());
    }

    /**
     * @return the shared player, made for the activity when there is none yet
     */
    public static ZalaMoviePlayer getInstance(FragmentActivity activity) {
        if (moviePlayer == null) {
            moviePlayer = new ZalaMoviePlayer(activity, activity.getWindow().getDecorView(), new ZalaPlayerScreenUtils(activity));
        }
        return moviePlayer;
    }

    /**
     * Makes the shared player anew for the activity.
     */
    public void updateAllViews(FragmentActivity activity) {
        moviePlayer = new ZalaMoviePlayer(activity, activity.getWindow().getDecorView(), new ZalaPlayerScreenUtils(activity));
    }

    public PlayerScreenUtils getPlayerScreenUtils() {
        return playerScreenUtils;
    }

    public void setDrmParams(DRMParams drmParams) {
        myCaldalinPlayer.setDrmParams(drmParams);
    }

    /**
     * @return whether the player has prepared its source
     */
    public boolean isPrepared() {
        return myCaldalinPlayer.isPrepared();
    }

    /**
     * @return the playback position in ms
     */
    public long getCurrentPosition() {
        return myCaldalinPlayer.getCurrentPosition();
    }

    /**
     * @return the playback position in ms, where a restart of the film begins
     */
    public int getSeek() {
        return (int) getCurrentPosition();
    }

    public void saveBitrateForItem(int bitrate) {
        mBitrate = bitrate;
    }

    /**
     * @return the bitrate chosen for the films, -1 for none
     */
    public int getPreviousBitrateForItem() {
        return mBitrate;
    }

    public void addBookmark() {
    }

    public void deleteBookmark(long value) {
    }

    public void reloadBookmarks(long contentId) {
    }

    /**
     * Tells the server what the profile did with the film.
     */
    public void sendStatsMetaContentAction(long statContentId, String mediaFileType, int action) {
        Profile profile = DataCache.getInst().getCurProfile();
        if (profile != null && profile.getId() != null) {
            BaseApp.getInstance().getStatisticManager().sendMetaContentAction(profile.getId(), mediaFileType, (int) statContentId);
        }
    }

    /**
     * Keeps where the bought film stands: in the local database at once, on the server through
     * MediaPositionsService.
     */
    @Override
    public void sendMediaPosition(EPlayerAction action, boolean isCheckTime) {
        if (isMediaPositionLocked() || !purchased || videoId <= 0) {
            return;
        }
        long positionSec = getCurrentPosition() / MILLS_IN_ONE_SECOND;
        if (positionSec <= 0) {
            return;
        }
        MediaPosition mediaPosition = new MediaPosition(String.valueOf(videoId), MediaPositionDomain.ContentType.VIDEOMOVIE.name(),
                positionSec, action.name(), MetaDataManager.Companion.getInst().getUID());
        mediaPosition.setResourceId(MetaDataManager.Companion.getInst().getUID());
        mediaPosition.setDate(new Date());
        MediaPositionDomain.save(mediaPosition, "", activity.getContentResolver());
        MediaPositionsService.Companion.start(MediaPositionsService.MEDIA_POSITION_SERVICE_ACTION_ADD, videoId);
    }

    @Override
    public boolean isMediaPositionExist(boolean showDialog) {
        return MediaPositionOverAll.isMediaPositionExistMovie(activity, this, MediaPositionDomain.ContentType.VIDEOMOVIE, videoId,
                0, showDialog, seek);
    }

    public boolean isMediaPositionProgramExist(boolean showDialog, long mediaPosition) {
        return MediaPositionOverAll.isMediaPositionExistChannel(activity, this, MediaPositionDomain.ContentType.PROGRAM, mediaPosition,
                0, showDialog, seek);
    }

    public boolean isMediaPositionProgramExistFromOtherChannel(boolean showDialog, long serverMediaPosition, String channelTitle,
                                                                long startD, long endD, int destDir, String programTitle,
                                                                boolean checkContentType) {
        return false;
    }

    /**
     * Keeps where the film shown so far was stopped, before another one is set.
     */
    @Override
    public boolean isMediaPositionNotChanged() {
        if (videoId > 0 && !mediaPlayerNeverStarted && isPlaying()) {
            addMediaPosition(EPlayerAction.STOP, true);
        }
        return true;
    }

    @Override
    protected String getIconFullUrl(String iconUrl) {
        if (TextUtils.isEmpty(iconUrl) || iconUrl.contains("://")) {
            return iconUrl;
        }
        return MetaDataManager.Companion.getImageURL() + iconUrl;
    }
}
