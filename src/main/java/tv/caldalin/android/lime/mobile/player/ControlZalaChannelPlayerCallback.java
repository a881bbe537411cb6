/*
 * Answers a channel player's questions about the current channel and programme: time positions,
 * pause and seek rights, aspect ratio, audio language and account credentials. It also decides
 * which stream to load as playback moves between live, catch-up and recorded programmes. Playback
 * state lives in the ControlZalaChannelPlayerData superclass, which this class reads and changes
 * before calling loadNewUrl: the played and online EPG entries, epgType, the tstv and pauselive
 * flags, and the activity. When a programme ends, onCompletion looks up the next one in the local
 * database and prefers a recorded copy, then the archive, then live. Switching to a non-recordable
 * next programme arms a delayed stop through a DelayedActionExecutor, and most UI actions are
 * forwarded to the ChannelPlayer fetched for the activity.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.content.NpvrWorker;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerEpgUtils;
import tv.caldalin.android.lime.mobile.db.domen.AspectRatioDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.enums.ELangs;
import tv.caldalin.android.lime.mobile.enums.IEnumUtils;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.OpenFullScreenEvent;
import tv.caldalin.android.lime.mobile.managers.DelayedActionExecutor;
import tv.caldalin.android.lime.mobile.managers.LocaleManager;
import tv.caldalin.android.lime.mobile.ui.base.ABaseOperationActivity;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.internal.utils.MD5;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.listener.ChannelEpgFragmentListener;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;
import tv.caldalin.android.smartplayer.player.ChannelPlayer;
import tv.caldalin.android.smartplayer.player.Player;
import tv.caldalin.android.smartplayer.preference.AspectRatioPreference;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

/**
 * Implements three player listener interfaces over the shared state of
 * ControlZalaChannelPlayerData; every stream change in this class goes through loadNewUrl with the
 * DRM token set first.
 */
