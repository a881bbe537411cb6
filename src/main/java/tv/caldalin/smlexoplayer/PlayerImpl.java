/*
 * Wraps an ExoPlayer SimpleExoPlayer behind its own API and builds the inner player only once the
 * stream's content type is known. prepare releases any old player and resets per-stream state,
 * then applyPlayArgs either calls onContentTypeKnown directly or waits for asynchronous type
 * inference; a session id drops callbacks that belong to an earlier prepare or release.
 * onContentTypeKnown builds the player through initPlayer, reattaches the remembered video output,
 * optionally seeks to a start offset, then prepares the media source. Positions pass through a
 * PositionAdapter and an offset clock, so callers see relative and absolute times instead of
 * window offsets. While seeks or a prepare are unacknowledged, the getters report a stored masking
 * target. The inner ComponentListener receives all player and analytics callbacks, updates
 * formats, counters, timeline, live lag and ad regions, and fans events out to the copy-on-write
 * listener lists.
 */
package tv.caldalin.smlexoplayer;

import static com.google.android.exoplayer2.Player.STATE_IDLE;
import static com.google.android.exoplayer2.Player.STATE_READY;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegLibrary;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.caldalin.smlexoplayer.ads.AdsProvider;
import tv.caldalin.smlexoplayer.ads.ManifestAdsProvider;
import tv.caldalin.smlexoplayer.source.OffsetPauseLiveMediaSource;
import tv.caldalin.smlexoplayer.source.PauseLiveMediaSourceBase;
import tv.caldalin.smlexoplayer.util.Clock;
import tv.caldalin.smlexoplayer.util.PlayerUtil;

/**
 * Package-private facade holding one inner player at a time plus the state that outlives it:
 * listeners, video output, volume and requested play state. Methods that need the player return
 * defaults while it is null: TIME_UNSET, 0, -2, null or the stored flag.
 */
class PlayerImpl {

    static {
        // Static initializer, run once when the class loads and so before any player is built
        // here; it hands the native library names to the FFmpeg extension, which must have them
        // before it first loads its native code.
        FfmpegLibrary.setLibraries("avutil_sml","avresample_sml", "avcodec_sml", "ffmpeg_sml");
    }

    private static final String TAG = "SmlExoPlayerImpl";
    /**
     * Static and not final, so setDebugLogsEnabled switches verbose logging for every instance at
     * once.
     */
    private static boolean DEBUG;
    /**
     * Shared empty array used whenever no ads are known; loops over it do nothing and
     * Arrays.equals treats two empties as equal.
     */
    private static final Player.AdRegion[] NO_AD_REGIONS = new Player.AdRegion[0];

    /**
     * Used negated as the live lag when a live timeline has no computed lag yet, so getLiveLag
     * returns -30000 in that case; maybeSetupLiveLag also uses it as a threshold.
     */
    private static final int DEFAULT_LIVE_LAG_VALUE_MS = 30000;

    /**
     * Passed to DefaultLoadControl as the media needed before playback starts and after a rebuffer
     * when contentMediaType is not 3.
     */
    private static final int DEFAULT_MIN_BUFFER_MS = 2500;
    private static final int DEFAULT_MIN_REBUFFER_MS = 5000;

    /**
     * Smaller start and rebuffer amounts, chosen in initPlayer when contentMediaType is 3.
     */
    private static final int MULTICAST_MIN_BUFFER_MS = 100;
    private static final int MULTICAST_MIN_REBUFFER_MS = 100;

    private Context context;
    private final String defaultUserAgent;
    /**
     * A single listener object registered on every inner player, so events from each new player
     * reach the same fan-out code.
     */
    private final ComponentListener componentListener;
    private final MediaSourceBuilder mediaSourceBuilder;
    /**
     * Copy-on-write lists let a listener add or remove listeners while events are being
     * dispatched; each loop walks a snapshot, and a listener added twice is called twice.
     */
    private final CopyOnWriteArrayList<Player.Listener> listeners;
    private final CopyOnWriteArrayList<DebugListener> debugListeners;
    private final CopyOnWriteArrayList<Player.TextOutput> textOutputs;
    private final CopyOnWriteArrayList<Player.MetadataOutput> metadataOutputs;

    /**
     * Null until onContentTypeKnown builds it and again after release or a new prepare; it also
     * stays null when DRM setup fails in initPlayer.
     */
    private SimpleExoPlayer player;
    private FrameworkMediaDrm mediaDrm;
    private DefaultDrmSessionManager drmSessionManager;
    private MediaSource mediaSource;
    private DataSource.Factory encryptionKeyDataSourceFactory;

    /**
     * Advanced by applyPlayArgs and release; onContentTypeKnown ignores any callback carrying
     * another id, so an inference result that arrives late cannot build a player for an abandoned
     * stream.
     */
    private int mSessionId;
    /**
     * Last state sent to listeners; maybeReportPlayerState compares against these pair values to
     * suppress repeats.
     */
    private int lastReportedPlaybackState;
    private boolean lastReportedPlayWhenReady;

    /**
     * Set by onDecoderInputFormatChanged and cleared when the matching decoder is disabled; feeds
     * the statistics and the ready-state acknowledgement rule.
     */
    private Format videoFormat;
    private Format audioFormat;

    /**
     * The setters keep at most one of these three non-null, so onContentTypeKnown can reattach
     * exactly the latest video output to a freshly built player.
     */
    private TextureView textureView;
    private SurfaceHolder surfaceHolder;
    private Surface surface;

    /**
     * Created per session in onContentTypeKnown from the global time offset; absolute positions
     * and live lag are measured against its current time.
     */
    private Clock offsetClock;
    /**
     * SystemClock.elapsedRealtime of the last ad-region update on a live timeline, or TIME_UNSET
     * when regions are not being shifted over time.
     */
    private long adSetupElapsedTimeMs;
    private AdsProvider adsProvider;
    /**
     * Relative and absolute ad regions, built together in rebuildAdRegions with matching order and
     * length.
     */
    private Player.AdRegion[] adRegions;
    private Player.AdRegion[] adRegionsAbsolute;

    /**
     * Most recent timeline delivered to onTimelineChanged; used for live detection, live lag and
     * ad regions.
     */
    private Timeline timeline;
    /**
     * Offset of the live point from the clock's current time in ms, usually negative; TIME_UNSET
     * until maybeSetupLiveLag computes it, and reset for each new session.
     */
    private long liveLag;
    /**
     * Scratch window reused by timeline queries to avoid allocation; its contents are only valid
     * right after the call that filled it.
     */
    private Timeline.Window window;
    /**
     * Last downstream format of a video or default track; preferred over the decoder's video
     * format for the downloading bitrate statistic.
     */
    private Format dowloadingFormat;
    private PositionAdapter positionAdapter;
    private DynamicLoadErrorHandlingPolicy loadErrorHandlingPolicy;
    /**
     * False only when the media source is an OffsetPauseLiveMediaSource; in that case
     * maybeSetupLiveLag accepts a dynamic window only when it trails the clock by less than the
     * default lag.
     */
    private boolean dynamicWindowMeanLive;
    /**
     * Absolute target of the latest seek or start offset, reported while positions are masked; the
     * masking getters treat 0 as the live point rather than a real time.
     */
    private long maskingAbsolutePositionMs;
    /**
     * Count of seeks and prepares not yet confirmed by the player; while above zero the position
     * getters return the masking target instead of the player's value.
     */
    private int pendingOperationAcks;
    private final TracksAdapter tracksAdapter;

    /**
     * Volume and mute are stored apart, so unmuting restores the last level instead of leaving the
     * player at 0.
     */
    private float volumeLevel;
    private boolean isMuted;

    /**
     * Content type passed to onContentTypeKnown, or -1 while unknown; selects buffer sizes and the
     * statistics source code.
     */
    private int contentMediaType;
    /**
     * Requested play state, kept so it can be reported and applied while no player exists.
     */
    private boolean playWhenReady;

