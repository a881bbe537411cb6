package tv.caldalin.android.lime.mobile.player;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.services.MediaPositionsService;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.enums.EPlayerAction;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager;
import tv.caldalin.android.smartplayer.model.DRMParams;
import tv.caldalin.android.smartplayer.player.ChannelPlayer;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

/**
 * The one channel player of the program (channelPlayer, made by the app's subclass): a
 * ChannelPlayer placed by ZalaPlayerScreenUtils, with the DRM and the player settings handed to
 * the shared playback.
 */
public abstract class ZalaChannelPlayer extends ChannelPlayer {

    protected static ZalaChannelPlayer channelPlayer;

    /** Whether the care statistics session id is added to the stream addresses. */
    public boolean addCsiToUrl = false;

    public ZalaChannelPlayer(FragmentActivity activity, View root, ZalaPlayerScreenUtils cBase) {
        super(activity, root, cBase, "channel");
        // the video surface of an earlier screen goes with it; the next video opens one here
        myCaldalinPlayer.destroySurfaceView();
    }

    /** Builds the player again on the activity's new views. */
    public abstract void updateAllViews(FragmentActivity activity);

    public abstract boolean isMediaPositionProgramExist(boolean isArchiveChannel, long epgId);

    public abstract boolean isMediaPositionProgramExistFromOtherChannel(boolean isArchiveChannel, long startPosition, String title,
                                                                        long endPosition, long epgId, int epgType,
                                                                        String channelName, boolean isAdult);

    public abstract void sendStatsMetaContentAction(long duration, String action, int epgType);

    public void setDrmParams(DRMParams drmParams) {
        myCaldalinPlayer.setDrmParams(drmParams);
    }

    public void setPlayerSettings(DeviceSetting.PlayerSettings playerSettings) {
        myCaldalinPlayer.setPlayerSettings(playerSettings);
    }

    /**
     * @return the program's care statistics, which the player's events go to
     */
    public ISendCareStatisticManager getStatisticManager() {
        return BaseApp.getInstance().getStatisticManager();
    }

    public PlayerScreenUtils getPlayerScreenUtils() {
        return playerScreenUtils;
    }

    public long getCurrentPosition() {
        return myCaldalinPlayer.getCurrentPosition();
    }

    @Override
    public void resetImageLayout() {
        imageLayout.setImageDrawable(null);
    }

    /**
     * Takes the position to start from; the caller's next state starts the playback there.
     */
    @Override
    public void loadNewDataIfMediaPositionExist(long position) {
        setSeek((int) position);
    }

    /**
     * Keeps where an earlier programme (not live) was left, for continuing it later.
     */
    @Override
    public void sendMediaPosition(EPlayerAction action, boolean isCheckTime) {
        if (epgType == ChannelPlayerListener.EPG_TYPE_LIVE || epgId == 0) {
            return;
        }
        Profile profile = DataCache.getInst().getCurProfile();
        MediaPositionsService.Companion.startService(MediaPositionsService.MEDIA_POSITION_SERVICE_ACTION_SAVE, epgId,
                MediaPositionDomain.ContentType.PROGRAM.name(), myCaldalinPlayer.getCurrentPosition() / MILLS_IN_ONE_SECOND, action.name(),
                profile != null ? profile.getIdString() : null);
    }

    @Override
    public boolean isMediaPositionNotChanged() {
        return true;
    }

    @Override
    protected String getIconFullUrl(String iconUrl) {
        return IconFetcher.buildItemResize(activity, 0, 0).fullUrl(iconUrl);
    }
}