public abstract class ControlZalaChannelPlayerCallback extends ControlZalaChannelPlayerData implements PlayerListener,
        ChannelPlayerListener, ChannelEpgFragmentListener {
    /**
     * Used as the default for the key_play_non_recorded_content preference, which sets the delay
     * before a non-recordable programme is stopped.
     */
    public static final int DEF_VALUE = 300000; // 5 minute
    /**
     * Holds the progress most recently passed to setPlayedEpgProgress and starts at 0.
     */
    protected int seek = 0;

    public ControlZalaChannelPlayerCallback(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Returns 0 when no channel is played; setAspectRatio relies on this and saves nothing for ids
     * that are not positive.
     */
    @Override
    public long getPlayedChannelId() {
        if (playedChannel != null) {
            return playedChannel.channel.getId();
        } else {
            return 0;
        }
    }

    @Override
    public void setPlayedEpgIdAndResetProgress(long playedEpgId) {
    }

    @Override
    public void setPlayedEpgProgress(int seek) {
        this.seek = seek;
    }

    /**
     * The type is set before the played EPG is updated, so getEpgTypeUrl builds the URL from both
     * new values; the title and toolbar change only when the EPG is found, but a URL is returned
     * either way.
     */
    @Override
    public String setNewDataAndGetUrl(int epgType, long playedEpgId) {
        setEpgType(epgType);
        updatePlayedEpg(playedEpgId);
        EPGDomain epg = getPlayedEpg();
        if (epg != null) {
            getChannelPlayerInstance(activity).setTitle(epg.epg.getName());
            if (epgPlayListener != null)
                epgPlayListener.updateToolbarTitle(getPlayedEpgName());
        }
        return getEpgTypeUrl();
    }

    @Override
    public void switchToEpg(int epgType, long epgId, Date catchUpTime) {
        // The DRM token is taken from the currently played EPG before loadNewUrl, which reloads
        // that EPG under the epgType given here.
        setDrmToken(getPlayedEpg());
        this.loadNewUrl(epgType, getPlayedEpgId(), getPlayedEpg(), false, false, false);
    }

    @Override
    public void onCompletion() {
        // In player-only mode the end of playback closes the screen instead of moving on.
        if (getChannelPlayerInstance(activity).onlyPlayer) {
            activity.onBackPressed();
        } else {
            EPGDomain epg = getPlayedEpg();
            ContentResolver contentResolver = activity.getContentResolver();
            EPGDomain epgByID = epg;

            // When the played programme ends exactly at the end position, the programme starting
            // at that instant on the same channel is fetched; for example a 20:00–21:00 programme
            // leads to a lookup with start 21:00. If the played EPG id is 0, getEndPosition is 0
            // and the played EPG itself is kept.
            if (epgByID != null && epgByID.epg.getEndDate().getTime() == getEndPosition()) {
                epgByID = ChannelWorker.getEpgByStartDate(contentResolver, getPlayedChannelId(), epgByID.epg.getEndDate().getTime());
            }

            if (epgByID != null) {
                // A next programme that is already on air is played as non-live, so the player
                // stays in time-shifted mode.
                if (epgByID.onAir()) {
                    this.loadNewUrl(EPG_TYPE_NON_LIVE, epgByID.epg.getId(), epgByID, false, false, false);
                } else {
                    // check record in db
                    RecordedProgramDomain recordedProgram = NpvrWorker.getByEpgId(
                            activity.getApplicationContext(), epgByID.epg.getId());


                    // A recording counts only when the NPVR record exists and its status equals 2;
                    // the same test is repeated in setRecordProgramUrl.
                    boolean isRecordProgramValid = recordedProgram != null
                            && recordedProgram.getNpvrRecord() != null
                            && recordedProgram.getNpvrRecord().getStatus() == 2;

                    ChannelDomain channel = null;
                    boolean isTvArchive = false;
                    // Archive access is read from the channel row of the programme, not from the
                    // played channel.
                    channel = ChannelDomain.load(contentResolver, epgByID.epg.getChannelId());
                    if (channel != null) {
                        isTvArchive = channel.isAccessPrevious();
                    }

                    // Priority: a valid recording whose EPG status is 2, then the archive for a
                    // recordable programme, then live; when the lookup gives no programme nothing
                    // is loaded.
                    if (isRecordProgramValid &&
                            ContentWorkerEpgUtils.getStatusEpg(epgByID) == 2) {
                        epgByID.setRecordedProgram(recordedProgram);
                        this.loadNewUrl(EPG_TYPE_RECORD, epgByID.epg.getId(),
                                epgByID, false, false, false);
                    } else if (isTvArchive && epgByID.epg.getRecordable()) {
                        this.loadNewUrl(EPG_TYPE_NON_LIVE, epgByID.epg.getId(),
                                epgByID, false, false, false);
                    } else {
                        switchToLive();
                    }
                }
            }
        }
    }

    /**
     * Live programmes depend on the pauselive flag; past ones count when a recording is played,
     * the pause-live session id matches the EPG id, or the tstv flag is set; future programmes and
     * a missing EPG give false.
     */
    @Override
    public boolean isProgramRecorded() {
        EPGDomain epg = getPlayedEpg();
        if (epg == null) return false;
        // check for live
        if (epg.onAir()) {
            // check if we have tstv functionality
            return isPauseliveAvailable();
        }
        // past program in live
        else if (epg.inPast()) {
            // check if a recorded program is played
            if (epgType == EPG_TYPE_RECORD) return true;
            // check if we have timeshifted programs
            return (pauseLiveSessionId != null && pauseLiveSessionId.equals(epg.getId()))
                    || isTstvAvailable();
        }
        return false;
    }

    @Override
    public boolean getOttDvr() {
        return getOttDvr(getPlayedChannel());
    }

    /**
     * True only for a channel whose DVR URL is present and non-empty.
     */
    public boolean getOttDvr(ChannelDomain channel) {
        if (channel == null || channel.channel.getDvrUrl() == null) {
            return false;
        } else
            return !channel.channel.getDvrUrl().isEmpty();
    }

    @Override
    public boolean getAccessPause() {
        return getAccessPause(getPlayedChannel());
    }

    /**
     * Combines the channel's pause permission with isProgramRecorded, which looks at the played
     * EPG rather than at the channel passed in.
     */
    public boolean getAccessPause(ChannelDomain channel) {
        if (channel == null) return false;
        else
            return channel.isAccessPause() && isProgramRecorded();
    }

    @Override
    public boolean getAccessPrevious() {
        return getAccessPrevious(getPlayedChannel());
    }

    public boolean getAccessPrevious(ChannelDomain channel) {
        if (channel == null)
            return false;
        else
            return channel.isAccessPrevious();
    }

    @Override
    public int getEpgType() {
        return epgType;
    }

    @Override
    public int getPlayedChannelEpgOffset() {
        return 0;
    }

    @Override
    public boolean isTstvAvailable() {
        return tstvAvailable;
    }

    @Override
    public boolean isPauseliveAvailable() {
        return pauseliveAvailable;
    }

    @Override
    public boolean isChannelAvailable() {
        return true;
    }

    /**
     * Also true when both ids are 0.
     */
    @Override
    public boolean isOnlineEpgPlayed() {
        return getPlayedEpgId() == getPlayedOnlineEpgId();
    }

    @Override
    public boolean isPurchased() {
        return false;
    }

    /**
     * Returns the online programme start as epoch milliseconds, or 0 when there is no online EPG
     * id, no EPG, or the lookup throws.
     */
    @Override
    public long getPlayedOnlineStartPosition() {
        long epgId = getPlayedOnlineEpgId();
        if (epgId == 0) return 0;
        long startPosition = 0;
        try {
            EPGDomain epg = getPlayedOnlineEpg();
            if (epg != null)
                startPosition = epg.epg.getStartDate().getTime();
        } catch (Exception ignored) {
        }
        return startPosition;
    }

    @Override
    public long getPlayedOnlineEndPosition() {
        EPGDomain epg = getPlayedOnlineEpg();
        // Returns 0 unless both the online EPG and its id are present.
        return epg != null && getPlayedOnlineEpgId() != 0 ? epg.epg.getEndDate().getTime()
                : 0;
    }

    @Override
    public void setEpgType(int epgType) {
        this.epgType = epgType;
    }

    /**
     * Gives the played programme start in epoch milliseconds, with 0 for id 0, a missing EPG or a
     * failed lookup.
     */
    @Override
    public long getStartPosition() {
        long epgId = getPlayedEpgId();
        if (epgId == 0) return 0;
        long startPosition = 0;
        try {
            EPGDomain epg = getPlayedEpg();
            if (epg != null)
                startPosition = epg.epg.getStartDate().getTime();
        } catch (Exception ignored) {
        }
        return startPosition;
    }

    /**
     * Gives the played programme end in epoch milliseconds; onCompletion compares it with the EPG
     * end date to decide whether to look for the next programme.
     */
    @Override
    public long getEndPosition() {
        long epgId = getPlayedEpgId();
        if (epgId == 0) return 0;
        long endPosition;
        endPosition = 0;
        try {
            EPGDomain epg = getPlayedEpg();
            if (epg != null)
                endPosition = epg.epg.getEndDate().getTime();
        } catch (Exception ignored) {
        }
        return endPosition;
    }

    @Override
    public void switchToLive() {
        // The type is set to live before loading, and in this file only this call passes true as
        // the last loadNewUrl flag.
        setEpgType(EPG_TYPE_LIVE);
        setDrmToken(getPlayedOnlineEpg());
        this.loadNewUrl(this.epgType, getPlayedOnlineEpgId(),
                getPlayedOnlineEpg(), false, false, true);
    }

    @Override
    public void switchEpgTypeToPrevious(int epgType) {
        // The played EPG is reloaded as non-live, and the requested type travels as the extra last
        // argument of loadNewUrl.
        setEpgType(EPG_TYPE_NON_LIVE);
        setDrmToken(getPlayedEpg());
        this.loadNewUrl(this.epgType, getPlayedEpgId(), getPlayedEpg(), false, false, false, epgType);
    }

    @Override
    public void onClickToNextBtn(Context context, ChannelPlayerListener.IActionCallback actionCallback) {
    }

    @Override
    public void onClickToPrevBtn(Context context, boolean seekPossible, ChannelPlayerListener.IActionCallback actionCallback) {
    }


    /**
     * Runs only outside record mode and when the player state is not 7. The next EPG arrives
     * asynchronously through getNextEpg, so the callback result comes later.
     */
    @Override
    public void switchEpgInfoToNext(final ChannelPlayerListener.IActionCallback actionCallback) {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        int state = channelPlayer.getState();
        if (getEpgType() != EPG_TYPE_RECORD
                && state != 7) {

            Logger.i("MyCaldalinPlayer", "ControlZalaChannelPlayer switchNewEpg");
            ContentResolver contentResolver = activity.getContentResolver();
            EPGDomain epg = getPlayedEpg();
            if (epg != null) {
                getNextEpg(new ControlZalaChannelPlayerData.IEpgListener() {
                    @Override
                    public void onResult(EPGDomain epgResult) {
                        if (epgResult != null) {
                            // If the next programme needs another epg type, the type is already
                            // switched and onCompletion picks and loads the stream; actionCallback
                            // is not called on this path.
                            boolean isPlayRecordProgram = setRecordProgramUrl(epgResult);
                            if (isPlayRecordProgram) {
                                onCompletion();
                                return;
                            }
                            // Any pending stop timer is destroyed first, so a timer armed for an
                            // earlier programme cannot stop the new one.
                            if (stopPlayerExecutor != null) {
                                stopPlayerExecutor.destroy();
                            }
                            updatePlayedEpg(epgResult);
                            ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
                            channelPlayer.setTitle(epgResult.epg.getName());
                            if (epgPlayListener != null)
                                epgPlayListener.updateToolbarTitle(epgResult.epg.getName());
                            // Non-recordable programmes get a stop timer whose delay comes from
                            // preferences, falling back to DEF_VALUE; when it fires,
                            // epgStopListener calls stop().
                            if (!epgResult.getRecordable()) {
                                stopPlayerExecutor = new DelayedActionExecutor(PreferenceUtils
                                        .getInt("key_play_non_recorded_content", DEF_VALUE), epgStopListener);
                                stopPlayerExecutor.start();
                            }
                            actionCallback.onSuccess();
                        } else {
                            actionCallback.onFailed();
                        }
                    }
                });
            }
        }
    }

    /**
     * set play record url if it is exist and switch the epg type;
     * returns true if the epg type was changed
     */
    private boolean setRecordProgramUrl(EPGDomain epgResult) {
        // Picks record type for a valid recording with EPG status 2, also storing its DVR URL even
        // when the type stays the same; otherwise live for an on-air programme and non-live for
        // the rest. For example, a current non-live type with an on-air next programme becomes
        // live and returns true.
        int newEpgType;
        RecordedProgramDomain recordedProgram = epgResult.getRecordedProgram();
        boolean isRecordProgramValid = recordedProgram != null
                && recordedProgram.getNpvrRecord() != null
                && recordedProgram.getNpvrRecord().getStatus() == 2;
        int epgType  = getEpgType();
        if (isRecordProgramValid &&
                ContentWorkerEpgUtils.getStatusEpg(epgResult) == 2) {
            newEpgType = EPG_TYPE_RECORD;

            setPlayRecord(recordedProgram.getNpvrRecord().getDvrProgramUrl());
        } else {
            if (epgResult.onAir()) {
                newEpgType = EPG_TYPE_LIVE;
            } else {
                newEpgType = EPG_TYPE_NON_LIVE;
            }
        }
        if (epgType != newEpgType) {
            setEpgType(newEpgType);
            return true;
        }
        return false;
    }

    /**
     * Advances the online EPG to the programme starting where the current online one ends.
     * Playback then goes live if the channel lacks archive access, or if the old online programme
     * was the played one and cannot be played time-shifted; otherwise the user stays on the older
     * programme.
     */
    @Override
    public void switchPlayedOnlineEpg() {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        int state = channelPlayer.getState();
        // The same guard as switchEpgInfoToNext: no change in record mode or while the player
        // state is 7.
        if (getEpgType() != EPG_TYPE_RECORD && state != 7) {
            ContentResolver contentResolver = activity.getContentResolver();
            EPGDomain epg = getPlayedOnlineEpg();
            if (epg != null) {
                EPGDomain epgByID = ChannelWorker.getEpgByStartDate(contentResolver,
                        getPlayedChannelId(), epg.epg.getEndDate().getTime());
                if (epgByID != null) {
                    updatePlayedOnlineEpg(epgByID);

                    ChannelDomain channel = null;
                    boolean accessPrevious = false;
                    // The channel is looked up through the application context by the new
                    // programme's channel id; a missing channel counts as no archive access.
                    channel = ChannelWorker.getChannelById(BaseApp.getInstance().getApplicationContext() ,epgByID.epg.getChannelId());
                    if (channel != null) {
                        accessPrevious = channel.isAccessPrevious();
                    } else {
                        accessPrevious = false;
                    }
                    if (!accessPrevious || (!isProgramRecorded() && epg.epg.getId() == getPlayedEpgId())) {
                        switchToLive();
                    }

                }
            }
        }
    }

    @Override
    public void addBookmark() {

    }

    @Override
    public void showBookmarksDialog(List<Bookmark> bookmarks) {

    }

    /**
     * Play resumes in place when the channel has a DVR URL and archive access, when the player is
     * already playing, or when the played EPG is the online one; otherwise playback goes live.
     */
    @Override
    public void onControllerPlay() {
        getPlayedChannelId();
        getSelectedChannelId();
        long epgId = getPlayedEpgId();
        long epgOnlineId = getPlayedOnlineEpgId();
        if ((getOttDvr() && (!getOttDvr() || getAccessPrevious())) || (getChannelPlayerInstance(activity).isPlaying() || epgId == epgOnlineId)) {

            // Resuming from live switches the type to non-live, because playback now runs behind
            // real time.
            if (getEpgType() == EPG_TYPE_LIVE)
                setEpgType(EPG_TYPE_NON_LIVE);
            getChannelPlayerInstance(activity).onControllerPlay();
        } else
            switchToLive();
    }

    @Override
    public void onControllerPlay(int timeStampSecond) {
        getChannelPlayerInstance(activity).onControllerPlay(timeStampSecond);
    }

    @Override
    public void onControllerPause() {
        getChannelPlayerInstance(activity).onControllerPause();
    }

    @Override
    public boolean canVolume() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return getChannelPlayerInstance(activity).fullScreen;
    }

    @Override
    public boolean canFullScreen() {
        return true;
    }

    @Override
    public PlayerScreenUtils getPlayerScreenUtils() {
        return getChannelPlayerInstance(activity).getPlayerScreenUtils();
    }

    @Override
    public ProjectVariablesManager getProjectVariablesManager() {
        return BaseApp.getInstance().getProjectVariablesManager();
    }

    @Override
    public String getServiceAccountNumber() {
        return PreferenceUtils.getKeyServiceAccountNumber();
    }

    /**
     * Returns the MD5 of the password, with a fixed prefix added for one app variant; if MD5 is
     * unavailable it returns an empty string, not the plain password.
     */
    @Override
    public String getServiceAccountPass(String servicePass) {
        String serviceAccountPass = servicePass;
        try {
            serviceAccountPass = MD5
                    .calculateMD5(((BaseBuildConfigConstants.APP_VARIANT == EAppVariant.PRIME_TEL) ? "SALT_PLACEHOLDER-" : "")
                            + servicePass);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return serviceAccountPass;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void isShowLoadingBlock(Player.Callback callback) {
        getChannelPlayerInstance(activity).isShowLoadingBlock(callback);
    }

    /**
     * Opens full screen only when the player allows it, and reports whether it did.
     */
    public boolean onConfigurationChangedFullScreen() {
        if (getChannelPlayerInstance(activity).canOpenFullScreen()) {
            getChannelPlayerInstance(activity).onFullScreen();
            return true;
        }
        return false;
    }

    /**
     * Splits the view around its centre with a margin of one eighth of the width: left of the
     * margin seeks back, right of it seeks forward, and the middle toggles full screen. With width
     * 800 the margin is 100, so x below 300 goes back, above 500 goes forward, and 300 to 500
     * toggles. Always returns true.
     */
    @Override
    public boolean onDoubleTouch(View v, MotionEvent event, int timeStampSecond) {
        int viewWidth = v.getWidth();
        int zoneWidth = viewWidth / 8;

        //Double click in the left zone seeks back, in the right zone seeks forward
        boolean isBack = false;
        boolean isForward = false;

        boolean actionAvailable = false;
        if (event.getX() < (viewWidth / 2) - zoneWidth) {
            actionAvailable = true;
            isBack = true;
        } else if (event.getX() > (viewWidth / 2) + zoneWidth) {
            actionAvailable = true;
            isForward = true;
        } else {
            //fullscreen
            onFullScreen();
            return true;
        }

        if (actionAvailable) {
            // The animation receives ten times timeStampSecond, while the rewind itself is always
            // 10 seconds.
            int sec = (timeStampSecond * 10);
            if (isBack)
                actionAvailable = rewindVideo(-10);
            else if (isForward)
                actionAvailable = rewindVideo(10);

            // The animation runs only when the media controller accepted the rewind.
            if (actionAvailable) {
                ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
                if (isBack) channelPlayer.runRewindBackAnimation(sec);
                if (isForward) channelPlayer.runRewindForwardAnimation(sec);
            }
        }
        return true;
    }

    /**
     * Passes the signed offset in seconds to the player's media controller and returns its result.
     */
    public boolean rewindVideo(int seconds) {
        return getChannelPlayerInstance(activity).myMediaController.rewindVideo(seconds);
    }

    @Override
    public boolean onFullScreen() {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);

        // Phone mode rotates the activity: leaving full screen goes to portrait unless in
        // player-only mode, and entering goes to landscape. Other app modes post
        // OpenFullScreenEvent when entering; both paths return false if the player cannot open
        // full screen.
        switch (BaseApp.getInstance().getAppMode()) {
            case PHONE_MODE:
                if (channelPlayer.canOpenFullScreen()) {
                    if (isFullScreen() && !channelPlayer.onlyPlayer) {
                        ((ABaseOperationActivity) this.activity).setOrientationPortrait(Configuration.ORIENTATION_LANDSCAPE);
                    } else {
                        ((ABaseOperationActivity) this.activity).setOrientationLandscape(Configuration.ORIENTATION_PORTRAIT);
                    }
                    channelPlayer.onFullScreen();
                    return true;
                }
                return false;
            default:
                if (channelPlayer.canOpenFullScreen()) {
                    if (!this.isFullScreen()) {
                        BusProvider.getInstanceBus().post(new OpenFullScreenEvent());
                    }
                    channelPlayer.onFullScreen();
                    return true;
                }
                return false;
        }
    }

    @Override
    public void onChangeAspectRatio() {
        ChannelPlayer channelPlayer = getChannelPlayerInstance(activity);
        channelPlayer.applyAspectRatio();
    }

    /**
     * A ratio saved for the played channel wins, and the global aspect ratio preference is the
     * fallback.
     */
    @Override
    public int getAspectRatio() {
        long channelId = getPlayedChannelId();
        AspectRatioDomain ar = AspectRatioDomain.get(activity.getContentResolver(), AspectRatioDomain.ContentType.CHANNEL, channelId);
        if (ar != null) {
            return ar.aspectRatio;
        } else {
            return AspectRatioPreference.getType(activity);
        }
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        long channelId = getPlayedChannelId();
        if (channelId > 0) {
            // The save time is stored in seconds: Date.getTime() divided by 1000.
            AspectRatioDomain ar = new AspectRatioDomain(AspectRatioDomain.ContentType.CHANNEL,
                    channelId, (new Date()).getTime() / 1000, aspectRatio);
            ar.save(activity.getContentResolver());
        }
    }

    @Override
    public boolean canPause() {
        // Needs pause rights, a DVR URL, and either record mode or a time-shiftable programme.
        return  getAccessPause() && getOttDvr() && (this.epgType == EPG_TYPE_RECORD || isProgramRecorded());
    }
    @Override
    public boolean canSeek() {
        // Without a played EPG nothing can be seeked.
        EPGDomain epg = getPlayedEpg();
        if (epg == null) return false;

        // On-air programmes follow the pauselive flag; others need both time-shift availability
        // and archive access.
        boolean canSeek = epg.onAir() ?
                isPauseliveAvailable() :
                        isProgramRecorded() && getAccessPrevious();
        if ((this.getOttDvr() && canSeek))
            return true;
        // A channel with a DVR URL and both pause and archive rights can seek even when the
        // programme-level check fails.
        return getOttDvr() && getAccessPause() && getAccessPrevious();
    }

    @Override
    public EAppVariant getAppVariant() {
        return BaseBuildConfigConstants.APP_VARIANT;
    }

    @Override
    public void onStartSeekToProcess() {
        getChannelPlayerInstance(activity).onStartSeekToProcess();
    }

    @Override
    public long getNowDeviceTime() {
        // The current time as given by DateInApp, as a long.
        return DateInApp.getInst().getNewDateLong();
    }

    @Override
    public long getAuthorizeServerTime() {
        // Both authorization time getters read the server authorization date from MetaDataManager
        // in epoch milliseconds.
        return MetaDataManager.Companion.getInst().getServerAuthorizationDate().getTime();
    }

    @Override
    public long getAuthorizeDeviceTime() {
        return MetaDataManager.Companion.getInst().getServerAuthorizationDate().getTime();
    }

    @Override
    public Locale getAudioTrackLang() {
        // The key_app_audio_track preference is read with the app language as its default, and a
        // value of system is replaced by the language of the current resources locale.
        LocaleManager localeManager = BaseApp.getInstance().getLocaleManager();
        String system = localeManager.getLocale(BaseApp.getInstance().getResources()).getLanguage();
        String lang = localeManager.getLanguage();
        lang = PreferenceUtils.getString("key_app_audio_track", lang.equals("system") ? system : lang);
        ELangs eLangs;
        try {
            // Any name that does not match an ELangs constant, ignoring case, falls back to
            // English.
            eLangs = IEnumUtils.valueOfIgnoreCase(ELangs.class, lang);
        } catch (Exception ignored) {
            eLangs = ELangs.EN;
        }
        return eLangs.getLocale();
    }

    /**
     * At most one stop timer is kept; switchEpgInfoToNext destroys the old one before it creates
     * another.
     */
    private DelayedActionExecutor stopPlayerExecutor;

    /**
     * Stops playback through the enclosing instance when the delay set in switchEpgInfoToNext runs
     * out.
     */
    private DelayedActionExecutor.DelayedActionListener epgStopListener = new DelayedActionExecutor.DelayedActionListener() {
        @Override
        public void run() {
            ControlZalaChannelPlayerCallback.this.stop();
        }
    };
}
