/*
 * Adapts a shared channel player to one screen's channel and program state. It chooses between
 * live and non-live playback and builds stream URLs, adding a statistics identifier when the app
 * variant asks for it. It also answers the player's callbacks from per-channel storage: saved
 * bitrate, audio track and subtitles. Playback is set up in order: the constructor registers this
 * object with the player, initFirstUrl records the channel and program, and startFirstUrl begins
 * playback. After that, onChangeEpg, loadNewUrl and restartUrl switch programs on the same player
 * instance that the superclass returns for the activity.
 */
package tv.caldalin.android.lime.mobile.player;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.AudioTracksDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.SubtitlesDomain;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.listener.EpgPlayListener;
import tv.caldalin.android.lime.mobile.managers.AudioTrackManager;
import tv.caldalin.android.lime.mobile.managers.BitrateManager;
import tv.caldalin.android.lime.mobile.managers.SendCareStatisticManager;
import tv.caldalin.android.lime.mobile.managers.SubtitlesManager;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager;
import tv.caldalin.android.smartplayer.model.DRMParams;
import tv.caldalin.android.smartplayer.player.ChannelPlayer;

public class ControlZalaChannelPlayer
    extends ControlZalaChannelPlayerHandler {
    private static final String TAG = ControlZalaChannelPlayer.class.getSimpleName();
    /**
     * Used only to print times in the onChangeEpg debug log.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

    private BitrateManager bitrateManager = new BitrateManager();
    /**
     * Field initializers run after the superclass constructor returns, so both managers see the
     * activity field as that constructor left it.
     */
    private AudioTrackManager audioTrackManager = new AudioTrackManager(this.activity);
    private SubtitlesManager subtitlesManager = new SubtitlesManager(this.activity);

    /**
     * Start progress passed to the player for non-live playback in startFirstUrl; the live branch
     * always passes 0 instead.
     */
    protected int newProgress = 0;

    public ControlZalaChannelPlayer(FragmentActivity activity,
                                    EpgPlayListener listener) {
        super(activity);
        epgPlayListener = listener;

        // Registers this object as the player's listener and applies saved settings before any URL
        // is started.
        getChannelPlayerInstance(activity).setChannelEpgFragmentListener(this);
        getChannelPlayerInstance(activity).setPlayerSettings(PreferenceUtils.getPlayerSettings());
    }

    public void setDrmParams(DRMParams drmParams) {
        getChannelPlayerInstance(activity).setDrmParams(drmParams);
    }

    /**
     * Records the channel as both played and selected, then picks the program by its status.
     * Status 0 only stores the program. Status 2 also forces non-live type unless a record is
     * playing. Any other status, or a null program, leaves the program unchanged.
     */
    public void initFirstUrl(long channelId, EPGDomain epgDomain, String playRecord) {
        updatePlayedChannel(channelId);
        updateSelectedChannel(channelId);

        if (epgDomain != null) {
            int statusEpg = ContentWorkerEpgUtils.getStatusEpg(epgDomain);

            if (statusEpg == 0) {
                this.updatePlayedEpg(epgDomain);
            } else if (statusEpg == 2) {
                if (epgType != EPG_TYPE_RECORD) {
                    epgType = EPG_TYPE_NON_LIVE;
                }
                this.updatePlayedEpg(epgDomain);
            }
        }

        // A null or empty record value leaves the current record setting untouched.
        if (playRecord != null && !playRecord.isEmpty()) {
            setPlayRecord(playRecord);
        }
    }

    public void startFirstUrl() {
        // Asks to resume the last live stream only when the current type is live.
        startFirstUrl(epgType == EPG_TYPE_LIVE);
    }

    public void startFirstUrl(boolean activeLastStream) {
        ChannelPlayer player = getChannelPlayerInstance(activity);

        // The non-strict "|" evaluates both sides. The right side is true for channels without DVR
        // and for DVR channels without previous access. So the non-live branch runs only on a DVR
        // channel with previous access, and only when the played program is not the online one
        // resuming its last stream. Every other case plays live from progress 0.
        if (!((getPlayedOnlineEpgId() == getPlayedEpgId() && activeLastStream) | (getOttDvr() ? !(getOttDvr() && getAccessPrevious()) : true))) {
            if (epgType != EPG_TYPE_RECORD) {
                epgType = EPG_TYPE_NON_LIVE;
            }

            EPGDomain epgDomain = getPlayedEpg();
            if (epgDomain != null) {
                setData(
                    epgDomain.epg.getName(),
                    epgDomain.epg.getDescription()
                );
                fillData();
            }

            player.startFirstUrl(
                activity,
                getPlayedChannelId(),
                getPlayedEpgId(),
                getEpgTypeUrl(),
                1,
                epgType,
                this,
                this,
                newProgress,
                getPlayedEpgName());
        } else {
            player.startFirstUrl(
                activity,
                getPlayedChannelId(),
                getPlayedEpgId(),
                getEpgTypeUrl(),
                1,
                EPG_TYPE_LIVE,
                this,
                this,
                0,
                getPlayedEpgName());
        }
    }

    public boolean onChangeEpg(EPGDomain epgDomain, boolean startPlaying, boolean addGone) {
        return onChangeEpg(epgDomain, startPlaying, addGone, true);
    }

    public boolean onChangeEpg(EPGDomain epgDomain, boolean startPlaying, boolean addGone, boolean updateCurrent) {
        return onChangeEpg(epgDomain, startPlaying, addGone, updateCurrent, 0);
    }

    public boolean onChangeEpg(EPGDomain epgDomain, boolean startPlaying, boolean addGone, boolean updateCurrent, int positionRelative) {
        // Refuses a hidden switch when the selected channel cannot play back past programs, unless
        // a record is playing. Example: addGone true, a channel without DVR, and a program that
        // differs from the online one returns false and changes nothing.
        if (addGone && (getOttDvr(getSelectedChannel()) ? (getOttDvr(getSelectedChannel()) && !getAccessPrevious(getSelectedChannel()) && getEpgType() != EPG_TYPE_RECORD) : true) && (epgDomain.epg != null ? !epgDomain.epg.getId().equals(getPlayedOnlineEpgId()) : true)) {
            return false;
        }

        // A different program starts a new statistics session, so later statistics are tied to the
        // new channel and program.
        if (getPlayedEpgId() != epgDomain.epg.getId()) {
            //reset statistic fields
            SendCareStatisticManager statisticManager = BaseApp.getInstance().getStatisticManager();
            statisticManager.generateCsi();
            statisticManager.changeProgram(epgDomain.epg.getChannelId(), epgDomain.epg.getId());
        }

        long epgStartDate = epgDomain.epg.getStartDate().getTime();
        long epgEndDate = epgDomain.epg.getEndDate().getTime();
        long deviceDate = getNowDeviceTime();

        Log.d(TAG, "onChangeEpg: " +
            "startDate = " + format.format(epgStartDate) +
            "; endDate = " + format.format(epgEndDate) +
            "; now = " + format.format(deviceDate));

        ZalaChannelPlayer channelPlayer = getChannelPlayerInstance(activity);

        // Strict bounds: with start 10:00, end 11:00 and now 10:30, the program is airing. Only
        // the online program restarts as live. Either way the method returns true without a
        // non-live switch.
        if (deviceDate > epgStartDate && deviceDate < epgEndDate && updateCurrent) {
            if (epgDomain.epg.getId().equals(getPlayedOnlineEpgId())) {
                updatePlayedChannel(epgDomain.epg.getChannelId());
                restartUrl(EPG_TYPE_LIVE, epgDomain.epg.getId(), epgDomain, false, startPlaying);
                onChangeEpg(epgStartDate, epgEndDate);
            }
            return true;
        }

        // Captured before updatePlayedChannel below overwrites the played channel, so the
        // comparison further down sees the old value.
        long currentPlayedChannelId = getPlayedChannelId();
        long selectedChannelId = getSelectedChannelId();
        int currentEpgType = getEpgType();

        if(positionRelative == 0) {
            // A zero offset is turned into 1, so the seek calls below always receive a non-zero
            // value.
            positionRelative = 1;
        }

        updatePlayedChannel(epgDomain.epg.getChannelId());

        if (getEpgType() != EPG_TYPE_RECORD) {
            setEpgType(EPG_TYPE_NON_LIVE);
        }

        updatePlayedEpg(epgDomain);

        if (epgDomain != null) {
            setData(
                epgDomain.epg.getName(),
                epgDomain.epg.getDescription()
            );
            fillData();
        }

        // Switching programs on the same channel keeps the current player session. A different
        // channel goes through the other-channel lookup below.
        if (currentPlayedChannelId == selectedChannelId) {
            if (currentEpgType == EPG_TYPE_RECORD) {
                String url = getUrl();
                Logger.i(TAG, "url" +
                    url);
                // For records the URL is started with the flag that the other same-channel call
                // leaves false, then seeks to the offset.
                channelPlayer.startNewUrl(url, getPlayedChannelId(), getPlayedEpgId(), epgType, channelName, true, startPlaying, false, positionRelative);
                channelPlayer.seekToRelative(positionRelative);
            } else {
                channelPlayer.startNewUrl(getUrl(), getPlayedChannelId(), getPlayedEpgId(), epgType, channelName, false, startPlaying, false, positionRelative);

                // In states 2, 1 or 6 the player moves to state 7 only if a saved media position
                // exists. Otherwise it stores the seek and steps through state 3 to state 0.
                if (channelPlayer.getState() == 2 || channelPlayer.getState() == 1 || channelPlayer.getState() == 6) {
                    if (channelPlayer.isMediaPositionExist(false)) {
                        channelPlayer.switchToState(7);
                    }
                } else {
                    channelPlayer.setSeek(positionRelative);
                    channelPlayer.switchToState(3);
                    channelPlayer.switchToState(0);
                }
            }
        } else {
            String url = getUrl();
            long channlId = getPlayedChannelId();
            long epgId = getPlayedEpgId();
            // If the player already holds a position for this program from another channel it
            // moves to state 7. Otherwise it starts the URL, seeks and moves to state 1.
            if (channelPlayer.isMediaPositionProgramExistFromOtherChannel(false, epgId, url, channlId, epgId, epgType, channelName, startPlaying)) {
                channelPlayer.switchToState(7);
            } else {
                Logger.i(TAG, "url" +
                    url);
                channelPlayer.startNewUrl(url, channlId, epgId, epgType, channelName, true, startPlaying, true, positionRelative);
                channelPlayer.seekToRelative(positionRelative);
                channelPlayer.switchToState(1);
            }

        }

        // Runs on every path that switches programs, but not on the early airing return.
        onChangeEpg(epgStartDate, epgEndDate);

        return true;
    }

    /**
     * Adds the statistics identifier at most once, choosing the separator from the existing query.
     * Example: "stream" becomes "stream?csi=<id>" and "stream?a=1" becomes "stream?a=1&csi=<id>".
     * A URL that already carries csi is returned unchanged.
     */
    private String getUrl() {
        String url = getEpgTypeUrl();
        if (EAppVariant.Companion.isUseSmartCare(BaseBuildConfigConstants.APP_VARIANT)
            && !url.contains("?" + "csi" + "=") && !url.contains("&" + "csi" + "=")) {
            url += (url.contains("?") ? "&" : "?") + "csi" + "=" + getStatisticManager().getCsi();
        }
        return url;
    }

    @Override
    protected void loadNewUrl(int epgType, long epgId, EPGDomain epgDomain, boolean addGone, Boolean startPlaying, Boolean updateCurrent) {
        loadNewUrl(epgType, epgId, epgDomain, addGone, startPlaying, updateCurrent, 0);
    }

    @Override
    protected void loadNewUrl(int epgType, long epgId, EPGDomain epgDomain, boolean addGone, Boolean startPlaying, Boolean updateCurrent, int positionRelative) {
        // Stores the type and program id before branching, because onChangeEpg and getUrl read
        // them.
        this.epgType = epgType;
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        channelPlayer.epgId = epgId;

        if (epgType != EPG_TYPE_RECORD) {
            // Non-record types go through onChangeEpg with startPlaying false and addGone true, so
            // the access check there can turn the call into a silent no-op.
            onChangeEpg(epgDomain, false, true, updateCurrent, positionRelative);
        } else {
            updatePlayedEpg(epgId);

            if (epgDomain != null) {
                setData(
                    epgDomain.epg.getName(),
                    epgDomain.epg.getDescription()
                );
                fillData();
            }

            String url = getUrl();
            Logger.i(TAG, "url" +
                url);
            // Records skip the airing and access checks and restart the player directly on the
            // record URL.
            channelPlayer.restartUrl(url, getPlayedChannelId(), epgId, this.epgType, channelName, addGone, startPlaying);
        }
    }

    @Override
    protected void restartUrl(int epgType, long epgId, EPGDomain epgDomain, boolean addGone, Boolean startPlaying) {
        // Type and program are set first because getUrl builds the URL from the played program and
        // type.
        this.epgType = epgType;

        updatePlayedEpg(epgId);

        if (epgDomain != null) {
            setData(
                epgDomain.epg.getName(),
                epgDomain.epg.getDescription()
            );
            fillData();
        }

        String url = getUrl();

        Logger.i(TAG, "url" +
            url);
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        channelPlayer.restartUrl(url, getPlayedChannelId(), epgId, this.epgType, channelName, addGone, startPlaying);
    }

    /**
     * No token is applied here; DRM data reaches the player only through setDrmParams.
     */
    @Override
    protected void setDrmToken(EPGDomain epgDomain) {
    }

    @Override
    public void saveBitrateForItem(int bitrate) {
        if (bitrateManager != null) {
            // Bitrate is stored per channel with a fixed second key of 0, so every program on a
            // channel shares one saved value.
            bitrateManager.saveBitrate(getPlayedChannel().channel.getId(), 0L, bitrate);
        }
    }

    @Override
    public void saveAudioTrackForItem(int audioTrack) {
        audioTrackManager.saveAudioTrack(getPlayedChannel().channel.getId(), 0L, audioTrack);
    }

    @Override
    public void saveAudioTrackOnServer(String isoLang, String codecs, String audioChannelProperties, String name, String extra, long lastModified) {
        Profile profile = DataCache.getInst().getCurProfile();
        // Throws if no current profile is cached, because the profile id is read without a null
        // check.
        audioTrackManager.saveAudioTrackOnServer(getPlayedChannel().channel.getId(), AudioTracksDomain.ContentType.CHANNEL.name(), profile.getId(), isoLang, codecs, audioChannelProperties, name, extra);
    }

    @Override
    public int getPreviousBitrateForItem() {
        // Returns -1 when there is no manager, played channel or channel object, so the player
        // falls back to its own choice.
        return bitrateManager == null || getPlayedChannel() == null || getPlayedChannel().channel == null ? -1 : bitrateManager.getBitrateForItem(getPlayedChannel().channel.getId(), 0L);
    }

    @Override
    public boolean isNonSkipAdv() {
        // Without a played channel, advertising is reported as non-skippable with a zero timeout.
        if (playedChannel != null) {
            return playedChannel.channel.isNonSkipAdv();
        }
        return true;
    }

    @Override
    public long skipAdvSecTimeout() {
        if (playedChannel != null) {
            return playedChannel.channel.getSkipAdvSecTimeout();
        }
        return 0;
    }

    @Override
    public boolean isTabletMode() {
        return BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE;
    }

    @Override
    public List<Device> getStbDeviceList() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public boolean isAddCsiToUrl() {
        // Reads the flag straight from the player, so it always matches the player's own setting.
        return getChannelPlayerInstance(activity).addCsiToUrl;
    }

    /**
     * Next and previous navigation is always reported as unavailable, which matches the empty
     * click handlers below.
     */
    @Override
    public boolean getAccessNextButton() {
        return false;
    }

    @Override
    public boolean getAccessNextPrevButton() {
        return false;
    }

    @Override
    public boolean getAccessPrevButton() {
        return false;
    }

    @Override
    public List<String> getAudioTracksOrder() {
        // Splits the configured order on commas without trimming: "rus,eng" gives ["rus", "eng"],
        // but "rus, eng" keeps the leading space. The returned list has a fixed size.
        return Arrays.asList(BaseBuildConfigConstants.PREFERRED_AUDIO_TRACKS_ORDER.split(","));
    }

    @Override
    public String getPreviousTrackLang() {
        // Reads the stored track for the played channel. It returns an empty string when none is
        // saved and throws if no channel is played.
        AudioTracksDomain tracksDomain = AudioTracksDomain.loadByContentIdType(activity.getContentResolver(), getPlayedChannel().channel.getId(), AudioTracksDomain.ContentType.CHANNEL.name());
        if (tracksDomain != null) {
            return tracksDomain.trackInfo.langCode;
        }

        return "";
    }

    @Override
    public String getPreviousSubtitlesLang() {
        // Same lookup as for audio tracks, but against saved subtitles for the channel.
        SubtitlesDomain subtitlesDomain = SubtitlesDomain.loadByContentIdType(activity.getContentResolver(), getPlayedChannel().channel.getId(), SubtitlesDomain.ContentType.CHANNEL.name());
        if (subtitlesDomain != null) {
            return subtitlesDomain.subtitles.langCode;
        }

        return "";
    }

    @Override
    public int getPreviousTrackForItem() {
        // Uses the same fixed 0 second key as the save path in saveAudioTrackForItem.
        return audioTrackManager.getAudioTrackForItem(getPlayedChannel().channel.getId(), 0L);
    }

    @Override
    public String getPlayingMediaName() {
        return "";
    }

    /**
     * Navigation, favorites, sharing and set-top-box playback are no-ops on this screen, and their
     * availability checks return false.
     */
    @Override
    public void onClickToNextBtn(Context context, ChannelPlayerListener.IActionCallback callback) {

    }

    @Override
    public void onClickToPrevBtn(Context context, boolean withSelected, ChannelPlayerListener.IActionCallback callback) {

    }

    @Override
    public void setFavorite(boolean isFavorite) {
    }

    @Override
    public boolean isFavoriteAvailable() {
        return false;
    }

    @Override
    public boolean isAnimateAvailable() {
        return false;
    }

    @Override
    public void shareVideo() {

    }

    @Override
    public void seekToRelative(int value) {
        // Delegates to the shared player, which keeps the position; nothing is stored here.
        getChannelPlayerInstance(activity).seekToRelative(value);
    }

    @Override
    public void addMediaPosition() {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        // Saves the current media position through the player, flagged as the last action.
        channelPlayer.addMediaPositionWithLastAction(true);
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public void openVideoInStb(Device stb) {
    }

    /**
     * The context must be an ABaseActivity; any other context makes the cast throw.
     */
    @Override
    public void showAlertDialog(Context context, AlertDialog alertDialog) {
        ((ABaseActivity) context).showAlertDialog(alertDialog);
    }

    @Override
    public boolean isBitrateAvailable() {
        return false;
    }

    @Override
    public ISendCareStatisticManager getStatisticManager() {
        // Returns the player's statistics manager, not the app-wide one used in onChangeEpg.
        return getChannelPlayerInstance(activity).getStatisticManager();
    }

    @Override
    public void saveSelectedSubtitles(String selectedSubtitles) {
        Profile profile = DataCache.getInst().getCurProfile();
        // Saves only the subtitle selection, with empty strings for the two remaining fields,
        // under the current profile and played channel.
        subtitlesManager.saveSubtitles(getPlayedChannel().channel.getId(), SubtitlesDomain.ContentType.CHANNEL.name(), profile.getId(), selectedSubtitles, "", "");
    }

    @Override
    public void deleteSelectedSubtitles() {
        Profile profile = DataCache.getInst().getCurProfile();
        // Deletes the saved selection for this profile and channel, so getPreviousSubtitlesLang
        // then returns an empty string.
        subtitlesManager.deleteSubtitles(profile.getId(), getPlayedChannel().channel.getId(), SubtitlesDomain.ContentType.CHANNEL.name());
    }

    @Override
    public boolean isPlayingTrailer() {
        return false;
    }
}
