/*
 * Wraps an ExoSmartPlayer behind the SmartPlayerListener and ControlSmartPlayerListener
 * interfaces, with one shared instance held in a static field that getInstance creates or
 * re-initialises. A caller sets listeners, then calls setVideoPath, which may resolve the stream
 * URL through metadata loaded by the SmartMediaListener before handing off to setVideoURI.
 * setVideoURI turns the requested time into a pending seek offset and calls openVideo, which
 * builds the surface display; once the display exists and a URL is ready, runExoLogic replaces the
 * player, configures it and starts asynchronous prepare. Player callbacks such as onPrepared,
 * onSeekComplete and onBufferingUpdate update the shared MediaPlayerValues and forward to
 * smartPlayerListener. Surface callbacks reopen the video when a surface appears and turn the
 * current position back into a pending seek when it is destroyed.
 */
package tv.caldalin.android.smartplayer;

import android.content.Context;
import android.content.Intent;
import android.media.TimedText;
import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.C;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.display.Display;
import tv.caldalin.android.smartplayer.display.SurfaceDisplay;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.exo.ExoSmartPlayer;
import tv.caldalin.android.smartplayer.exo.utils.ExoRenderUtils;
import tv.caldalin.android.smartplayer.exo.utils.Languages;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListenerStub;
import tv.caldalin.android.smartplayer.listener.ControlSmartPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListenerStub;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.listener.SmartPlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartPlayerListenerStub;
import tv.caldalin.android.smartplayer.model.DRMParams;
import tv.caldalin.android.smartplayer.model.MediaPlayerValues;
import tv.caldalin.android.smartplayer.preference.AspectRatioPreference;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.android.smartplayer.utils.LogUtils;
import tv.caldalin.android.smartplayer.views.MyMediaControllerOffset;
import tv.caldalin.smlexoplayer.Player;

public class ControlSmartPlayer implements SmartPlayerListener, ControlSmartPlayerListener {
    /**
     * Shared instance returned by getInstance; it is created once, and later getInstance calls
     * re-initialise it rather than replace it.
     */
    public static ControlSmartPlayer myCaldalinPlayer = null;

    private final String TAG = ControlSmartPlayer.class.getSimpleName();

    /**
     * init sets these three to stub implementations, so calls made before setListeners have a
     * target; setListeners may replace them.
     */
    private SmartPlayerListener smartPlayerListener;
    private PlayerListener playerListener;
    private ChannelPlayerListener channelPlayerListener;

    /**
     * True when playback should begin as soon as prepare, or the pending seek after it, completes;
     * it is cleared once startSP runs, and by pause.
     */
    private boolean mStartWhenPrepared;
    /**
     * Pending seek offset in milliseconds, where 0 means none. For movies it is start + offset,
     * for EPG type 2 the raw offset, and for other channels start + offset - now, so it is
     * negative behind live. It is consumed and reset to 0 by runExoLogic,
     * startContentPlayingAfterPrepare or the display size callback.
     */
    private int mSeekWhenPreparedRelative;

    private String clientId;
    private Context context;

    private FrameLayout surfaceLayout;

    private Display display;
    private ExoSmartPlayer mSmartPlayer = null;
    private Uri mUri;
    private SmartMediaListener smartMediaListener = null;
    /**
     * Passed to every new ExoSmartPlayer built in runExoLogic.
     */
    private DRMParams drmParams = null;
    private DeviceSetting.PlayerSettings playerSettings = null;

    /**
     * Becomes true once a playable URL is known: the plain path, a metadata URL that differs from
     * the input, or a URL delivered by a loadUrlFromMetadata callback. openVideo goes no further
     * than creating the display while this is false.
     */
    private boolean urlFromMetadataReceived = false;

    /**
     * Set true for every new player in runExoLogic, and cleared once a stored audio language has
     * been applied or onTracksChanged has run default-language selection, so that selection
     * happens at most once per player.
     */
    private boolean isNeedCheckLang = true;

    public final MediaPlayerValues values = new MediaPlayerValues();

    /**
     * Milliseconds between the recorded pause date and the current device time, set by
     * calculateDifferenceTime. It is subtracted from negative pending seeks and negative player
     * positions, then reset to 0.
     */
    private long differenceTime = 0;
    /**
     * Guards calculateDifferenceTime so that it computes only once until onDestroyed clears this
     * flag.
     */
    private boolean calculateTime = false;
    /**
     * Last raw position read from the player; a negative value is an offset behind live, which
     * onDestroyed uses to record the pause position.
     */
    private long lastCurrentPosSP = 0;
    /**
     * Last position relative to the programme start, updated by getCurrentPositionRelative and
     * adjusted by calculateDifferenceTime.
     */
    private int seekLastPosition;

    /**
     * Runs from the constructor and from every getInstance reuse. Listeners are reset to stubs
     * here, so setListeners must be called again after each getInstance.
     */
    public void init(Context context, FrameLayout surfaceLayout, String clientId) {
        this.context = context;
        this.surfaceLayout = surfaceLayout;
        this.clientId = clientId;

        this.smartPlayerListener = new SmartPlayerListenerStub();
        this.playerListener = new PlayerListenerStub();
        this.channelPlayerListener = new ChannelPlayerListenerStub();
    }

    /**
     * Acts only when a player exists. Because context is cleared here, init must run again before
     * a video is opened, since openVideo and runExoLogic use the context.
     */
    public void deinit() {
        if (mSmartPlayer != null) {
            mSmartPlayer.deinitSp();
            values.setStopped(true);

            context = null;
        }
    }

    /**
     * Builds the display only when none exists, so repeated calls are no-ops until
     * destroySurfaceView clears it. displayCallback is attached here, and its onAvailable
     * re-enters openVideo once the surface is ready.
     */
    private void createSurfaceView() {
        if (display == null) {
            LogUtils.i(TAG, "createSurfaceView");

            display = new SurfaceDisplay(
                context,
                mSmartPlayer,
                playerListener,
                surfaceLayout,
                displayCallback
            );
        }
    }

    /**
     * Also runs on completion and on error; the next openVideo then builds a fresh display.
     */
    public void destroySurfaceView() {
        LogUtils.i(TAG, "destroySurfaceView");

        if (display != null) {
            display.destroy();
            display = null;
        }

        values.onDestroySurfaceView();
    }

    public boolean isDisplayCreated() {
        return display != null;
    }

    /**
     * Stores the last position as the seek target, then shuts the player down. The data source is
     * cleared when the player reports position 0 or is not prepared, so only a prepared player
     * that has advanced keeps its data source.
     */
    public void stopPlayback() {
        LogUtils.i(TAG, "stopPlayback");
        if (mSmartPlayer != null) {
            values.setSeekTo(values.getLastCurrentPosition());
            if (mSmartPlayer != null) {
                if (mSmartPlayer.getCurrentPositionSP() == 0) {
                    mSmartPlayer.shutdownPlayerSP();
                    values.setDataSource("");
                    values.setStopped(true);
                } else {
                    if (values.isPrepared()) {
                        mSmartPlayer.shutdownPlayerSP();
                    } else {
                        mSmartPlayer.shutdownPlayerSP();
                        values.setDataSource("");
                    }
                    values.setStopped(true);
                }
            }
        }
    }