    private Player.PlayArgs playArgs;
    /**
     * One statistics object, refilled and returned by every getStreamStatistics call.
     */
    private StreamStatistics stats;
    private DecoderCounters audioDecoderCounters;
    private DecoderCounters videoDecoderCounters;
    private BandwidthMeter bandwidthMeter;

    /**
     * The Handler passed to MediaSourceBuilder binds to the calling thread's Looper, so
     * construction must happen on a thread that has one; the default user agent is built from the
     * application's label.
     */
    PlayerImpl(Context context) {
        Log.i(TAG, "Init SmlExoPlayer 2.10.2.11");
        this.context = context;
        mSessionId = 0;
        componentListener = new ComponentListener();

        listeners = new CopyOnWriteArrayList<>();
        debugListeners = new CopyOnWriteArrayList<>();
        textOutputs = new CopyOnWriteArrayList<>();
        metadataOutputs = new CopyOnWriteArrayList<>();
        lastReportedPlaybackState = STATE_IDLE;
        window = new Timeline.Window();

        positionAdapter = new PositionAdapter();
        tracksAdapter = new TracksAdapter();

        isMuted = false;
        volumeLevel = 1.0f;
        contentMediaType = -1;
        playWhenReady = false;

        // Puts the ad fields in their empty state before any stream, so getAdRegions never returns
        // null.
        resetAds();

        defaultUserAgent =
                Util.getUserAgent(this.context, this.context.getApplicationInfo().loadLabel(this.context.getPackageManager()).toString());
        mediaSourceBuilder = new MediaSourceBuilder(this.context, new Handler(),
                componentListener, defaultUserAgent);

        stats = new StreamStatistics();
    }

    void addListener(Player.Listener listener) {
        // Adding the same listener twice makes it receive each event twice; remove drops only the
        // first occurrence.
        listeners.add(listener);
    }

    void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    void addDebugListener(DebugListener listener) {
        debugListeners.add(listener);
    }

    void removeDebugListener(DebugListener listener) {
        debugListeners.remove(listener);
    }

    void addTextOutput(Player.TextOutput source) {
        textOutputs.add(source);
    }

    void removeTextOutput(Player.TextOutput source) {
        textOutputs.remove(source);
    }

    void addMetadataOutput(Player.MetadataOutput source) {
        metadataOutputs.add(source);
    }

    void removeMetadataOutput(Player.MetadataOutput source) {
        metadataOutputs.remove(source);
    }

    /**
     * Clears the other two output kinds so only this surface is reapplied when the next player is
     * built; with a live player it is attached at once.
     */
    void setVideoSurface(Surface surface) {
        this.surface = surface;
        this.surfaceHolder = null;
        this.textureView = null;
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    /**
     * Clears only when given the surface currently stored, so an old owner cannot detach an output
     * set later.
     */
    void clearVideoSurface(Surface surface) {
        if (surface != null && surface == this.surface) {
            setVideoSurface(null);
        }
    }

    void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surface = null;
        this.surfaceHolder = surfaceHolder;
        this.textureView = null;
        if (player != null) {
            player.setVideoSurfaceHolder(surfaceHolder);
        }
    }