    public void setDrmParams(DRMParams drmParams) {
        this.drmParams = drmParams;
    }

    public void setPlayerSettings(DeviceSetting.PlayerSettings playerSettings) {
        this.playerSettings = playerSettings;
    }

    /**
     * Only channels with a metadata listener take the metadata route. If the listener returns the
     * same URL, the stream URL is requested asynchronously and the method returns, and the
     * callback later calls setVideoURI. In every other case the URL is passed straight to
     * setVideoURI.
     */
    public void setVideoPath(String path, final int millisecRelative) {
        Uri url = Uri.parse(path);

        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL && smartMediaListener != null) {
            Uri metadataUrl = smartMediaListener.getOrCreateMetadataUrl(url);
            // Start and end are divided by 1000 with truncation, so 5500 becomes 5, matching the
            // scale used for relativeTime below.
            long startPosition = channelPlayerListener.getStartPosition() / 1000;
            long endPosition = channelPlayerListener.getEndPosition() / 1000;

            // проверяем, если возвращенный урл не равен исходному урлу, то замена произошла
            urlFromMetadataReceived = !metadataUrl.equals(url);

            smartMediaListener.setMetadataUrl(metadataUrl);
            // Advertisement data is requested for the programme window before the stream URL is
            // resolved.
            smartMediaListener.loadAdvertisementFromMetadata(startPosition, endPosition);

            if (!urlFromMetadataReceived) {
                LogUtils.i(TAG, "Will use metadata.json " + url);

                // Online EPG playback asks for a URL at a time offset; other playback asks by the
                // start and end window.
                if (channelPlayerListener.isOnlineEpgPlayed()) {
                    // relativeTime stays null when the channel is EPG type 1 or the offset is 0.
                    // For EPG type 2 it is the given offset; for other types it is start + offset
                    // - now, so start 1000000, offset 60000 and now 1090000 give -30000.
                    Double relativeTime = null;
                    if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {
                        relativeTime = channelPlayerListener.getStartPosition() + (double) millisecRelative;
                    } else if (channelPlayerListener.getEpgType() != 1 && millisecRelative != 0) {
                        if (channelPlayerListener.getEpgType() == 2) {
                            relativeTime = (double) millisecRelative;
                        } else {
                            relativeTime = channelPlayerListener.getStartPosition() + (double) millisecRelative - getNowTime();
                        }
                    }

                    // Scaled by 1000 as a double, so -30000 becomes -30.0; null is passed on
                    // unchanged.
                    if (relativeTime != null) {
                        relativeTime = relativeTime / 1000;
                    }

                    // A result marks the URL as received so openVideo can proceed; a failure is
                    // reported to smartPlayerListener as an error with no player.
                    smartMediaListener.loadUrlFromMetadata(
                        relativeTime,
                        new SmartMediaListener.IMetaDataUriUpdateListener() {
                            @Override
                            public void onResult(Uri metadataUri) {
                                urlFromMetadataReceived = true;
                                setVideoURI(metadataUri, millisecRelative);
                            }

                            @Override
                            public void onError() {
                                smartPlayerListener.onError(null, 0, 0);
                            }
                        }
                    );
                } else {
                    // Same callback handling as above, but the URL is requested for the start and
                    // end window.
                    smartMediaListener.loadUrlFromMetadata(
                        startPosition,
                        endPosition,
                        new SmartMediaListener.IMetaDataUriUpdateListener() {
                            @Override
                            public void onResult(Uri metadataUri) {
                                urlFromMetadataReceived = true;
                                setVideoURI(metadataUri, millisecRelative);

                            }

                            @Override
                            public void onError() {
                                smartPlayerListener.onError(null, 0, 0);
                            }
                        }
                    );
                }

                // Returning here means playback continues only through the asynchronous callback.
                return;
            }
        } else {
            LogUtils.i(TAG, "Will use video url " + path);
            // Without the metadata route the path is played as given, so the flag is set to let
            // openVideo go ahead.
            urlFromMetadataReceived = true;
        }

        setVideoURI(url, millisecRelative);
    }

    /**
     * @param millisecAbsoluteOrRelative Абсолютное или относительное время позиции медиаконтента.
     */
    public void setVideoURI(Uri uri, int millisecAbsoluteOrRelative) {
        // msec is the absolute target stored in values as the seek target; 1 is used where no
        // absolute time applies.
        long msec;

        values.onSetVideoURI();

        LogUtils.i(TAG, "setVideoURI  " + uri);

        this.mUri = uri;
        mStartWhenPrepared = false;

        mSeekWhenPreparedRelative = 0;
        // Worked example for a channel that is not EPG type 2: with start 1000000, offset 60000
        // and now 1090000, the pending seek is -30000 and msec is now - 30000 = 1060000.
        if (playerListener.getType() == PlayerListener.TYPE_MOVIE) { //archive
            mSeekWhenPreparedRelative = (int) (channelPlayerListener.getStartPosition() + millisecAbsoluteOrRelative);
            msec = 1;
        } else {
            if (millisecAbsoluteOrRelative == 0) {
                mSeekWhenPreparedRelative = 0;
                msec = 1;
            } else {
                if (channelPlayerListener.getEpgType() != 2) {
                    mSeekWhenPreparedRelative = (int) (channelPlayerListener.getStartPosition() + millisecAbsoluteOrRelative - getNowTime());
                    msec = getNowTime() + mSeekWhenPreparedRelative;
                } else {
                    mSeekWhenPreparedRelative = millisecAbsoluteOrRelative;
                    msec = 1;
                }
            }
        }

        // With no pending seek, the stored positions are reset to 0 so the position getters do not
        // report the previous content.
        if (mSeekWhenPreparedRelative == 0) {
            values.setLastCurrentPosition(0);
            values.setSeekTo(0);
        } else {
            values.setSeekTo(msec);
        }

        openVideo();
    }

    /**
     * Can run twice for one URL: once from setVideoURI and again from displayCallback.onAvailable
     * when the surface appears. Work past createSurfaceView runs only when the display reports
     * itself created and the URL is ready.
     */
    public void openVideo() {
        LogUtils.i(TAG, "openVideo");

        this.calculateDifferenceTime();

        // Channels that lack OTT DVR or pause access are set to start as soon as prepare
        // completes; channels with both wait for an explicit start.
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL && (!channelPlayerListener.getOttDvr() || !channelPlayerListener.getAccessPause())) {
            mStartWhenPrepared = true;
        }

        createSurfaceView();

        values.onOpenVideo();

        if (display.isDisplayCreated() && urlFromMetadataReceived) {
            // Broadcasts a pause command to music playback before the video starts.
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            context.sendBroadcast(i);

            // This is the process-wide default for java.net and is replaced on every open.
            // Credentials are read from playerListener each time the content host asks for them.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    String host = mUri != null ? mUri.getHost() : null;
                    // Credentials are given only when the requesting host matches the current URI
                    // host, ignoring case; any other host, or a URI without a host, gets null.
                    if (host == null || !host.equalsIgnoreCase(getRequestingHost())) {
                        return null;
                    }
                    String serviceAccountNumber = playerListener.getServiceAccountNumber();
                    String serviceAccountPass = playerListener.getServiceAccountPass(serviceAccountNumber);
                    return new PasswordAuthentication(serviceAccountNumber, serviceAccountPass.toCharArray());
                }
            });

            try {
                // runExoLogic catches all failures itself, so this catch only sees
                // IllegalArgumentException from resolveContentType or values.onPrepareAsync, and
                // the content is then skipped with a warning.
                int contentType = ExoRenderUtils.Companion.resolveContentType(mUri);

                runExoLogic(contentType);

                values.onPrepareAsync();
            } catch (IllegalArgumentException ex) {
                LogUtils.w(TAG, "Unable to open content: " + mUri, ex);
            }
        }
    }

    /**
     * Tears down the current player and builds a new one. Any failure during setup is reported to
     * smartPlayerListener as onError with no player.
     */
    private void runExoLogic(int contentType) {
        try {
            ExoSmartPlayer smartPlayer = mSmartPlayer;
            DRMParams drmTokenCached = drmParams;

            if (smartPlayer != null) {
                if (smartPlayer.isPlayingSP())
                    smartPlayer.pauseSP();

                smartPlayer.deinitSp();
            }

            drmParams = drmTokenCached;

            mSmartPlayer = new ExoSmartPlayer(context);
            mSmartPlayer.setPlayerSettings(playerSettings);

            smartPlayer = mSmartPlayer;
            // Every new player re-enables default audio language selection in onTracksChanged.
            isNeedCheckLang = true;

            smartPlayer.setContentType(contentType);
            smartPlayer.setAppVariant(playerListener.getAppVariant());
            smartPlayer.setUid(clientId);
            smartPlayer.setMovieType(playerListener.getType());
            smartPlayer.setEpgType(channelPlayerListener.getEpgType());
            smartPlayer.setDrmToken(drmParams);

            // no start position
            long msec = C.TIME_UNSET;
            if (mSeekWhenPreparedRelative != 0) {
                // Offsets behind live are pushed further back by the time elapsed since the pause,
                // so -30000 with differenceTime 10000 becomes -40000. The pending seek is consumed
                // here, so startContentPlayingAfterPrepare does not seek again.
                if (mSeekWhenPreparedRelative < 0) {
                    mSeekWhenPreparedRelative = mSeekWhenPreparedRelative - (int) differenceTime;
                }

                msec = mSeekWhenPreparedRelative;
                mSeekWhenPreparedRelative = 0;

                LogUtils.i(TAG, "runExoLogic, differenceTime: " + differenceTime + ", offset " + msec
                    + ", as date: " + (msec < 0 ? new Date(getNowTime() + msec) : new Date(msec)).toString());

                // Reset after use so the next open does not subtract the same elapsed time again.
                differenceTime = 0;
            }

            String url = mUri.toString();
            // The csi parameter is added only when it is not already present, with & if the URL
            // already has a query. For example, a/b?x=1 becomes a/b?x=1&csi= followed by the
            // statistic manager value.
            if (EAppVariant.Companion.isUseSmartCare(playerListener.getAppVariant()) && playerListener.isAddCsiToUrl() && !url.contains("?csi=") && !url.contains("&csi=")) {
                url += (url.contains("?") ? "&csi=" : "?csi=") + playerListener.getStatisticManager().getCsi();
            }

            mSmartPlayer.setDataSourceSP(url);

            // The surface and this object as listener are attached before prepare so that prepare
            // callbacks reach this object.
            smartPlayer.setFirstPreparing();
            display.setSurface(mSmartPlayer);

            mSmartPlayer.setCaldalinPlayerListener(this);

            // getPreviousTrackLang must not return null, since equals is called on it. The stored
            // language is looked up by its ISO 639-2/T code first, then by its /B code.
            String _lang = playerListener.getPreviousTrackLang();
            if (!_lang.equals("")) {
                Languages language = Languages.find(_lang);
                int trackIndex = ExoRenderUtils.Companion.findAudioTrackIndexByLang(mSmartPlayer.getPlayer(), language.iso639_2t);
                if (trackIndex < 0) {
                    trackIndex = ExoRenderUtils.Companion.findAudioTrackIndexByLang(mSmartPlayer.getPlayer(), language.iso639_2b);
                }

                if (trackIndex != -1) {
                    selectAudioTrack(trackIndex);
                    isNeedCheckLang = false;
                }
            }

            // The player is given delegates that route track friendly names and URL refreshes
            // through smartMediaListener.
            if (urlFromMetadataReceived) {
                mSmartPlayer.setUseCustomUrl(true);

                smartPlayer.setFriendlyNameDelegate(new ExoSmartPlayer.FriendlyNameGetter() {
                    @Override
                    public String getFriendlyName(String type, String lang) {
                        return smartMediaListener.getFriendlyNameForTrack(type, lang);
                    }
                });

                smartPlayer.setUrlDelegate(new ExoSmartPlayer.IUrlDelegateGetter() {
                    @Override
                    public void getNewUrl(double offsetStart, double offsetEnd, final ExoSmartPlayer.IUrlDelegateSetter delegateSetter) {
                        LogUtils.i(TAG, "getNewUrl, offsetS " + offsetStart);

                        smartMediaListener.loadUrlFromMetadata(offsetStart, new SmartMediaListener.IMetaDataUriUpdateListener() {
                            @Override
                            public void onResult(Uri metadataUri) {
                                delegateSetter.setNewUrl(metadataUri);
                            }

                            @Override
                            public void onError() {
                                delegateSetter.setNewUrl(Uri.EMPTY);
                            }
                        });
                    }

                    @Override
                    public void getNewUrl(long offsetStart, long offsetEnd, final ExoSmartPlayer.IUrlDelegateSetter delegateSetter) {
                        if (channelPlayerListener.getEpgType() == 1) {
                            LogUtils.i(TAG, "Live getNewUrl, beginTime " + offsetStart + ", beginTime " + offsetEnd);

                            smartMediaListener.loadUrlFromMetadata(null, new SmartMediaListener.IMetaDataUriUpdateListener() {
                                @Override
                                public void onResult(Uri metadataUri) {
                                    delegateSetter.setNewUrl(metadataUri);
                                }

                                @Override
                                public void onError() {
                                    delegateSetter.setNewUrl(Uri.EMPTY);
                                }
                            });
                        } else {
                            LogUtils.i(TAG, "getNewUrl, beginTime " + offsetStart + ", beginTime " + offsetEnd);

                            smartMediaListener.loadUrlFromMetadata(offsetStart, offsetEnd, new SmartMediaListener.IMetaDataUriUpdateListener() {
                                @Override
                                public void onResult(Uri metadataUri) {
                                    delegateSetter.setNewUrl(metadataUri);
                                }

                                @Override
                                public void onError() {
                                    delegateSetter.setNewUrl(Uri.EMPTY);
                                }
                            });
                        }
                    }
                });
            }

            // Prepare starts at msec, which is either C.TIME_UNSET or the pending seek computed
            // above; the global time offset is applied afterwards.
            mSmartPlayer.prepareAsyncSP(msec);

            applyGlobalTimeOffset();
        } catch (Exception | Error e) {
            smartPlayerListener.onError(null, 0, 0);
        }
    }

    /**
     * The flag is cleared first, so this runs only once per player whatever the outcome. Without a
     * stored language and with more than one audio track, the device language is tried first, then
     * each code from getAudioTracksOrder in order, stopping at the first match. With a stored
     * language, its /T code is tried, then its /B code. The player must be an ExoSmartPlayer
     * because of the cast.
     */
    private void tryToSetDefaultLangIfNeed(
        SmartPlayer player,
        PlayerListener playerListener,
        List<Player.TrackInfo> audiTracks
    ) {
        this.isNeedCheckLang = false;

        String _lang = playerListener.getPreviousTrackLang();
        if (_lang.equals("")) {
            Locale language = playerListener.getAudioTrackLang();
            Log.d(TAG, "audioTracks size:" + audiTracks.size());
            if (audiTracks.size() > 1) {
                //смотрим язык с устройства
                if (searchLangAndApply(player, playerListener, language)) {
                    Log.d(TAG, "select audioTrack:" + language.getLanguage());
                    return;
                }

                //ищем по списку предпочтительных языков
                for (String langTmp : playerListener.getAudioTracksOrder()) {
                    if (searchLangAndApply(player, playerListener, new Locale(langTmp))) {
                        Log.d(TAG, "select audioTrack from preferred list:" + language.getLanguage());
                        return;
                    }
                }
            }
        } else {
            Languages language = Languages.find(_lang);
            ExoSmartPlayer exoPlayer = (ExoSmartPlayer) player;
            int trackIndex = ExoRenderUtils.Companion.findAudioTrackIndexByLang(exoPlayer.getPlayer(), language.iso639_2t);
            if (trackIndex < 0) {
                trackIndex = ExoRenderUtils.Companion.findAudioTrackIndexByLang(exoPlayer.getPlayer(), language.iso639_2b);
            }

            if (trackIndex != -1) {
                selectAudioTrack(trackIndex);
            }
        }
    }

    /**
     * Maps the locale's language through Languages.find, then tries the /T code and after that the
     * /B code; it returns true only when a track was selected.
     */
    private boolean searchLangAndApply(
        SmartPlayer player,
        PlayerListener playerListener,
        Locale language
    ) {
        Languages lang = Languages.find(language.getLanguage());

        ExoSmartPlayer exoPlayer = (ExoSmartPlayer) player;
        int trackIndex = ExoRenderUtils.Companion.findAudioTrackIndexByLang(exoPlayer.getPlayer(), lang.iso639_2t);
        if (trackIndex < 0) {
            trackIndex = ExoRenderUtils.Companion.findAudioTrackIndexByLang(exoPlayer.getPlayer(), lang.iso639_2b);
        }

        if (trackIndex != -1) {
            selectAudioTrack(trackIndex);
            return true;
        }

        return false;

    }

    /**
     * The offset comes from MyMediaControllerOffset for the current channel and is passed to the
     * player after prepare has been requested.
     */
    private void applyGlobalTimeOffset() {
        int offset = MyMediaControllerOffset.getGlobalTimeOffset(channelPlayerListener);
        mSmartPlayer.setGlobalTimeOffsetSP(offset);
    }

    /**
     * Replaces the stubs set by init. smartPlayerListener may be null because the callbacks check
     * it; a null smartMediaListener turns off the metadata route in setVideoPath.
     */
    public void setListeners(
        SmartPlayerListener smartPlayerListener,
        PlayerListener playerListener,
        ChannelPlayerListener channelPlayerListener,
        SmartMediaListener smartMediaListener
    ) {
        this.smartPlayerListener = smartPlayerListener;
        this.playerListener = playerListener;
        this.channelPlayerListener = channelPlayerListener;
        this.smartMediaListener = smartMediaListener;
    }

    /**
     * needStart is captured before startContentPlayingAfterPrepare clears the flag, so the
     * listener learns whether playback was meant to start. If the player was stopped meanwhile,
     * the pending start is dropped and the listener is not told.
     */
    @Override
    public void onPrepared(SmartPlayer caldalinPlayer, boolean isSeekSupported) {
        boolean needStart = mStartWhenPrepared;
        LogUtils.i(TAG, "onPrepared");

        if (values.isStopped()) {
            mStartWhenPrepared = false;
            return;
        }

        values.onPrepared();

        if (display != null && display.getVideoWidth() != 0 && display.getVideoHeight() != 0) {
            fitVideo(display.getVideoWidth(), display.getVideoHeight());

            startContentPlayingAfterPrepare();
        } else {
            startContentPlayingAfterPrepare();
        }

        if (smartPlayerListener != null)
            smartPlayerListener.onPrepared(mSmartPlayer, needStart);
    }

    private void startContentPlayingAfterPrepare() {
        // a seek is still pending: run it, onSeekComplete starts playback afterwards
        if (mSeekWhenPreparedRelative != 0) {
            if (mSmartPlayer != null) {
                mSmartPlayer.setStartSeeking();
                mSmartPlayer.seekToSP(mSeekWhenPreparedRelative);
                mSeekWhenPreparedRelative = 0;
            }
            return;
        }

        // Reached only with no pending seek; otherwise onSeekComplete starts playback.
        if (mStartWhenPrepared) {
            if (mSmartPlayer != null) {
                mStartWhenPrepared = false;

                mSmartPlayer.startSP();

                values.onStart();
            }
        }
    }

    /**
     * The stored display width includes the pixel ratio, so width 720 with ratio 1.5 is stored as
     * 1080; the height is stored unchanged.
     */
    private void onUpdateRenderView(SmartPlayer player, int width, int height, float ratio) {
        if (display != null) {
            if (smartPlayerListener != null) {
                smartPlayerListener.onVideoSizeChanged(player, width, height, ratio);
            }
            display.setVideoWidth((int) (width * ratio));
            display.setVideoHeight(height);
        }
    }

    private void fitVideo(int videoWidth, int videoHeight) {

    }

    /**
     * The size is saved to preferences only while a context is set, because deinit clears it.
     */
    @Override
    public void onVideoSizeChanged(SmartPlayer caldalinPlayer, int width, int height, float pixelWidthHeightRatio) {
        LogUtils.i(TAG, "onVideoSizeChanged");

        if (context != null) {
            AspectRatioPreference.saveVideoSize(context, width, height, pixelWidthHeightRatio);
        }

        fitVideo((int) (width * pixelWidthHeightRatio), height);
        onUpdateRenderView(caldalinPlayer, width, height, pixelWidthHeightRatio);
    }

    /**
     * A completion within 1000 ms of the last handled one is ignored: calls at t and t+400 ms
     * handle only the first, while a call at t+1200 ms is handled.
     */
    @Override
    public void onCompletion(SmartPlayer player) {
        long now = System.currentTimeMillis();

        if (now - lastUpdate > oneSecond) {
            lastUpdate = now;

            LogUtils.i(TAG, "onCompletion");

            values.onCompletion();
            destroySurfaceView();

            if (smartPlayerListener != null)
                smartPlayerListener.onCompletion(mSmartPlayer);
        }
    }

    //экранируем двойной вызов
    private long lastUpdate = 0;
    /**
     * Window in milliseconds for the onCompletion duplicate guard; a call is handled only when
     * more than this has passed since lastUpdate.
     */
    private long oneSecond = 1000;

    /**
     * The player must be an ExoSmartPlayer because of the cast. The display is destroyed, and the
     * method returns true when no listener is set, otherwise the listener's answer.
     */
    @Override
    public boolean onError(SmartPlayer player, int what, int extra) {
        LogUtils.d(TAG, "Error: " + what + "," + extra);

        values.onError();

        ExoSmartPlayer exoPlayer = (ExoSmartPlayer) player;
        exoPlayer.setErrorState();

        destroySurfaceView();

        return smartPlayerListener == null || smartPlayerListener.onError(player, what, extra);
    }

    /**
     * Starts playback deferred by startContentPlayingAfterPrepare. The play and
     * pause-after-seeking flags in values are read before values.onSeekComplete runs.
     */
    @Override
    public void onSeekComplete(SmartPlayer player) {
        LogUtils.i(TAG, "onSeekComplete" + player.getCurrentPositionSP());

        if (mStartWhenPrepared) {
            if (mSmartPlayer != null) {
                mSmartPlayer.startSP();

                values.onStart();

                mStartWhenPrepared = false;
            }
        }

        if (values.isPlayAfterSeeking())
            start();

        if (values.isPauseAfterSeeking())
            pause();

        values.onSeekComplete();

        if (smartPlayerListener != null)
            smartPlayerListener.onSeekComplete(player);
    }

    @Override
    public void onTimedText(SmartPlayer caldalinPlayer, TimedText timedText) {
        LogUtils.i(TAG, "onTimedText");
        if (smartPlayerListener != null)
            smartPlayerListener.onTimedText(caldalinPlayer, timedText);
    }

    @Override
    public boolean onInfo(SmartPlayer caldalinPlayer, int what, int extra) {
        LogUtils.i(TAG, "onInfo what " + what + " extra " + extra);
        return false;
    }

    /**
     * check false means buffering started and true means it ended. If playback was stopped, the
     * player is stopped again on every buffering update, which requires mSmartPlayer to be set.
     */
    @Override
    public void onBufferingUpdate(SmartPlayer caldalinPlayer, boolean check) {
        if (!check) {
            // start buffering
            values.setBuffering(true);
            onBuffering(true);
        } else {
            // ended buffering
            values.setBuffering(false);
            onBuffering(false);
        }

        if (values.isStopped()) {
            mSmartPlayer.stopSP();
        }
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public void onStartSeekFromOnline() {
    }

    @Override
    public void onUpdateProgress(int duration, int playerPosition, int playableAreaSize) {

    }

    public void onBuffering(boolean buffering) {
        if (smartPlayerListener != null)
            smartPlayerListener.onBufferingUpdate(mSmartPlayer, buffering);
    }

    /**
     * Channels that are not EPG type 2, not online EPG, and lack either OTT DVR or pause access
     * are reloaded from their URI at offset 0 instead of continuing from the paused point. start()
     * then records the request because the new player is not prepared, and the flag is set again
     * to be sure.
     */
    public void resume() {
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL
            && channelPlayerListener.getEpgType() != 2
            && !channelPlayerListener.isOnlineEpgPlayed()
            && (!channelPlayerListener.getOttDvr() || !channelPlayerListener.getAccessPause())
            && mUri != null
        ) {
            setVideoPath(mUri.toString(), 0);
            start();
            mStartWhenPrepared = true;
        } else {
            start();
        }
    }

    /**
     * Clears the stopped state first so onPrepared does not drop the start. Without a prepared
     * player, the request is remembered for onPrepared or onSeekComplete.
     */
    @Override
    public void start() {
        LogUtils.i(TAG, "start");

        values.setStopped(false);

        if (mSmartPlayer != null && values.isPrepared()) {
            mSmartPlayer.startSP();
            values.onStart();

            mStartWhenPrepared = false;
        } else {
            mStartWhenPrepared = true;
        }
    }

    /**
     * stopSP runs only while playing, but the stopped state is set whenever a player exists, which
     * onPrepared and onBufferingUpdate act on.
     */
    @Override
    public void stop() {
        LogUtils.i(TAG, "stop");

        if (mSmartPlayer != null) {
            if (isPlaying()) {
                mSmartPlayer.stopSP();
                values.onPause();
            }
            values.setStopped(true);
        }
    }

    /**
     * getCurrentPosition is called for its side effect of caching the last position in values
     * before pausing. Any pending start is dropped even without a player.
     */
    @Override
    public void pause() {
        LogUtils.i(TAG, "pause");

        if (mSmartPlayer != null && values.isPrepared()) {
            getCurrentPosition();

            mSmartPlayer.pauseSP();
            values.onPause();
        }

        mStartWhenPrepared = false;
    }

    /**
     * The offset is converted as in setVideoURI. Without a prepared player, the converted value is
     * kept as the pending seek and the stored positions are reset to 0.
     */
    @Override
    public void seekToRelative(int millisecAbsoluteOrRelative) {
        long msecTo;

        // Worked example for a channel with EPG type 0: start 1000000, offset 60000 and now
        // 1090000 give msecTo -30000.
        if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {
            msecTo = channelPlayerListener.getStartPosition() + millisecAbsoluteOrRelative;
        } else {
            if (millisecAbsoluteOrRelative == 0) {
                msecTo = 0;
            } else {
                if (channelPlayerListener.getEpgType() == 2) {
                    msecTo = millisecAbsoluteOrRelative;
                } else {
                    msecTo = channelPlayerListener.getStartPosition() + millisecAbsoluteOrRelative - getNowTime();
                }
            }
        }

        LogUtils.i(TAG, "seekTo: " + millisecAbsoluteOrRelative);
        LogUtils.i(TAG, "seekToAbsolute: " + msecTo);

        if (mSmartPlayer != null && values.isPrepared()) {
            // A player that needs prepare is given the converted msecTo.
            if (mSmartPlayer.isPlayerNeedsPrepare()) {
                mSmartPlayer.prepareAsyncSP(msecTo);
            } else {
                mSmartPlayer.setStartSeeking();
                // Absolute target kept in values for position reporting while seeking; in the
                // example it is now - 30000 = 1060000, and for EPG type 2 it is msecTo itself.
                long seekTo = channelPlayerListener.getEpgType() == 2 ? msecTo : getNowTime() + msecTo;
                long currentPosition = getCurrentPosition();
                values.setSeekFrom(currentPosition);
                values.setSeekTo(seekTo);
                values.setPlayedBeforeSeek(isPlaying());
                values.onSeekTo();

                mSmartPlayer.seekToSP(msecTo);

                // On EPG type 1, a forward seek past the current position notifies the player's
                // listener that a seek from online started.
                if (channelPlayerListener.getEpgType() == 1) {
                    if (seekTo > currentPosition) {
                        mSmartPlayer.mCaldalinPlayerListener.onStartSeekFromOnline();
                    }
                }
            }
        } else {
            // Without a prepared player the converted value waits as the pending seek, to be used
            // by runExoLogic, startContentPlayingAfterPrepare or the display size callback.
            LogUtils.i(TAG, "mSeekWhenPrepared = msec;" + 0);
            mSeekWhenPreparedRelative = (int) msecTo;

            values.setSeekTo(0);
            values.setLastCurrentPosition(0);
        }
    }

    @Override
    public int getDuration() {
        int duration = getDuration(true);
        LogUtils.i(TAG, "duration: " + duration);

        return duration;
    }

    /**
     * A negative player duration leaves the cached value in place; otherwise the player's value is
     * cached in values, so it is still returned when the player is gone or not prepared.
     */
    public int getDuration(boolean fromPlayer) {
        if (mSmartPlayer != null && values.isPrepared()) {
            if (mSmartPlayer.getDurationSP() < 0) {
                return values.getDuration();
            }

            values.setDuration(mSmartPlayer.getDurationSP());

            return values.getDuration();
        }

        return values.getDuration();
    }

    /**
     * Runs only once until onDestroyed clears calculateTime, and only after a pause was recorded
     * and a relative position is known. For example, with pause date 1000000, device time now
     * 1020000 and seekLastPosition 300000, differenceTime is 20000, seekLastPosition becomes
     * 280000 and the seek target is start + 280000.
     */
    private long calculateDifferenceTime() {
        if (!calculateTime && seekLastPosition != 0 && values.getPauseDate() != 0 && values.getPausePosition() != 0) {
            calculateTime = true;
            differenceTime = channelPlayerListener.getNowDeviceTime() - values.getPauseDate();

            if (differenceTime < seekLastPosition) {
                seekLastPosition = (int) (seekLastPosition - differenceTime);
            }

            values.setSeekTo(channelPlayerListener.getStartPosition() + seekLastPosition);
        }

        return differenceTime;
    }

    @Override
    public void resetDifferenceTime() {
        differenceTime = 0;
    }

    /**
     * For EPG type 2 the position is already relative. A zero position with TSTV and pause access
     * returns the saved relative position, and a position at or before the start returns 1.
     * Otherwise, position 1060000 with start 1000000 gives 60000, which is also saved.
     */
    @Override
    public int getCurrentPositionRelative() {
        long position = getCurrentPosition();
        long startPosition = channelPlayerListener.getStartPosition();

        if (channelPlayerListener.getEpgType() == 2) {
            return (int) position;
        }

        if (position == 0 && channelPlayerListener.isTstvAvailable() && channelPlayerListener.getAccessPause()) {
            return this.seekLastPosition;
        }

        if (position <= startPosition) {
            return 1;
        }

        this.seekLastPosition = (int) (position - startPosition);

        return this.seekLastPosition;
    }

    /**
     * Picks the record path for EPG type 2 and the state path otherwise, then caches the result as
     * the last position used by stopPlayback, onAudioCapabilitiesChanged and the EPG type 1
     * fallback.
     */
    @Override
    public long getCurrentPosition() {
        long currPos;

        if (channelPlayerListener.getEpgType() == 2) {
            currPos = getCurrentPositionForRecord();
        } else {
            currPos = getCurrentPositionByState();
        }

        if (currPos != values.getLastCurrentPosition()) {
            values.setLastCurrentPosition(currPos);
        }

        return currPos;
    }

    public int getLastSeekPosition() {
        return seekLastPosition;
    }

    /**
     * With a prepared player, a seek in progress reports the seek target, completion reports start
     * + duration, and buffering reports the seek target and clears the buffering flag so the next
     * call reads the player.
     */
    private long getCurrentPositionByState() {
        if (mSmartPlayer != null && values.isPrepared()) {
            if (values.isSeeking()) {
                return getCurrentPositionByType(values.getSeekTo(), false);
            } else if (values.isCompletion()) {
                return channelPlayerListener.getStartPosition() + values.getDuration();
            } else if (values.isBuffering()) {
                values.setBuffering(false);

                return getCurrentPositionByType(values.getSeekTo(), false);
            } else {
                long position = mSmartPlayer.getCurrentPositionSP();
                lastCurrentPosSP = position;

                // A negative raw position is an offset from now. When paused with a saved relative
                // position, start + that position is returned; otherwise device time is added, so
                // -30000 at device time 1090000 gives 1060000, and differenceTime is subtracted
                // while it is below the saved position.
                if (position < 0) {
                    if (!calculateTime) {
                        calculateDifferenceTime();
                    }

                    if (!this.isPlaying() && seekLastPosition != 0) {
                        return channelPlayerListener.getStartPosition() + seekLastPosition;
                    } else {
                        position += channelPlayerListener.getNowDeviceTime();

                        if (differenceTime < seekLastPosition) {
                            position -= differenceTime;
                        } else {
                            differenceTime = 0;
                        }
                    }
                }

                // A zero position is treated as unknown and falls back to the seek target.
                if (0 == position) {
                    return getCurrentPositionByType(values.getSeekTo(), false);
                } else {
                    if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
                        LogUtils.i(TAG, " -----> getCurrentPositionSP: " + mSmartPlayer.getCurrentPositionSP() + "\n -----> getStartPositionSP: " + channelPlayerListener.getStartPosition() + "\n -----> getEndPositionSP: " + channelPlayerListener.getEndPosition());
                        // Channel positions are accepted only within the programme window widened
                        // by 5000 ms on each side; with start 1000000 anything above 995000
                        // qualifies, and anything outside reports the seek target instead.
                        final long inaccuracy = 5000;
                        if (position > channelPlayerListener.getStartPosition() - inaccuracy && position < channelPlayerListener.getEndPosition() + inaccuracy) {
                            return getCurrentPositionByType(position, true);
                        } else {
                            return getCurrentPositionByType(values.getSeekTo(), false);
                        }
                    } else {
                        return getCurrentPositionByType(position, true);
                    }
                }
            }
        } else if (values.isCompletion()) {
            return channelPlayerListener.getStartPosition() + values.getDuration();
        } else {
            if (playerListener.getType() == PlayerListener.TYPE_CHANNEL && !channelPlayerListener.isChannelAvailable()) {
                return getNowTime();
            } else if (playerListener.getType() == PlayerListener.TYPE_CHANNEL && channelPlayerListener.getEpgType() == 1) {
                return getCurrentPositionByType(values.getLastCurrentPosition(), false);
            }

            return 1;
        }
    }

    /**
     * Positions here are relative to the record. Seeking reports the target, completion the
     * duration, and a zero player position the seek target; the result is clamped to at least 1.
     */
    private long getCurrentPositionForRecord() {
        long position;

        if (mSmartPlayer != null && values.isPrepared()) {
            if (values.isSeeking()) {
                position = values.getSeekTo();
            } else if (values.isCompletion()) {
                position = values.getDuration();
            } else {
                position = mSmartPlayer.getCurrentPositionSP();
                lastCurrentPosSP = position;

                if (position == 0) {
                    position = values.getSeekTo();
                }
            }
        } else {
            if (!values.isCompletion()) {
                position = values.getLastCurrentPosition();
            } else {
                position = values.getDuration();
            }
        }

        if (position <= 0) {
            position = 1;
        }

        return position;
    }

    /**
     * With updateLast the value passes through values.getCurrentPosition. Without it, EPG type 1
     * returns now instead of the given value, and EPG types other than 0, 1 and 2 return 0.
     */
    private long getCurrentPositionByType(long currentPosition, boolean updateLast) {
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
            switch (channelPlayerListener.getEpgType()) {
                case 0:
                case 2:
                    return updateLast ? values.getCurrentPosition(currentPosition) : currentPosition;
                case 1:
                    return updateLast ? values.getCurrentPosition(currentPosition) : getNowTime();
                default:
                    return 0;
            }
        } else {
            return updateLast ? values.getCurrentPosition(currentPosition) : currentPosition;
        }
    }

    /**
     * Current time derived by MyMediaControllerOffset from the server and device times recorded at
     * authorisation and the current device time.
     */
    private long getNowTime() {
        return MyMediaControllerOffset.getNowTime(
            channelPlayerListener.getAuthorizeServerTime(),
            channelPlayerListener.getAuthorizeDeviceTime(),
            channelPlayerListener.getNowDeviceTime()
        );
    }

    @Override
    public long getPausePosition() {
        return values.getPausePosition();
    }

    /**
     * Reports false without a prepared player or when the player throws IllegalStateException.
     */
    @Override
    public boolean isPlaying() {
        if (mSmartPlayer != null && values.isPrepared()) {
            try {
                return mSmartPlayer.isPlayingSP();
            } catch (IllegalStateException e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Defaults to true without a prepared player, and to false when the player throws
     * IllegalStateException.
     */
    @Override
    public boolean isLive() {
        if (mSmartPlayer != null && values.isPrepared()) {
            try {
                return mSmartPlayer.isLiveSP();
            } catch (IllegalStateException e) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isPrepared() {
        return values.isPrepared();
    }

    @Override
    public boolean isStopped() {
        return values.isStopped();
    }

    @Override
    public boolean isSeeking() {
        return values.isSeeking();
    }

    @Override
    public int[] getAvailableBitrates() {
        if (mSmartPlayer != null) {
            return mSmartPlayer.getAvailableBitratesSP();
        }

        return new int[0];
    }

    /**
     * The bitrate change is recorded in the statistic manager before the player switches.
     */
    @Override
    public void selectBitrate(int bitrate) {
        if (mSmartPlayer != null) {
            playerListener.getStatisticManager().bitrateChange(bitrate);
            mSmartPlayer.selectBitrateSP(bitrate);
        }
    }

    /**
     * Returns -1 when no player exists, otherwise the player's result.
     */
    @Override
    public int selectAudioTrack(int audioTrack) {
        if (mSmartPlayer != null) {
            return mSmartPlayer.selectAudioTrackSP(audioTrack);
        }

        return -1;
    }

    @Override
    public String[] getAudioTrackLangs() {
        if (mSmartPlayer != null) {
            return mSmartPlayer.getAudioTrackLangsSP();
        }

        return new String[0];
    }

    @Override
    public int getSelectedAudioTrack() {
        if (mSmartPlayer != null) {
            return ExoRenderUtils.Companion.getSelectedTrack(getPlayer());
        }

        return 0;
    }

    @Override
    public Player.TrackInfo getSelectedAudioTrackInfo() {
        if (mSmartPlayer != null) {
            return ExoRenderUtils.Companion.getSelectedTrackInfo(getPlayer());
        }

        return null;
    }

    private Player getPlayer() {
        return mSmartPlayer.getPlayer();
    }

    /**
     * Returns -1 when no subtitle language is stored. With a stored language, it returns the first
     * index whose code equals its /T or /B code, or 0 when none matches.
     */
    @Override
    public int getSelectedSubtitleTrack() {
        int pos = 0;
        String _lang = playerListener.getPreviousSubtitlesLang();
        if (!_lang.equals("")) {
            String[] subtitles = getAvailableSubtitles();
            Languages lang = Languages.find(_lang);
            for (int loop = 0; loop < subtitles.length; loop++) {
                if (subtitles[loop].equals(lang.iso639_2t) || subtitles[loop].equals(lang.iso639_2b)) {
                    pos = loop;
                    break;
                }
            }
        } else {
            pos = -1;
        }

        return pos;
    }

    @Override
    public void setSubtitle(int textTrackIndex, Player.TextOutput output) {
        if (mSmartPlayer != null) {
            mSmartPlayer.setSubtitle(textTrackIndex, output);
        }
    }

    @Override
    public String[] getAvailableSubtitles() {
        if (mSmartPlayer != null) {
            return mSmartPlayer.getAvailableSubtitles();
        }

        return new String[0];
    }

    @Override
    public boolean isCompletion() {
        return values.isCompletion();
    }

    @Override
    public boolean isBuffering() {
        return values.isBuffering();
    }

    public void setStartWhenPrepared(boolean state) {
        this.mStartWhenPrepared = state;
    }

    /**
     * These four size getters need a display; they are not usable after destroySurfaceView until
     * openVideo builds a new one.
     */
    public int getTextureWidth() {
        return display.mDisplayWidth;
    }

    public int getTextureHeight() {
        return display.mDisplayHeight;
    }

    public int getVideoWidth() {
        return display.getVideoWidth();
    }

    public int getVideoHeight() {
        return display.getVideoHeight();
    }

    /**
     * onChanged records the surface size on the display, and when playback is prepared and the
     * video size equals the surface size, it applies and clears the pending seek through
     * seekToRelative; exceptions are only printed.
     */
    Display.Callback displayCallback = new Display.Callback() {
        @Override
        public void onChanged(Object surface, int width, int height) {
            LogUtils.i(TAG, "onSurfaceTextureSizeChanged");

            try {
                display.mDisplayWidth = width;
                display.mDisplayHeight = height;

                boolean isValidState = values.isPrepared();
                boolean hasValidSize = display.getVideoWidth() == width && display.getVideoHeight() == height;

                if (isValidState && hasValidSize) {
                    if (mSeekWhenPreparedRelative != 0) {
                        seekToRelative(mSeekWhenPreparedRelative);

                        mSeekWhenPreparedRelative = 0;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onUpdated(Object surface) {

        }

        // Attaches the new surface to any existing player, then runs openVideo again, which is how
        // an open started before the surface existed continues.
        @Override
        public void onAvailable(Object surface) {
            LogUtils.i(TAG, "surfaceCreated");

            display.setDisplay(surface);

            if (mSmartPlayer != null) {
                display.setSurface(mSmartPlayer);
            }

            openVideo();
        }

        // Turns the current relative position back into a pending seek using the same rules as
        // setVideoURI, so the next open resumes there. On a live channel with EPG type 0, lastPos
        // 60000, start 1000000 and now 1090000 give -30000.
        @Override
        public boolean onDestroyed(Object surface) {
            LogUtils.i(TAG, "surfaceDestroyed");
            long lastPos = getCurrentPositionRelative();

            if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {
                long absStart = channelPlayerListener.getStartPosition();
                mSeekWhenPreparedRelative = (int) (absStart + lastPos);
            } else {
                if (lastPos == 0) {
                    mSeekWhenPreparedRelative = 0;
                } else if (channelPlayerListener.getEpgType() == 2) {
                    mSeekWhenPreparedRelative = (int) lastPos;
                } else {
                    mSeekWhenPreparedRelative = (int) (channelPlayerListener.getStartPosition() + lastPos - getNowTime());
                }
            }

            LogUtils.i(
                TAG,
                "surfaceDestroyed, mSeekWhenPreparedRelative: " + mSeekWhenPreparedRelative
                    + ", as date: " + (mSeekWhenPreparedRelative < 0
                    ? new Date(getNowTime() + mSeekWhenPreparedRelative)
                    : new Date(mSeekWhenPreparedRelative)
                )
                    .toString()
            );

            // The raw position is re-read from the player when the cached value is positive or
            // lies further behind live than the end position; this requires mSmartPlayer to be
            // set.
            if (lastCurrentPosSP > 0 || lastCurrentPosSP < -channelPlayerListener.getEndPosition()) {
                lastCurrentPosSP = mSmartPlayer.getCurrentPositionSP();
            }

            //сохраняем для паузы когда падает в отрицательные числа, значит мы на паузе
            if (lastCurrentPosSP < 0 && lastCurrentPosSP > -channelPlayerListener.getEndPosition()) {
                // The pause position and device time recorded here are later read by
                // calculateDifferenceTime.
                values.setPausePosition(lastCurrentPosSP);
                values.setPauseDate(channelPlayerListener.getNowDeviceTime());
            }

            // смещение будет пересчитано при следующем открытии
            calculateTime = false;

            display.setDisplay(null);

            return false;
        }
    };

    /**
     * Reuse re-initialises with the new context, layout and client id, and resets listeners to
     * stubs.
     */
    public static ControlSmartPlayer getInstance(FragmentActivity context, FrameLayout surfaceLayout, String clientId) {
        if (myCaldalinPlayer == null) {
            myCaldalinPlayer = new ControlSmartPlayer(context, surfaceLayout, clientId);
        } else {
            myCaldalinPlayer.init(context, surfaceLayout, clientId);
        }

        return myCaldalinPlayer;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ControlSmartPlayer(
        Context context,
        FrameLayout surfaceLayout,
        String clientId
    ) {
        init(context, surfaceLayout, clientId);
    }

    /**
     * Releases and re-prepares the same player at the last cached position instead of building a
     * new one in runExoLogic.
     */
    @Override
    public void onAudioCapabilitiesChanged() {
        if (mSmartPlayer != null) {
            mSmartPlayer.releasePlayer();

            mSmartPlayer.prepareAsyncSP(values.getLastCurrentPosition());

            values.onPrepareAsync();
        }
    }

    public SmartPlayer getSmartPlayer() {
        return mSmartPlayer;
    }

    /**
     * Runs default audio language selection at most once per player, guarded by isNeedCheckLang.
     */
    @Override
    public void onTracksChanged(Player.TrackInfo[][] trackInfos, int[] tracks) {
        if (isNeedCheckLang) {
            List<Player.TrackInfo> audioTracks = ExoRenderUtils.Companion.getSortedAudioTracks(mSmartPlayer.getPlayer());
            tryToSetDefaultLangIfNeed(mSmartPlayer, playerListener, audioTracks);
        }
    }

    /**
     * Defaults to false when no listener is set.
     */
    @Override
    public boolean stopUnavailableContent(int playableAreaSize, int playerPosition) {
        if (smartPlayerListener != null)
            return smartPlayerListener.stopUnavailableContent(playableAreaSize, playerPosition);

        return false;
    }

    @Override
    public void updateProgress(int duration, int playerPosition, int playableAreaSize) {
        if (smartPlayerListener != null) {
            smartPlayerListener.onUpdateProgress(duration, playerPosition, playableAreaSize);
        }
    }

    /**
     * Without a listener, a new default AdvertisementStatus is returned.
     */
    @Override
    public AdvertisementStatus isRewindForwardAvailiable(int fromPlayerPosition, int toPlayerPosition, int playableAreaSize) {
        if (smartPlayerListener != null)
            return smartPlayerListener.isRewindForwardAvailiable(fromPlayerPosition, toPlayerPosition, playableAreaSize);

        return new AdvertisementStatus();
    }

    @Override
    public void onRenderedFirstFrame() {
        if (smartPlayerListener != null)
            smartPlayerListener.onRenderedFirstFrame();
    }
}