    void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (surfaceHolder != null && surfaceHolder == this.surfaceHolder) {
            setVideoSurfaceHolder(null);
        }
    }

    void setVideoSurfaceView(SurfaceView surfaceView) {
        // A SurfaceView is handled through its holder, so set and clear match on the holder
        // instance.
        setVideoSurfaceHolder(surfaceView == null ? null : surfaceView.getHolder());
    }

    void clearVideoSurfaceView(SurfaceView surfaceView) {
        clearVideoSurfaceHolder(surfaceView == null ? null : surfaceView.getHolder());
    }

    void setVideoTextureView(TextureView textureView) {
        this.surface = null;
        this.surfaceHolder = null;
        this.textureView = textureView;
        if (player != null) {
            player.setVideoTextureView(textureView);
        }
    }

    void clearVideoTextureView(TextureView textureView) {
        if (textureView != null && textureView == this.textureView) {
            setVideoTextureView(null);
        }
    }

    /**
     * Muting sets player volume to 0 and unmuting restores volumeLevel; with no player only the
     * flag changes and onContentTypeKnown applies it later.
     */
    void setMute(boolean value) {
        isMuted = value;
        if (player != null) {
            float volume = value ? 0.f : volumeLevel;
            player.setVolume(volume);
        }
    }

    boolean getMute() {
        return isMuted;
    }

    /**
     * Sends the new level straight to the player without consulting isMuted; the mute flag is
     * applied together with the level by setMute and onContentTypeKnown.
     */
    void setVolume(float value) {
        volumeLevel = value;
        if (player != null) {
            player.setVolume(volumeLevel);
        }
    }

    float getVolume() {
        return volumeLevel;
    }

    /**
     * All track queries go through tracksAdapter, which is rebuilt from the player's selections in
     * the analytics onTracksChanged callback.
     */
    int getTrackCount(int rendererType) {
        return player == null ? 0 : tracksAdapter.getTrackCount(rendererType);
    }

    Player.TrackInfo getTrackInfo(int rendererType, int index) {
        return player == null ? null : tracksAdapter.getTrackInfo(rendererType, index);
    }

    int getSelectedTrack(int rendererType, boolean override) {
        return player == null ? -2 : tracksAdapter.getSelectedTrack(rendererType, override);
    }

    /**
     * Forwarded even without a player, so tracksAdapter can hold the choice until tracks exist.
     */
    void setSelectedTrack(int rendererType, int track) {
        tracksAdapter.setSelectedTrack(rendererType, track, DEBUG);
    }

    int getPlayingTrack(int rendererType) {
        return player == null ? -2 : tracksAdapter.getPlayingTrack(rendererType);
    }

    Format getVideoFormat() {
        return videoFormat;
    }

    Format getAudioFormat() {
        return audioFormat;
    }

    DecoderCounters getVideoDecoderCounters() {
        return videoDecoderCounters;
    }

    DecoderCounters getAudioDecoderCounters() {
        return audioDecoderCounters;
    }

    /**
     * Order matters: the old player is released before tracks and ads reset, and state is reported
     * while player is null so listeners see IDLE. Volume goes back to 1 but the mute flag is kept;
     * applyPlayArgs then starts a new session.
     */
    void prepare(Player.PlayArgs playArgs) {
        releaseInternalPlayer();
        tracksAdapter.reset();
        resetAds();
        videoFormat = null;
        maybeReportPlayerState();
        volumeLevel = 1.f;
        contentMediaType = -1;
        this.playArgs = playArgs;
        applyPlayArgs();
    }

    /**
     * When switching from paused to playing, the current reported position is mapped back onto the
     * timeline first; if it now falls in another window or cannot be placed, a masked seek moves
     * there before playback resumes, which keeps a paused live stream from resuming outside its
     * window.
     */
    void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (player != null) {
            if (playWhenReady && !player.getPlayWhenReady()) {
                Timeline timeline = player.getCurrentTimeline();
                if (!timeline.isEmpty()) {
                    Pair<Integer, Long> seekRequest = positionAdapter.requestPosition(timeline,
                            getCurrentPosition());
                    if (seekRequest.first != player.getCurrentWindowIndex() || seekRequest.second == C.TIME_UNSET) {
                        Log.i(TAG, "We're behind our timeline's window on resuming. Need to reposition to window " + seekRequest.first
                                + " and position " + seekRequest.second + " ms");
                        // Counted and masked like any seek, so position getters report the target
                        // until the player acknowledges it.
                        ++pendingOperationAcks;
                        maskingAbsolutePositionMs = positionAdapter.reportPositionAbsolute(timeline, seekRequest.first, seekRequest.second);
                        player.seekTo(seekRequest.first, seekRequest.second);
                    }
                }
            }
            player.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Position is relative; on a live stream it is capped at the live lag. Example: with liveLag
     * -30000, a request of -10000 becomes -30000. requestPosition turns it into a window index and
     * in-window ms, and the absolute form of that target is stored for masking.
     */
    void seekTo(long position) {
        if (player == null) {
            return;
        }
        long liveLag = getLiveLag();
        if (liveLag != C.TIME_UNSET && position > liveLag) {
            position = liveLag;
        }
        Timeline timeline = player.getCurrentTimeline();
        Pair<Integer, Long> seekRequest = positionAdapter.requestPosition(timeline, position);
        if (DEBUG) Log.i(TAG, "Request position " + seekRequest.second
                + " in window " + seekRequest.first
                + ", rel=" + position
                + ", abs=" + (position + offsetClock.getCurrentTimeMs()));
        // Incremented before seekTo so position queries made during the seek already return the
        // masked target.
        ++pendingOperationAcks;
        maskingAbsolutePositionMs = positionAdapter.reportPositionAbsolute(timeline, seekRequest.first, seekRequest.second);
        player.seekTo(seekRequest.first, seekRequest.second);
    }

    /**
     * Same as seekTo but in absolute time, capped at the live point. Example: clock 1,000,000 and
     * lag -30000 give a cap of 970,000, so a request of 990,000 seeks to 970,000.
     */
    void seekToAbs(long position) {
        if (player == null) {
            return;
        }
        long liveLagAbs = getLivePositionAbs();
        if (liveLagAbs != C.TIME_UNSET && position > liveLagAbs) {
            position = liveLagAbs;
        }
        Timeline timeline = player.getCurrentTimeline();
        Pair<Integer, Long> seekRequest = positionAdapter.requestPositionAbsolute(timeline, position);
        if (DEBUG) Log.i(TAG, "Request absolute position " + seekRequest.second
                + " in window " + seekRequest.first
                + ", abs=" + position);
        ++pendingOperationAcks;
        maskingAbsolutePositionMs = positionAdapter.reportPositionAbsolute(timeline, seekRequest.first, seekRequest.second);
        player.seekTo(seekRequest.first, seekRequest.second);
    }

    void stop() {
        stop(false);
    }

    /**
     * With reset the player also seeks to position 0 in the current window after stopping; the
     * player and its media stay allocated.
     */
    void stop(boolean reset) {
        if (player == null) {
            return;
        }
        player.stop();
        if (reset) {
            player.seekTo(0L);
        }
    }

    /**
     * The session id advances first, so a content-type inference still running for the old session
     * is ignored when it completes. Surfaces and MediaDrm are freed, but listeners stay
     * registered.
     */
    void release() {
        mSessionId = getNextSessionId();
        releaseInternalPlayer();
        tracksAdapter.reset();
        resetAds();
        surface = null;
        surfaceHolder = null;
        textureView = null;
        releaseMediaDrm();
    }

    int getPlaybackState() {
        return player != null ? player.getPlaybackState() : STATE_IDLE;
    }

    /**
     * While the timeline is empty or acknowledgements are pending the masking value is returned;
     * otherwise the player's window index and in-window position are translated by positionAdapter
     * into the relative scale.
     */
    long getCurrentPosition() {
        if (player == null) {
            return C.TIME_UNSET;
        }
        Timeline timeline = player.getCurrentTimeline();
        if (shouldMaskPosition()) {
            long value = getMaskingRelativePositionMs();
            if (DEBUG) Log.i(TAG, "Report masking position " + value + " (absolute " + maskingAbsolutePositionMs + ")");
            return value;
        }
        int windowIndex = player.getCurrentWindowIndex();
        long ret = player.getCurrentPosition();
        long position = positionAdapter.reportPosition(timeline, windowIndex, ret);
        if (DEBUG) {
            long retAbs = positionAdapter.reportPositionAbsolute(timeline, windowIndex, ret);
            long windowStartMs = timeline.isEmpty() ? 0 : timeline.getWindow(windowIndex, window).windowStartTimeMs;
            long liveLag = getLiveLag();
            Log.i(TAG, "Report " + position
                    + " (absolute " + retAbs
                    + ") for position " + ret
                    + " in window " + windowIndex
                    + " starting on " + (windowStartMs != C.TIME_UNSET ? windowStartMs : "(unset)")
                    + " buffered " + player.getTotalBufferedDuration()
                    + " livelag " + (liveLag != C.TIME_UNSET ? liveLag : "(unset)"));
        }
        return position;
    }

    /**
     * Absolute counterpart of getCurrentPosition, using the same masking rule and returning the
     * stored target directly while masked.
     */
    long getCurrentPositionAbs() {
        if (player == null) {
            return C.TIME_UNSET;
        }
        Timeline timeline = player.getCurrentTimeline();
        if (shouldMaskPosition()) {
            long value = getMaskingAbsolutePositionMs();
            if (DEBUG) Log.i(TAG, "Report masking absolute position " + value);
            return value;
        }
        int windowIndex = player.getCurrentWindowIndex();
        long ret = player.getCurrentPosition();
        long positionAbs = positionAdapter.reportPositionAbsolute(timeline, windowIndex, ret);
        if (DEBUG) {
            long windowStartMs = timeline.isEmpty() ? 0 : timeline.getWindow(windowIndex, window).windowStartTimeMs;
            long liveLagAbs = getLivePositionAbs();
            Log.i(TAG, "Report absolute " + positionAbs
                    + " for position " + ret
                    + " in window " + windowIndex
                    + " starting on " + (windowStartMs != C.TIME_UNSET ? windowStartMs : "(unset)")
                    + " buffered " + player.getTotalBufferedDuration()
                    + " liveposition " + (liveLagAbs != C.TIME_UNSET ? liveLagAbs : "(unset)"));
        }
        return positionAbs;
    }

    long getMediaStartTime() {
        return player == null ? C.TIME_UNSET :
                positionAdapter.reportMediaStartTime(player.getCurrentTimeline());
    }

    long getMediaStartTimeAbs() {
        return player == null ? C.TIME_UNSET :
                positionAdapter.reportMediaStartTimeAbsolute(player.getCurrentTimeline());
    }

    long getDuration() {
        return player == null ? C.TIME_UNSET :
                positionAdapter.reportDuration(player.getCurrentTimeline());
    }

    /**
     * While masked this returns the masking position, so buffered minus current comes out 0 and
     * getStreamStatistics reports no buffer.
     */
    long getBufferedPosition() {
        if (player == null) {
            return C.TIME_UNSET;
        }
        Timeline timeline = player.getCurrentTimeline();
        if (shouldMaskPosition()) {
            long value = getMaskingRelativePositionMs();
            return value;
        }
        int windowIndex = player.getCurrentWindowIndex();
        return positionAdapter.reportPosition(timeline, windowIndex,
                player.getBufferedPosition());
    }

    long getBufferedPositionAbs() {
        if (player == null) {
            return C.TIME_UNSET;
        }
        Timeline timeline = player.getCurrentTimeline();
        if (shouldMaskPosition()) {
            return getMaskingAbsolutePositionMs();
        }
        int windowIndex = player.getCurrentWindowIndex();
        return positionAdapter.reportPositionAbsolute(timeline, windowIndex,
                player.getBufferedPosition());
    }

    /**
     * Only live timelines have a lag; without a computed value the default -30000 is returned, and
     * non-live or missing players give TIME_UNSET.
     */
    long getLiveLag() {
        if (player == null) {
            return C.TIME_UNSET;
        }
        Timeline timeline = player.getCurrentTimeline();
        return timeline != null && PlayerUtil.isLive(timeline, window) ?
                (liveLag != C.TIME_UNSET ? liveLag : -DEFAULT_LIVE_LAG_VALUE_MS) : C.TIME_UNSET;
    }

    /**
     * Live point in absolute time: with clock time 1,000,000 and lag -30000 this returns 970,000;
     * TIME_UNSET passes through unchanged.
     */
    long getLivePositionAbs() {
        long liveLag = getLiveLag();
        if (liveLag != C.TIME_UNSET) {
            return liveLag + offsetClock.getCurrentTimeMs();
        }
        return C.TIME_UNSET;
    }

    int getBufferedPercentage() {
        return player == null ? 0 : player.getBufferedPercentage();
    }

    /**
     * Without a player the last requested value is reported, so callers see their own request
     * before the player exists.
     */
    boolean getPlayWhenReady() {
        return player == null ? playWhenReady : player.getPlayWhenReady();
    }

    /**
     * Refills the shared stats object on each call. Source type is a small code picked from media
     * type and liveness; a stream counts as live only when the timeline is live, pause-live is off
     * and the offset is unset or non-negative. Media types outside the three cases leave the
     * previous code in place.
     */
    StreamStatistics getStreamStatistics() {
        if (playArgs != null) {
            boolean isLive = timeline != null && PlayerUtil.isLive(timeline, window) && !playArgs.pauseLive
                    && (playArgs.offsetMs == C.TIME_UNSET || playArgs.offsetMs >= 0);

            switch (contentMediaType) {
                case C.TYPE_DASH:
                    stats.sourceType = isLive ? 6 : 5;
                    break;
                case C.TYPE_HLS:
                    stats.sourceType = isLive ? 3 : 2;
                    break;
                case C.TYPE_OTHER:
                    stats.sourceType = (playArgs.uri != null && playArgs.uri.startsWith("file://")) ?
                            4 : 1;
                    break;
            }
        }
        else {
            stats.sourceType = 0;
        }

        if (videoFormat != null) {
            stats.playingBitrate = videoFormat.bitrate;
            stats.videoBitrate = videoFormat.bitrate;
            // Frame rate is scaled by 1000 into an int, so 25.0 fps becomes 25000 and 29.97
            // becomes 29970; an unknown rate gives 0.
            stats.videoStreamFrameRate = videoFormat.frameRate != Format.NO_VALUE ?
                    (int) (videoFormat.frameRate * 1000.f) :
                    0;
            stats.videoWidth = videoFormat.width;
            stats.videoHeight = videoFormat.height;
        }
        else {
            stats.playingBitrate = Format.NO_VALUE;
            stats.videoBitrate = 0;
            stats.videoStreamFrameRate = 0;
            stats.videoWidth = 0;
            stats.videoHeight = 0;
        }

        if (audioFormat != null) {
            stats.audioBitrate = audioFormat.bitrate;
        }
        else {
            stats.audioBitrate = 0;
        }

        // Downloading bitrate prefers the last downstream format, falls back to the decoder's
        // video format, and is NO_VALUE when neither is known.
        if (dowloadingFormat != null) {
            stats.downloadingBitrate = dowloadingFormat.bitrate;
        }
        else {
            if (videoFormat != null) {
                stats.downloadingBitrate = videoFormat.bitrate;
            }
            else {
                stats.downloadingBitrate = Format.NO_VALUE;
            }
        }

        // With several tracks of renderer type 1, finds the adaptive group that contains the
        // playing track and lists its members' bitrates in ascending order; members without a
        // format keep 0. If no group contains the playing track, availableBitrates keeps its
        // earlier value.
        int count = getTrackCount(1);
        if (count > 1) {
            int selectedIndex = getPlayingTrack(1);
            for (int i = 0; i < count; ++i) {
                Player.TrackInfo exoPlayerTrackInfo = getTrackInfo(1, i);
                if (exoPlayerTrackInfo.adaptiveTrackIndices != null) {
                    boolean found = false;
                    for (int j = 0; j < exoPlayerTrackInfo.adaptiveTrackIndices.length; ++j) {
                        if (exoPlayerTrackInfo.adaptiveTrackIndices[j] == selectedIndex) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        stats.availableBitrates = new int[exoPlayerTrackInfo.adaptiveTrackIndices.length];
                        for (int j = 0; j < stats.availableBitrates.length; ++j) {
                            Player.TrackInfo exoPlayerTrackInfo1 =
                                    getTrackInfo(1, exoPlayerTrackInfo.adaptiveTrackIndices[j]);
                            if (exoPlayerTrackInfo1.format != null)
                                stats.availableBitrates[j] = exoPlayerTrackInfo1.format.bitrate;
                        }
                        Arrays.sort(stats.availableBitrates);
                        break;
                    }
                }
            }
        }
        else if (count == 1) {
            stats.availableBitrates = new int[1];
            stats.availableBitrates[0] =
                    getTrackInfo(1, 0).format.bitrate;
        }
        else {
            stats.availableBitrates = null;
        }

        // Converted from ms to seconds: buffered 12000 and current 2000 give 10.0.
        stats.bufferDuration = (getBufferedPosition() - getCurrentPosition()) / 1000.0;

        // Bandwidth estimate in bits per second, cast to int; 0 when no meter has been built yet.
        stats.inputBitrate = bandwidthMeter != null ? (int) bandwidthMeter.getBitrateEstimate() : 0;

        if (videoDecoderCounters != null) {
            stats.videoPicturesDisplayedCount = videoDecoderCounters.renderedOutputBufferCount;
        }
        else {
            stats.videoPicturesDisplayedCount = 0;
        }

        return stats;
    }

    /**
     * On live streams, each call made more than 500 ms after the last update adds the elapsed time
     * to every region start and restarts the count. Example: start 10000 and 600 ms elapsed gives
     * 10600. The array is changed in place, so a caller keeping an earlier result sees the shifted
     * values.
     */
    Player.AdRegion[] getAdRegions() {
        if (adSetupElapsedTimeMs != C.TIME_UNSET) {
            long currentElapsedTimeMs = SystemClock.elapsedRealtime();
            long elapsedTimeMs = currentElapsedTimeMs - adSetupElapsedTimeMs;
            if (elapsedTimeMs > 500) {
                for(int i = 0; i < adRegions.length; ++i) {
                    adRegions[i] = new Player.AdRegion(adRegions[i].startTimeMs + elapsedTimeMs, adRegions[i].durationMs);
                }
                adSetupElapsedTimeMs = currentElapsedTimeMs;
            }
        }
        return adRegions;
    }

    /**
     * Absolute regions are not shifted over time, unlike the relative ones.
     */
    Player.AdRegion[] getAdRegionsAbsolute() {
        return adRegionsAbsolute;
    }

    void setDebugLogsEnabled(boolean debugLogsEnabled) {
        DEBUG = debugLogsEnabled;
    }

    int getCurrentMediaType() {
        return contentMediaType;
    }

    /**
     * Builds and prepares the player for one session. A stale session id is dropped here, before
     * any player is built.
     */
    private void onContentTypeKnown(int contentType, int sessionId) {
        if (sessionId != mSessionId) {
            Log.w(TAG, "got stale contentTypeKnown event, ignoring");
            return;
        }
        contentMediaType = contentType;
        initPlayer();
        // initPlayer leaves player null when DRM setup fails; nothing else happens for this
        // session then.
        if (player == null) return;
        liveLag = C.TIME_UNSET;
        // Track ids below -2 fall back to -1 for video and audio and to -2 for subtitles before
        // the initial selections are applied.
        tracksAdapter.applyInitialSelections(getRendererTypes(),
                playArgs.videoTrackId >= -2 ? playArgs.videoTrackId : -1,
                playArgs.audioTrackId >= -2 ? playArgs.audioTrackId : -1,
                playArgs.subtitlesTrackId >= -2 ? playArgs.subtitlesTrackId : -2,
                playArgs.preferredAudioLanguages,
                playArgs.preferredSubtitlesLanguages);
        player.setPlayWhenReady(playWhenReady);
        // Reattaches whichever output the setters remembered, texture view first; with none
        // stored, a null surface is set.
        if (textureView != null) {
            player.setVideoTextureView(textureView);
        } else if (surfaceHolder != null){
            player.setVideoSurfaceHolder(surfaceHolder);
        } else {
            player.setVideoSurface(surface);
        }
        // The clock must exist before the offset is computed and before createMediaSource, which
        // both use it.
        offsetClock = new Clock.OffsetClock(playArgs.globalTimeOffsetMs);
        positionAdapter.updateClock(offsetClock);
        // The provider calls rebuildAdRegions whenever its ad list changes.
        adsProvider = new ManifestAdsProvider(trackingInfo -> rebuildAdRegions(trackingInfo));
        boolean haveOffset = playArgs.offsetMs != C.TIME_UNSET;
        if (haveOffset) {
            // a negative offset is relative to the current time
            long ms = playArgs.offsetMs < 0 ? offsetClock.getCurrentTimeMs() + playArgs.offsetMs : playArgs.offsetMs;
            ++pendingOperationAcks;
            maskingAbsolutePositionMs = ms;
            // The media start hint is added only to the masking target, so position queries during
            // the first seek report a value on the absolute scale.
            if (playArgs.mediaStartAbsMsHint != C.TIME_UNSET) {
                maskingAbsolutePositionMs += playArgs.mediaStartAbsMsHint;
            }
            Log.d(TAG, "remember in prepare maskingAbsolutePositionMs as " + maskingAbsolutePositionMs);
            // Seeks window 0 before prepare; prepare below passes resetPosition false when an
            // offset exists so this pending seek is kept.
            player.seekTo(0, ms);
        }
        // A fresh policy per session; onTimelineChanged switches its error ignoring and
        // maybeOverrideError asks it to classify errors.
        loadErrorHandlingPolicy = new DynamicLoadErrorHandlingPolicy();
        mediaSource = mediaSourceBuilder.createMediaSource(playArgs,
                contentType, offsetClock, encryptionKeyDataSourceFactory, loadErrorHandlingPolicy, drmSessionManager);
        dynamicWindowMeanLive = !(mediaSource instanceof OffsetPauseLiveMediaSource);
        // Counts the prepare itself, so positions stay masked until the first frame or a
        // qualifying state change.
        ++pendingOperationAcks;
        player.prepare(mediaSource, !haveOffset, false);
        // Volume is applied after prepare with the mute flag honoured, as setVolume alone would
        // not.
        player.setVolume(isMuted ? 0 : volumeLevel);
    }

    @SuppressWarnings({"SuspiciousNameCombination"})
    private void maybeReportPlayerState() {
        boolean playWhenReady = getPlayWhenReady();
        int playbackState = getPlaybackState();
        maybeReportPlayerState(playWhenReady, playbackState);
    }

    @SuppressWarnings({"SameParameterValue", "SuspiciousNameCombination"})
    private void maybeReportPlayerState(boolean playWhenReady, int playbackState) {
        if (lastReportedPlayWhenReady != playWhenReady
                || lastReportedPlaybackState != playbackState) {
            for (Player.Listener listener : listeners)
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    /**
     * Masks while there is nothing to map positions onto or while seeks and prepares are
     * unacknowledged. Callers check player for null first.
     */
    private boolean shouldMaskPosition() {
        Timeline timeline = player.getCurrentTimeline();
        return timeline == null || timeline.isEmpty() || (pendingOperationAcks > 0);
    }

    /**
     * A stored target of 0 means the live point, so the live lag is returned if the stream is
     * live; otherwise the absolute target is mapped into the relative scale against the current
     * timeline.
     */
    private long getMaskingRelativePositionMs() {
        long liveLag = getLiveLag();
        if (liveLag != C.TIME_UNSET && maskingAbsolutePositionMs == 0) {
            return liveLag;
        }
        Timeline timeline = player.getCurrentTimeline();
        return positionAdapter.convertAbsolutePositionToRelative(timeline,
                maskingAbsolutePositionMs);
    }

    /**
     * Same rule in absolute terms: 0 becomes the live point, any other target is returned
     * unchanged.
     */
    private long getMaskingAbsolutePositionMs() {
        long liveLagAbs  = getLivePositionAbs();
        if (liveLagAbs != C.TIME_UNSET && maskingAbsolutePositionMs == 0) {
            return liveLagAbs;
        }
        long ret =  maskingAbsolutePositionMs;
        return ret;
    }

    /**
     * Builds the inner player; the assertion makes a second build without a release fail fast.
     * Buffer limits are 15000 min and 50000 max, with start and rebuffer amounts chosen by
     * contentMediaType.
     */
    private void initPlayer() {
        Assertions.checkState(player == null);
        int mediaLiteMinBufferMs = contentMediaType == 3 ?
                MULTICAST_MIN_BUFFER_MS : DEFAULT_MIN_BUFFER_MS;
        int playbackMediaLiteMinBufferMs = contentMediaType != 3 ?
                DEFAULT_MIN_REBUFFER_MS : MULTICAST_MIN_REBUFFER_MS;
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        15000,
                        50000,
                        mediaLiteMinBufferMs,
                        playbackMediaLiteMinBufferMs)
                .build();
        // The bandwidth meter is obtained from the builder per stream and handed to the player
        // below; getStreamStatistics reads its estimate.
        bandwidthMeter = mediaSourceBuilder.getBandwidthMeter(playArgs);
        try {
            drmSessionManager = initDrmSessionManager(playArgs.mediaDrmCallback, playArgs.casOptions);
        } catch (UnsupportedDrmException e) {
            // DRM failure is reported to both listener kinds and the build stops, leaving player
            // null.
            for (Player.Listener listener : listeners)
                listener.onDrmSessionManagerError(e);
            long position = getCurrentPosition();
            DebugListener.EventTime eventTime = new DebugListener.EventTime(SystemClock.elapsedRealtime(), position, position, getBufferedPosition() - position);
            for (DebugListener l : debugListeners) {
                l.onDrmSessionManagerError(eventTime, e);
            }
            return;
        }
        // The track selector must be created before the player, which takes it from tracksAdapter.
        tracksAdapter.initTrackSelector(playArgs.bandwidthFraction);
        ExtendedRenderersFactory factory = new ExtendedRenderersFactory(context,
                playArgs.allowAudioPassThrough);
        // PREFER mode makes extension renderers, such as the FFmpeg one, be tried ahead of the
        // platform decoders.
        factory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        if (DEBUG) Log.i(TAG, "create exoplayer instance on thread: " + Thread.currentThread().getName());
        player = new SimpleExoPlayer.Builder(context, factory).setTrackSelector(tracksAdapter.getTrackSelector())
                .setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        // The single component listener is registered for player, analytics, text, metadata and
        // video events.
        player.addListener(componentListener);
        player.addAnalyticsListener(componentListener);
        player.addTextOutput(componentListener);
        player.addMetadataOutput(componentListener);
        player.addVideoListener(componentListener);
    }

    /**
     * Starts a session: the new id tags the content-type callback. A known media type builds the
     * player synchronously; otherwise type inference runs with the caller's user agent, or the
     * default when empty, and its callback passes the id back for the stale check.
     */
    private void applyPlayArgs() {
        if (playArgs == null) {
            throw new IllegalStateException("Play start args was not set");
        }
        mSessionId = getNextSessionId();
        if (playArgs.mediaType != -1) {
            onContentTypeKnown(playArgs.mediaType, mSessionId);
        } else {
            String overrideUserAgent = playArgs.userAgent;
            if (TextUtils.isEmpty(overrideUserAgent))
                overrideUserAgent = defaultUserAgent;
            CustomUtil.inferContentType(playArgs.uri,
                    playArgs.mimeType, overrideUserAgent, playArgs.customHttpHeaders, mSessionId,
                   (contentType, sessionId) -> {
                       onContentTypeKnown(contentType, sessionId);
                   });
        }
    }

    /**
     * Returns null, meaning no DRM, when options are missing, have no type or name a type other
     * than widevine or playready. Below API 18 it throws. Keys come through the caller's callback
     * when given, else an HTTP callback to server-url with an optional token header; any
     * multi-session key enables multi-session.
     */
    private DefaultDrmSessionManager initDrmSessionManager(Player.MediaDrmCallback callback, Map<String, String> casOptions)
            throws UnsupportedDrmException {
        // Cleared for each session; nothing in this method assigns it again.
        encryptionKeyDataSourceFactory = null;
        if (playArgs.casOptions == null)
            return null;
        String drmSchemeName = playArgs.casOptions.get("type");
        if (TextUtils.isEmpty(drmSchemeName))
            return null;
        UUID uuid = null;
        switch (drmSchemeName) {
            case "widevine":
                uuid = C.WIDEVINE_UUID;
                break;
            case "playready":
                uuid = C.PLAYREADY_UUID;
                break;
        }
        if (uuid == null) {
            return null;
        }
        if (Util.SDK_INT < 18) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }

        MediaDrmCallback mediaDrmCallback;
        if (callback != null) {
            mediaDrmCallback = new MediaDrmCallbackProxy(callback);
        } else {
            HttpMediaDrmCallback httpMediaDrmCallback = new HttpMediaDrmCallback(casOptions.get("server-url"),
                    mediaSourceBuilder.buildHttpDataSourceFactory(playArgs, null));
            if (casOptions.containsKey("token")) {
                httpMediaDrmCallback.setKeyRequestProperty("X-UDRM-Token",  casOptions.get("token"));
            }
            mediaDrmCallback = httpMediaDrmCallback;
        }

        boolean multiSession = playArgs.casOptions.containsKey("multi-session");
        // Releases any MediaDrm from a previous session before creating a new one, so at most one
        // instance is held.
        releaseMediaDrm();
        mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        return new DefaultDrmSessionManager(uuid, mediaDrm, mediaDrmCallback, null,
                multiSession);
    }

    private void releaseMediaDrm() {
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
    }

    /**
     * Nulling after release lets initPlayer's state check pass for the next session.
     */
    private void releaseInternalPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Installs the empty ad state; a provider that reports no ads keeps the regions empty.
     */
    private void resetAds() {
        adRegions = NO_AD_REGIONS;
        adRegionsAbsolute = NO_AD_REGIONS;
        adsProvider = AdsProvider.NONE;
        adSetupElapsedTimeMs = C.TIME_UNSET;
    }

    /**
     * Collects track info for renderer types 0 to 3 in one snapshot for listeners.
     */
    private Player.TrackInfo[][] getTrackInfos() {
        // one entry per renderer type
        Player.TrackInfo[][] results = new Player.TrackInfo[4][];
        for (int rendererType = 0; rendererType < results.length; ++rendererType) {
            results[rendererType] = new Player.TrackInfo[getTrackCount(rendererType)];
            for (int i = 0; i < results[rendererType].length; ++i) {
                results[rendererType][i] = getTrackInfo(rendererType, i);
            }
        }
        return results;
    }

    private int[] getSelectedTracks(boolean override) {
        int[] selectedTracks = new int[4];
        for (int rendererType = 0; rendererType < selectedTracks.length; ++rendererType) {
            selectedTracks[rendererType] = getSelectedTrack(rendererType, override);
        }
        return selectedTracks;
    }

    private int[] getPlayingTracks() {
        int[] playingTracks = new int[4];
        for (int rendererType = 0; rendererType < playingTracks.length; ++rendererType) {
            playingTracks[rendererType] = getPlayingTrack(rendererType);
        }
        return playingTracks;
    }

    /**
     * Computes live lag once per session on a live timeline. The second-to-last window (or window
     * 0) is examined, via the populated timeline for pause-live sources. A fake enclosed timeline
     * defers the work to a later timeline change, since liveLag stays unset.
     */
    private void maybeSetupLiveLag() {
        if (timeline != null && timeline.getWindowCount() > 0
                && liveLag == C.TIME_UNSET && PlayerUtil.isLive(timeline, window)) {
            int lookupWindowIndex = Math.max(0, timeline.getWindowCount() - 2);
            Timeline enclosedTimeline = mediaSourceBuilder.getEnclosedTimeline(mediaSource instanceof PauseLiveMediaSourceBase ?
                    ((PauseLiveMediaSourceBase) mediaSource).getPopulatedTimeline() : timeline, lookupWindowIndex);
            if (mediaSourceBuilder.isFakeTimeline(enclosedTimeline)) {
                return;
            }
            if (timeline.getWindowCount() > 1 ) {
                // With several windows the lag is computed only while the player is in the
                // examined window and an enclosed timeline exists.
                if (player == null || player.getCurrentWindowIndex() != lookupWindowIndex || enclosedTimeline == null) {
                    return;
                }
                timeline.getWindow(lookupWindowIndex, window);
                // How far the clock is past the window end. Example: clock 1,000,000, window start
                // 900,000 and duration 60,000 give 40,000.
                long behindLiveWindow =
                        offsetClock.getCurrentTimeMs() - (window.windowStartTimeMs + window.getDurationMs());
                if (window.isDynamic) {
                    if (dynamicWindowMeanLive || behindLiveWindow < DEFAULT_LIVE_LAG_VALUE_MS) {
                        enclosedTimeline.getWindow(0, window);
                        // Continuing the example, an enclosed window of duration 60,000 and
                        // default position 50,000 gives -40,000 - 10,000 = -50,000.
                        liveLag = -behindLiveWindow - (window.getDurationMs() - window.getDefaultPositionMs());
                    }
                }
            } else if (offsetClock.getCurrentTimeMs() - (window.windowStartTimeMs + window.getDurationMs()) > 2500L) {
                // Single window, once more than 2500 ms has passed since its end: lag is start
                // plus default position minus now, e.g. 900,000 + 50,000 - 1,000,000 = -50,000.
                liveLag = window.windowStartTimeMs + window.getDefaultPositionMs() - offsetClock.getCurrentTimeMs();
            }
        }
    }

    /**
     * Rebuilds both region arrays from the ads provider after it reports a change; listeners are
     * notified only when the absolute regions differ from before.
     */
    private void rebuildAdRegions(int trackingInfo) {
        Player.AdRegion[] oldAdRegionsAbsolute = adRegionsAbsolute;
        if (timeline == null || adsProvider.getAdCount() == 0) {
            adRegionsAbsolute = adRegions = NO_AD_REGIONS;
            adSetupElapsedTimeMs = C.TIME_UNSET;
        }
        else {
            int count = adsProvider.getAdCount();
            List<Player.AdRegion> newAdRegions = new ArrayList<>(count);
            List<Player.AdRegion> newAdRegionsAbsolute = new ArrayList<>(count);
            // Only live timelines record the setup time that getAdRegions uses to shift regions.
            adSetupElapsedTimeMs = PlayerUtil.isLive(timeline, window)? SystemClock.elapsedRealtime() : C.TIME_UNSET;
            long prevStartTimeMs = Long.MIN_VALUE;
            long prevEndTimeMs = Long.MIN_VALUE;
            for (int i = 0; i < count; ++i) {
                AdsProvider.AdItem adItem = adsProvider.getAd(i);
                long startTimeMs = positionAdapter.reportPosition(timeline, adItem.windowIndex,
                        adItem.presentationTimeMs);
                long startTimeMsAbs = positionAdapter.reportPositionAbsolute(timeline, adItem.windowIndex,
                        adItem.presentationTimeMs);
                long durationMs = adItem.durationMs;
                // A region starting at the same relative time as the previous one is dropped
                // entirely.
                if (prevStartTimeMs != startTimeMs) {
                    // an ad overlapping the previous one is cut to start where the previous one ends
                    if (startTimeMs < prevEndTimeMs) {
                        long shift = prevEndTimeMs - startTimeMs;
                        if (durationMs != C.TIME_UNSET) {
                            durationMs -= shift;
                            if (durationMs < 0) {
                                continue;
                            }
                        }
                        startTimeMsAbs += shift;
                        startTimeMs = prevEndTimeMs;
                    }
                    newAdRegions.add(new Player.AdRegion(startTimeMs, durationMs));
                    newAdRegionsAbsolute.add(new Player.AdRegion(startTimeMsAbs, durationMs));
                    prevStartTimeMs = startTimeMs;
                    prevEndTimeMs = startTimeMs + (durationMs != C.TIME_UNSET ? durationMs : 0);
                }
            }
            int oldRegionsSize = adRegions.length;
            int newRegionsSize = newAdRegions.size();
            // When the size is unchanged, toArray fills the existing array, so holders of the
            // earlier relative array see the new values.
            adRegions = newAdRegions.toArray(oldRegionsSize == newRegionsSize ? adRegions : new Player.AdRegion[newRegionsSize]);
            // a fresh array keeps the previous absolute regions intact for the comparison below
            adRegionsAbsolute = newAdRegionsAbsolute.toArray(new Player.AdRegion[newRegionsSize]);
        }
        // Only absolute changes trigger notification, and the old array is compared by content.
        if (!Arrays.equals(oldAdRegionsAbsolute, adRegionsAbsolute)) {
            long position = getCurrentPosition();
            // Buffered duration falls back to 0 when this runs without a player.
            DebugListener.EventTime eventTime = new DebugListener.EventTime(SystemClock.elapsedRealtime(), position, position, player != null ? player.getTotalBufferedDuration() : 0);
            for (DebugListener l : debugListeners) {
                l.onAdRegionsChanged(eventTime, adRegions, adRegionsAbsolute);
            }
            for (Player.Listener listener : listeners) {
                listener.onAdRegionsChanged();
            }
        }
    }

    private int[] getRendererTypes() {
        int[] result = new int[player.getRendererCount()];
        for (int i = 0; i < result.length; ++i)
            result[i] = player.getRendererType(i);
        return result;
    }

    /**
     * A source error that the load-error policy classifies as behind-live-window is replaced by a
     * fresh BehindLiveWindowException wrapper, so listeners can test for that one type; all other
     * errors pass through.
     */
    private ExoPlaybackException maybeOverrideError(ExoPlaybackException error) {
        if (error != null && error.type == ExoPlaybackException.TYPE_SOURCE
        && loadErrorHandlingPolicy != null) {
            if (loadErrorHandlingPolicy.isBehindLiveWindowError(error.getSourceException())) {
                error = ExoPlaybackException.createForSource(new BehindLiveWindowException());
            }
        }
        return error;
    }

    /**
     * Wraps from Integer.MAX_VALUE to 0 instead of overflowing to a negative id.
     */
    private int getNextSessionId() {
        return mSessionId == Integer.MAX_VALUE ? 0 : mSessionId + 1;
    }

    /**
     * One object serving every callback interface of the inner player and its bandwidth meter. It
     * keeps its own scratch window, separate from the outer one.
     */
    private final class ComponentListener implements com.google.android.exoplayer2.Player.EventListener,
            VideoListener, TextOutput, MetadataOutput, AnalyticsListener, BandwidthMeter.EventListener {

        private Timeline.Window window;

        public ComponentListener() {
            window = new Timeline.Window();
        }

        // TextOutput implementation

        @Override
        public void onCues(List<Cue> cues) {
            for (Player.TextOutput textOutput : textOutputs) {
                textOutput.onCues(cues);
            }
        }

        // MetadataOutput
        @Override
        public void onMetadata(Metadata metadata) {
            for (Player.MetadataOutput metadataOutput : metadataOutputs) {
                metadataOutput.onMetadata(metadata);
            }
        }

        // VideoListener implementation
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            for (Player.Listener listener : listeners) {
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            // A rendered frame acknowledges one pending operation; the counter never drops below
            // zero here.
            if (pendingOperationAcks > 0) {
                --pendingOperationAcks;
            }
            for (Player.Listener listener : listeners) {
                listener.onRenderedFirstFrame();
            }
        }

        // Player.EventListener implementation
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest,
                                      int reason) {
            // The timeline is stored before live lag is computed and the ads provider is updated,
            // since both read the stored field.
            PlayerImpl.this.timeline = timeline;
            maybeSetupLiveLag();
            // Load errors are ignored while the timeline is live.
            loadErrorHandlingPolicy.setIgnoreErrors(PlayerUtil.isLive(timeline, window));
            for (Player.Listener listener : listeners) {
                listener.onTimelineChanged(reason);
            }
            // Pause-live sources supply their populated manifest instead of the one in the event,
            // so ads come from the full manifest.
            adsProvider.applyChangedTimeline(timeline, mediaSource instanceof PauseLiveMediaSourceBase ?
                    ((PauseLiveMediaSourceBase) mediaSource).getPopulatedManifest() : manifest);
            if (DEBUG) {
                Timeline.Period p = new Timeline.Period();
                Log.v(TAG, "timeline { periods {");
                for (int i = 0; i < timeline.getPeriodCount(); ++i) {
                    timeline.getPeriod(i, p, true);
                    Log.v(TAG, "\t[" + p.uid + "] id: " + p.id
                            + ", pos: " + p.getPositionInWindowMs()
                            + ", dur: " + p.getDurationMs());
                }
                Log.v(TAG, "}");
                Log.v(TAG, "windows {");
                for (int i = 0; i < timeline.getWindowCount(); ++i) {
                    timeline.getWindow(i, window);
                    Log.v(TAG, "\t[" + i + "]"
                            + " pos: " + window.windowStartTimeMs
                            + ", dur: " + window.getDurationMs()
                            + ", def: " + window.getDefaultPositionMs()
                            + ", dyn: " + window.isDynamic);
                }
                Log.v(TAG, "} }");
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (DEBUG) Log.i(TAG, "onTracksChanged (player)");
            // Listeners get the track snapshot before pending selections are applied, so they see
            // the tracks the player just reported.
            Player.TrackInfo[][] trackInfos = getTrackInfos();
            int[] selectedTracks = getSelectedTracks(false);
            for (Player.Listener listener : listeners) {
                listener.onTracksChanged(trackInfos, selectedTracks);
            }
            tracksAdapter.applyPendingTrackSelections(DEBUG);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            for (Player.Listener listener : listeners) {
                listener.onLoadingChanged(isLoading);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // An idle player has no pending operations to confirm. A ready state with no known
            // video format clears them too, since no video first frame may arrive to decrement the
            // count.
            if (playbackState == STATE_IDLE) {
                pendingOperationAcks = 0;
            }
            else if (playbackState == STATE_READY && videoFormat == null) {
                pendingOperationAcks = 0;
            }
            maybeReportPlayerState(playWhenReady, playbackState);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Do nothing.
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            // Do nothing.
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            error = maybeOverrideError(error);
            for (Player.Listener listener : listeners) {
                listener.onPlayerError(error);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            for (Player.Listener listener : listeners) {
                listener.onPositionDiscontinuity(reason);
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        @Override
        public void onSeekProcessed() {
            // A seek confirmation lowers the count only while more than one is pending; the last
            // one is left for the first frame or a state change.
            if (pendingOperationAcks > 1) {
                --pendingOperationAcks;
            }
            for (Player.Listener listener : listeners) {
                listener.onSeekProcessed();
            }
        }

        // AnalyticsListener implementation

        @Override
        public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady,
                                         int playbackState) {
            // Analytics callbacks exist only to forward to debug listeners, so each returns at
            // once when there are none.
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onPlayerStateChanged(debugEventTime, playWhenReady, playbackState);
            }
        }

        @Override
        public void onTimelineChanged(EventTime eventTime,
                                      int reason) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onTimelineChanged(debugEventTime, reason);
            }
        }

        @Override
        public void onPositionDiscontinuity(EventTime eventTime,
                                            int reason) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onPositionDiscontinuity(debugEventTime, reason);
            }
        }

        @Override
        public void onSeekStarted(EventTime eventTime) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onSeekStarted(debugEventTime);
            }
        }

        @Override
        public void onSeekProcessed(EventTime eventTime) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onSeekProcessed(debugEventTime);
            }
        }

        @Override
        public void onRepeatModeChanged(EventTime eventTime,
                                        int repeatMode) {
            // Do nothing.
        }

        @Override
        public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
            // Do nothing.
        }

        @Override
        public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onLoadingChanged(debugEventTime, isLoading);
            }
        }

        @Override
        public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
            if (debugListeners.isEmpty()) {
                return;
            }
            // The same error override as the main listener path keeps debug and normal listeners
            // seeing the same error type.
            error = maybeOverrideError(error);
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onPlayerError(debugEventTime, error);
            }
        }

        @Override
        public void onTracksChanged(EventTime eventTime,
                                    TrackGroupArray ignored,
                                    TrackSelectionArray trackSelections) {
            if (DEBUG) Log.i(TAG, "onTracksChanged (analytics)");
            // Rebuilt before the debug check, so tracksAdapter follows every track change even
            // with no debug listeners; the main onTracksChanged reads this adapter.
            tracksAdapter.buildTracks(player.getCurrentTrackSelections());
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            Player.TrackInfo[][] trackInfos = getTrackInfos();
            int[] selectedTracks = getSelectedTracks(false);
            // Debug listeners receive both the plain and override selections plus the tracks
            // actually playing.
            int[] overrideTracks = getSelectedTracks(true);
            int[] playingTracks = getPlayingTracks();
            for (DebugListener l : debugListeners) {
                l.onTracksChanged(debugEventTime, trackInfos, selectedTracks, overrideTracks, playingTracks);
            }
        }

        @Override
        public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo,
                                  MediaLoadData mediaLoadData) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onLoadStarted(debugEventTime, loadEventInfo, mediaLoadData);
            }
        }

        @Override
        public void onLoadCompleted(EventTime eventTime,
                                    LoadEventInfo loadEventInfo,
                                    MediaLoadData mediaLoadData) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onLoadCompleted(debugEventTime, loadEventInfo, mediaLoadData);
            }
        }

        @Override
        public void onLoadCanceled(EventTime eventTime,
                                   LoadEventInfo loadEventInfo,
                                   MediaLoadData mediaLoadData) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onLoadCanceled(debugEventTime, loadEventInfo, mediaLoadData);
            }
        }

        @Override
        public void onLoadError(EventTime eventTime,
                                LoadEventInfo loadEventInfo,
                                MediaLoadData mediaLoadData,
                                IOException error,
                                boolean canceled) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onLoadError(debugEventTime, loadEventInfo, mediaLoadData, error, canceled);
            }
        }

        @Override
        public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
            // Only video and default track formats feed the downloading bitrate; audio and text
            // loads are ignored.
            switch(mediaLoadData.trackType) {
                case C.TRACK_TYPE_DEFAULT:
                case C.TRACK_TYPE_VIDEO:
                    dowloadingFormat = mediaLoadData.trackFormat;
                    break;
            }
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onDownstreamFormatChanged(debugEventTime, mediaLoadData);
            }
        }

        @Override
        public void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onUpstreamDiscarded(debugEventTime, mediaLoadData);
            }
        }

        /**
         * Plain public methods with no override marker; they forward to debug listeners when
         * something calls them.
         */
        public void onMediaPeriodCreated(EventTime eventTime) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onMediaPeriodCreated(debugEventTime);
            }
        }

        public void onMediaPeriodReleased(EventTime eventTime) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onMediaPeriodReleased(debugEventTime);
            }
        }

        public void onReadingStarted(EventTime eventTime) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onReadingStarted(debugEventTime);
            }
        }

        @Override
        public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onBandwidthEstimate(debugEventTime, totalLoadTimeMs, totalBytesLoaded, bitrateEstimate);
            }
        }

        @Override
        public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onViewportSizeChange(debugEventTime, width, height);
            }
        }

        @Override
        public void onMetadata(EventTime eventTime, Metadata metadata) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onMetadata(debugEventTime, metadata);
            }
        }

        @Override
        public void onPlaybackParametersChanged(EventTime eventTime,
                                                PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        @Override
        public void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters counters) {
            // Counters are stored per track type so later calls can match them by identity when
            // the decoder is disabled.
            switch(trackType) {
                case C.TRACK_TYPE_AUDIO:
                    audioDecoderCounters = counters;
                    break;
                case C.TRACK_TYPE_VIDEO:
                    videoDecoderCounters = counters;
                    break;
            }
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onDecoderEnabled(debugEventTime, trackType, counters);
            }
        }

        @Override
        public void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onDecoderInitialized(debugEventTime, trackType, decoderName, initializationDurationMs);
            }
        }

        @Override
        public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
            switch(trackType) {
                case C.TRACK_TYPE_AUDIO:
                    audioFormat = format;
                    break;
                case C.TRACK_TYPE_VIDEO:
                    videoFormat = format;
                    break;
            }
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onDecoderInputFormatChanged(debugEventTime, trackType, format);
            }
        }

        @Override
        public void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters counters) {
            // Cleared only when the disabled decoder's counters are the ones stored, so a later
            // decoder's counters and format are not wiped by an earlier one's disable.
            switch(trackType) {
                case C.TRACK_TYPE_AUDIO:
                    if (audioDecoderCounters == counters) {
                        audioDecoderCounters = null;
                        audioFormat = null;
                    }
                    break;
                case C.TRACK_TYPE_VIDEO:
                    if (videoDecoderCounters == counters) {
                        videoDecoderCounters = null;
                        videoFormat = null;
                    }
                    break;
            }
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onDecoderDisabled(debugEventTime, trackType, counters);
            }
        }

        @Override
        public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onAudioSessionId(debugEventTime, audioSessionId);
            }
        }

        @Override
        public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onAudioUnderrun(debugEventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
            }
        }

        @Override
        public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onDroppedVideoFrames(debugEventTime, droppedFrames, elapsedMs);
            }
        }

        @Override
        public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onVideoSizeChanged(debugEventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                // The render output is cast to Surface before being passed on.
                l.onRenderedFirstFrame(debugEventTime, (Surface) output);
            }
        }

        @Override
        public void onDrmKeysLoaded(EventTime eventTime) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onDrmKeysLoaded(debugEventTime);
            }
        }

        @Override
        public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onDrmSessionManagerError(debugEventTime, error);
            }
        }

        @Override
        public void onDrmKeysRestored(EventTime eventTime) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onDrmKeysRestored(debugEventTime);
            }
        }

        @Override
        public void onDrmKeysRemoved(EventTime eventTime) {
            if (debugListeners.isEmpty()) {
                return;
            }
            DebugListener.EventTime debugEventTime = convertEventTime(eventTime);
            for (DebugListener l : debugListeners) {
                l.onDrmKeysRemoved(debugEventTime);
            }
        }

        // BandwidthMeter.EventListener implementation

        @Override
        public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
            if (debugListeners.isEmpty()) {
                return;
            }
            // Bandwidth samples carry no event time, so one is built from the current masked or
            // unmasked positions.
            long position = getCurrentPosition();
            DebugListener.EventTime eventTime = new DebugListener.EventTime(SystemClock.elapsedRealtime(), position, position, getBufferedPosition() - position);
            for (DebugListener l : debugListeners) {
                l.onBandwidthEstimate(eventTime, elapsedMs, bytes, bitrate);
            }
        }

        /**
         * Maps library event positions into the relative scale. The event position uses the
         * event's window; the second value uses the player's current window when that index fits
         * the event's timeline, else the event's window. Without a timeline both positions pass
         * through unchanged.
         */
        private DebugListener.EventTime convertEventTime(EventTime eventTime) {
            long position;
            long bufferedPosition;
            if (eventTime.timeline != null) {
                int compatWindowIndex =
                        player != null && player.getCurrentWindowIndex() < eventTime.timeline.getWindowCount() ?
                                player.getCurrentWindowIndex() : eventTime.windowIndex;
                position = positionAdapter.reportPosition(eventTime.timeline, eventTime.windowIndex,
                        eventTime.eventPlaybackPositionMs);
                bufferedPosition = positionAdapter.reportPosition(eventTime.timeline,
                        compatWindowIndex, eventTime.currentPlaybackPositionMs);

            } else {
                position = eventTime.eventPlaybackPositionMs;
                bufferedPosition = eventTime.currentPlaybackPositionMs;
            }
            return new DebugListener.EventTime(eventTime.realtimeMs, position, bufferedPosition,
                    eventTime.totalBufferedDurationMs);
        }
    }
}
