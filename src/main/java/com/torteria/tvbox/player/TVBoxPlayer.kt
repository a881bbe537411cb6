/*
 * Wraps one ExoPlayer at a time for HTTP streams and for multicast UDP transport streams.
 * startPlayback builds a fresh player with its own track selector, bandwidth meter, load control,
 * DRM and optional CAS setup, and releasePlayer tears it all down again. Player and analytics
 * callbacks update a stats overlay, decide whether a lower-quality variant exists, and turn
 * playback exceptions into PlayerError values for the registered EventListeners. Most errors
 * trigger up to three restarts, and each restart releases the player and calls startPlayback again
 * with the saved stream parameters. For multicast, prepare() waits for a CAS key fetched over
 * Retrofit, which is then renewed on the main handler. Every HTTP request carries a bearer token
 * from an interceptor that the 401 authenticator refills.
 */
package com.torteria.tvbox.player

import android.content.Context
import android.graphics.Color
import android.media.MediaCodec
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.TextView
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.UdpDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import androidx.media3.exoplayer.hls.HlsManifest
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import androidx.media3.exoplayer.upstream.experimental.CombinedParallelSampleBandwidthEstimator
import androidx.media3.exoplayer.upstream.experimental.ExperimentalBandwidthMeter
import androidx.media3.exoplayer.util.SntpClient
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import com.google.common.collect.ImmutableList
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.torteria.tvbox.core.CoreApplication
import com.torteria.tvbox.core.mw.MwUtils
import com.torteria.tvbox.player.cas.StreamVxCasAPI
import com.torteria.tvbox.player.cas.StreamVxTsOnlyExtractorsFactory
import com.torteria.tvbox.player.origin.StreamVx
import mv.medianet.app.android.R
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.Collections
import java.util.Locale

/**
 * Registers itself as listener on each ExoPlayer it builds and as layout listener on the attached
 * PlayerView, so its callbacks drive retries, stats and the video size limit.
 */
class TVBoxPlayer(
    val context: Context,
    val isTv: Boolean,
    streamVx: StreamVx,
    val httpClientBuilderProvider: CoreApplication.PlayerHttpClientBuilderProvider,
    val settingsProvider: CoreApplication.PlayerSettingsProvider,
    val authProvider: CoreApplication.PlayerAuthProvider?
) : Player.Listener, View.OnLayoutChangeListener {
    /**
     * Every entry in listeners receives each event in list order. When onError is called with
     * terminal set, no restart follows, and onPlaybackEnded is sent right after it.
     */
    interface EventListener {
        fun onReady()
        fun onUnsupportedTracks()
        fun onLowerQualityAvailable(available: Boolean)
        fun onTracksChanged(tracks: Tracks)
        fun onVideoFormatChanged(inputFormat: Format)
        fun onPlaybackEnded()
        fun onError(terminal: Boolean, drmError: Boolean, multicastError: Boolean, error: PlayerError)
    }
    /**
     * The code gives each error a stable integer for callers. UNSPECIFIED is the result when
     * nothing more specific is classified, and NONE is not produced anywhere in this class.
     */
    enum class PlayerError(@JvmField val code: Int) {
        UNSPECIFIED(0),
        BLOCKED(1),
        NO_LICENSE(2),
        NO_LICENSE_RENEWAL(3),
        CANNOT_START(4),
        NO_LICENSE_SERVER_ERROR(5),
        BAD_SERVER_RESPONSE(6),
        UDP_FAILED(7),
        SOURCE_FAILURE(8),
        BEHIND_LIVE_WIN(9),
        NONE(Int.MAX_VALUE)
    }

    /**
     * Running totals that sit beside the per-start counters such as discontinuityCount. Those
     * counters are zeroed in startPlayback, but this object is created once and never reset here,
     * so its totals span restarts.
     */
    class AnalyticsCounters {
        /**
         * -1 means no estimate yet; formatBitrate prints "???" for any negative value.
         */
        var lastBandwidth = -1L
        var discontinuities = 0
        var loadErrors = 0
        var underruns = 0
        var stalls = 0
        var drmErrors = 0
    }

    companion object {
        /**
         * Shared by all instances, so each new TVBoxPlayer replaces the value set by the previous
         * one.
         */
        lateinit var streamVx: StreamVx

        /**
         * The comparisons are strict, so 1500000 gives "1.43Mbps", 2048 gives "2.00Kbps" and
         * exactly 1024 gives "1024bps". Format.NO_VALUE (-1) gives "???".
         */
        @JvmStatic fun formatBitrate(bps: Long): String {
            return when {
                bps < 0L -> "???"
                bps > 1024 * 1024L -> String.format(Locale.getDefault(), "%1.2fMbps", bps / 1048576.0)
                bps > 1024L -> String.format(Locale.getDefault(), "%1.2fKbps", bps / 1024.0)
                else -> String.format(Locale.getDefault(), "%dbps", bps)
            }
        }

        /**
         * 403 and 401 map to the two errors that onPlayerError treats as terminal without any retry. Every
         * other status is retryable.
         */
        @JvmStatic fun errorForResponseCode(responseCode: Int): PlayerError {
            return when (responseCode) {
                403 -> {
                    Log.w("TVBoxPlayer", "(Geo)blocked?")
                    PlayerError.BLOCKED
                }
                401 -> {
                    Log.w("TVBoxPlayer", "No license?")
                    PlayerError.NO_LICENSE
                }
                else -> {
                    Log.w("TVBoxPlayer", "Bad resp code? ($responseCode)")
                    PlayerError.BAD_SERVER_RESPONSE
                }
            }
        }
    }

    /**
     * It is added to httpClient, so every player and CAS request gets its Authorization header.
     * PlayerAuthenticator and clearAuthToken write its token.
     */
    val authInterceptor = PlayerAuthInterceptor()
    /**
     * Holds the resize mode the first attached PlayerView had, restored whenever stretch is off.
     */
    var savedResizeMode = 0
    /**
     * Built on the first startPlayback and reused across restarts; releasePlayer only evicts its
     * pooled connections.
     */
    var httpClient: OkHttpClient? = null
    var casService: StreamVxCasAPI.CasService? = null
    /**
     * Kept with streamUrl, drmLicenseUri, casUri and the language preferences so restartPlayback
     * can call startPlayback with the same arguments.
     */
    var streamToken: String? = null
    var drmLicenseUri: Uri? = null
    var casUri: Uri? = null
    @JvmField var playerView: PlayerView? = null
    @JvmField var statsOverlay: View? = null
    @JvmField var statsVisible = false
    @JvmField var exoPlayer: ExoPlayer? = null
    /**
     * Mirrors the last state seen in onPlaybackStateChanged and is set back to IDLE on release;
     * attachPlayerView reads it to decide whether to attach the player at once.
     */
    var playbackState: Int = Player.STATE_IDLE
    /**
     * Last bandwidth estimate from the analytics callback, used as the initial estimate of the
     * next player built by startPlayback.
     */
    var bandwidthEstimate: Long = 0L
    @JvmField var needsBandwidthInit = true
    @JvmField var trackSelector: DefaultTrackSelector? = null
    var preferredAudioLanguages: Array<String>? = null
    var preferredTextLanguage: String? = null
    /**
     * Long.MAX_VALUE means no resume position. For VOD it is a position in milliseconds. For live
     * it holds the value from streamVx.toLiveOffset, which becomes the target live offset.
     */
    var resumePosition = Long.MAX_VALUE
    /**
     * Once true, the near-end clamp in onPlaybackStateChanged no longer runs for this start.
     */
    var initialSeekDone = false
    /**
     * Wall-clock milliseconds computed as start time minus the requested live offset.
     * Long.MAX_VALUE means it is unknown, and then no target offset is set.
     */
    var liveStartWallClock = Long.MAX_VALUE
    /**
     * Reset to Long.MAX_VALUE on release; getCurrentPosition falls back to it only when it is
     * positive and the live offset is unknown.
     */
    @JvmField var lastKnownLiveTime = Long.MAX_VALUE
    var isLive = false
    var isMulticast = false
    var casContentId: String? = null
    /**
     * At most one CAS request is outstanding; any earlier call is canceled before a new one is
     * enqueued.
     */
    var casKeyCall: Call<StreamVxCasAPI.CasData?>? = null
    /**
     * False until the first CAS response arrives; until then the multicast player is built but not
     * prepared.
     */
    var casKeyReady = false
    /**
     * The key id from the first CAS response; a later response with a different id forces a
     * restart.
     */
    var activeCasKeyId: String? = null
    // periodically renews the CAS key
    val casRenewTask = Runnable { requestCasKey() }

    /**
     * Non-null only for multicast starts. It receives the parsed CAS key and also serves as the
     * lock for that write.
     */
    var tsExtractorsFactory: StreamVxTsOnlyExtractorsFactory? = null
    /**
     * Applied as volume 0 or 1 when a player is built in startPlayback.
     */
    @JvmField var muted = false
    /**
     * Read by applyTrackSelection to switch the renderers off or on.
     */
    @JvmField var disableRenderers = false
    /**
     * Used to detect real track changes and read by the lower-quality check in the analytics
     * listener.
     */
    var currentTracks: Tracks? = null
    /**
     * windowStartTime and targetDuration hold microseconds and are filled in by onTimelineChanged
     * from the HLS or DASH manifest.
     */
    var windowStartTime = 0L
    var targetDuration = 0L
    /**
     * Together with lastErrorTime, this limits onPlayerError to three restarts; the count is
     * cleared after ten quiet minutes.
     */
    var retryCount = 0
    var lastErrorTime = 0L
    /**
     * EventListener instances notified by the notify helpers and the player callbacks.
     */
    @JvmField val listeners = ArrayList<EventListener>()
    /**
     * Main-looper handler that runs casRenewTask.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * These per-start counters are zeroed in startPlayback and shown by updateErrorStats.
     */
    var discontinuityCount = 0
    var stallCount = 0
    var audioUnderrunCount = 0
    var mediaLoadErrorCount = 0
    var drmErrorCount = 0
    var drmSessionCount = 0
    /**
     * Stats overlay strings, cached so updateStatsText can refill a newly attached overlay.
     */
    var videoSizeText: String = ""
    var audioCodecText: String = ""
    var videoCodecText: String = ""
    val counters = AnalyticsCounters()
    /**
     * When set, a re-attached PlayerView uses RESIZE_MODE_ZOOM instead of savedResizeMode.
     */
    var stretchEnabled = false
    var resizeModeSaved = false
    /**
     * Added to every player built in startPlayback. It feeds the stats overlay, the counters, the
     * lower-quality hint and DRM license failures.
     */
    val analyticsListener: AnalyticsListener = object : AnalyticsListener {
        // Only internal discontinuities are counted; seeks and other reasons are ignored.
        override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            when (reason) {
                Player.DISCONTINUITY_REASON_INTERNAL -> {
                    Log.d("TVBoxPlayer", "position discontinuity, reason: $reason")
                    discontinuityCount++
                    counters.discontinuities++
                    updateErrorStats()
                }
            }
        }

        // Counted whether or not the load was canceled.
        override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
            Log.d("TVBoxPlayer", "load error, error: $error")
            mediaLoadErrorCount++
            counters.loadErrors++
            updateErrorStats()
        }

        // Each callback counts as one stall, no matter how many frames it reports dropped.
        override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
            stallCount++
            counters.stalls++
            updateErrorStats()
        }

        // A format without a bitrate shows "???" because Format.NO_VALUE is negative.
        override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
            audioCodecText = context.getString(R.string.stats_audio_codec,
                if (format.sampleMimeType != null) format.sampleMimeType else "", formatBitrate(format.bitrate.toLong()))
            updateStatsText()
        }

        override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
            val width = format.width
            val height = format.height
            val frameRate = format.frameRate
            Log.d("TVBoxPlayer", "Video format changed to ${width}x$height@${frameRate}fps")
            videoSizeText = context.getString(R.string.stats_video_size, width, height, frameRate)
            videoCodecText = context.getString(R.string.stats_video_codec,
                if (format.sampleMimeType != null) format.sampleMimeType else "", formatBitrate(format.bitrate.toLong()))
            updateStatsText()
            // Listeners receive the format before the lower-quality hint is recomputed.
            listeners.forEach { it.onVideoFormatChanged(format) }

            // silly but workable
            var lowerAvailable = false
            // Only the first video group is examined, and every path ends in a break.
            // lowerAvailable is true only when the current format is the lowest-bitrate variant,
            // that variant is at most 640 wide or at most 360 high, and the next variant fits
            // within the maximum video size.
            val tracks = currentTracks
            if (tracks != null) {
                for (trackGroup in tracks.groups) {
                    if (trackGroup.type != C.TRACK_TYPE_VIDEO) continue
                    if (!trackGroup.isAdaptiveSupported) break
                    val params = trackSelector?.parameters
                    // An entry for this group in the overrides means the selection was forced, so
                    // no hint is given.
                    if (params != null && params.overrides[trackGroup.mediaTrackGroup] != null) break
                    val variantFormats = arrayListOf<Format>()
                    for (index in 0 until trackGroup.length) {
                        trackGroup.mediaTrackGroup.getFormat(index).takeIf { it.bitrate != Format.NO_VALUE }?.let {
                            variantFormats.add(it)
                        }
                    }
                    // Formats whose bitrate is NO_VALUE are dropped first, so this needs two
                    // variants with a known bitrate.
                    if (variantFormats.size < 2) break
                    // Sorting uses ascending bitrate, so index 0 is the cheapest variant and index
                    // 1 the next one up.
                    Collections.sort(variantFormats, FormatBitrateComparator())
                    // Only bitrate is compared, so a different variant that has the same bitrate
                    // as the lowest also counts as playing the lowest.
                    if (variantFormats[0].bitrate != format.bitrate) break
                    // A missing dimension counts as unlimited. A 768x432 lowest variant breaks
                    // because both sides exceed 640x360, while a 640x360 or an 854x360 one passes.
                    if ((variantFormats[0].width.takeIf { it != Format.NO_VALUE } ?: Int.MAX_VALUE) > 640 && (variantFormats[0].height.takeIf { it != Format.NO_VALUE } ?: Int.MAX_VALUE) > 360) break
                    // The maximum video size comes from applyResolutionLimit. With a 1280x720
                    // limit, a 960x540 second variant gives true, but 1920x1080 gives false.
                    lowerAvailable = (variantFormats[1].width.takeIf { it != Format.NO_VALUE } ?: Int.MAX_VALUE) <= (params?.maxVideoWidth ?: Int.MAX_VALUE) && (variantFormats[1].height.takeIf { it != Format.NO_VALUE } ?: Int.MAX_VALUE) <= (params?.maxVideoHeight ?: Int.MAX_VALUE)
                    break
                }
            }
            // Stored as well as sent, and releasePlayer clears it back to false.
            lowerResolutionAvailable = lowerAvailable
            listeners.forEach { it.onLowerQualityAvailable(lowerResolutionAvailable) }
        }

        // Every DRM error is counted, but only license requests that failed with an HTTP status
        // end playback here. Any such status maps to a non-UNSPECIFIED error, so the player is
        // released and listeners get a terminal DRM error.
        override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime, error: Exception) {
            Log.d("TVBoxPlayer", "DRM session error: $error")
            drmErrorCount++
            counters.drmErrors++
            updateErrorStats()
            // An exact match against counters, which are never reset, so this is reported once for
            // the lifetime of the instance.
            if (counters.drmErrors == 10) {
                Log.e("TVBoxPlayer", "Too many DRM errors!")
                FirebaseCrashlytics.getInstance().recordException(RuntimeException("Too many DRM errors!"))
            }
            var playerError: PlayerError = PlayerError.UNSPECIFIED
            if (error is MediaDrmCallbackException) {
                val ioe = error.cause
                if (ioe is HttpDataSource.InvalidResponseCodeException) {
                    playerError = errorForResponseCode(ioe.responseCode)
                }
            }
            if (playerError != PlayerError.UNSPECIFIED) {
                releasePlayer(false)
                notifyPlayerError(true, true, false, playerError)
                notifyPlaybackEnded()
            }
        }

        override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime, state: Int) {
            Log.d("TVBoxPlayer", "DRM session acquired")
            drmSessionCount++
            if (drmSessionCount == 10) {
                Log.e("TVBoxPlayer", "Too many DRM sessions!")
                FirebaseCrashlytics.getInstance().recordException(RuntimeException("Too many DRM sessions!"))
            }
        }

        override fun onAudioUnderrun(eventTime: AnalyticsListener.EventTime, bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
            Log.d("TVBoxPlayer", "audio underrun")
            audioUnderrunCount++
            counters.underruns++
            updateErrorStats()
        }

        override fun onBandwidthEstimate(eventTime: AnalyticsListener.EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
            val bw = bitrateEstimate
            // The value is kept so the next startPlayback can seed its bandwidth meter with it.
            bandwidthEstimate = bw
            counters.lastBandwidth = bandwidthEstimate
            // totalBufferedDurationMs converted to seconds for display and logging.
            val bufferedStr = eventTime.totalBufferedDurationMs / 1000.0
            val bwStr = formatBitrate(bandwidthEstimate)
            findStatsTextView(R.id.stats_bw)?.run {
                text = resources.getString(R.string.stats_bw, bwStr)
            }
            findStatsTextView(R.id.stats_buffered)?.run {
                text = resources.getString(R.string.stats_buffered, bufferedStr)
            }
            exoPlayer?.let {
                val liveOffset = it.currentLiveOffset
                val duration = it.duration
                Log.d("TVBoxPlayer", "live offset: ${if (liveOffset == C.TIME_UNSET) { "???" } else liveOffset.toString()}ms, duration: ${if (duration == C.TIME_UNSET) { "???" } else duration.toString()}ms, position: ${it.currentPosition}ms, buffered: ${bufferedStr}s, bandwidth: $bwStr")
            }
        }
    }
    /**
     * Last result of the lower-quality check.
     */
    var lowerResolutionAvailable = false

    /**
     * Stored by startPlayback and passed back to it by restartPlayback.
     */
    var streamUrl: String? = ""

    /**
     * Registers the StreamVx instance in the companion and sets the host used by media3's static
     * SntpClient, which all players share.
     */
    init {
        TVBoxPlayer.streamVx = streamVx
        val ntpHost = "ntp.example"
        if (!TextUtils.isEmpty(ntpHost)) {
            Log.i("TVBoxPlayer", "NTP host: $ntpHost")
            SntpClient.setNtpHost(ntpHost)
        }
    }

    /**
     * Returns null when no overlay is attached, which turns every stats update into a no-op.
     */
    fun findStatsTextView(id: Int): TextView? {
        return statsOverlay?.findViewById(id)
    }

    /**
     * Returns early when there is no player or the timeline is empty. HLS values are taken only
     * when the playlist has program date-times. DASH uses the first window, with a negative value
     * clamped to 0.
     */
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        val playlist = exoPlayer?.run {
            if (!currentTimeline.isEmpty) {
                currentManifest
            } else {
                null
            }
        }
        if (playlist == null) {
            return
        }
        if (playlist is HlsManifest) {
            val mediaPlaylist = playlist.mediaPlaylist
            if (mediaPlaylist != null && mediaPlaylist.hasProgramDateTime) {
                // With a program date-time, startTimeUs is an absolute time, so windowStartTime is
                // an epoch-based value in microseconds.
                windowStartTime = mediaPlaylist.startTimeUs
                targetDuration = mediaPlaylist.targetDurationUs
            }
        } else if (playlist is DashManifest) {
            if (timeline.windowCount > 0) {
                val wnd = Timeline.Window()
                timeline.getWindow(0, wnd, 0)
                val a = wnd.windowStartTimeMs
                // An unknown start time is C.TIME_UNSET, which is negative, so it is stored as 0.
                windowStartTime = Util.msToUs(if (a >= 0L) a else 0L)
            }
            if (playlist.minUpdatePeriodMs != C.TIME_UNSET) {
                // Without minUpdatePeriodMs, the previous targetDuration is left in place.
                targetDuration = Util.msToUs(playlist.minUpdatePeriodMs)
            }
        }
    }

    override fun onTracksChanged(tracks: Tracks) {
        // Support checks and track logging run only on a real change, while listeners are notified
        // on every callback.
        if (tracks != currentTracks) {
            trackSelector!!.currentMappedTrackInfo?.run {
                var unsupported = false
                var v = false
                var a = false
                // This value means renderers for the type exist but report none of its tracks as
                // supported.
                if (getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    v = true
                    Log.w("TVBoxPlayer", "Unsupported video!")
                }
                if (getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    a = true
                    Log.w("TVBoxPlayer", "Unsupported audio!")
                }
                if (a || v) {
                    unsupported = true
                }
                if (unsupported) {
                    listeners.forEach { it.onUnsupportedTracks() }
                }
            }
            currentTracks = tracks
            tracks.groups.forEachIndexed { index: Int, group: Tracks.Group ->
                val trackGroup = group.mediaTrackGroup
                Log.i("TVBoxPlayer", "Group $index:")
                for (trackIndex in 0 until trackGroup.length) {
                    Log.i("TVBoxPlayer", "    Track $trackIndex:${trackGroup.getFormat(trackIndex)}")
                }
            }
        }
        listeners.forEach { it.onTracksChanged(tracks) }
    }

    override fun onPlayerError(error: PlaybackException) {
        val errorCode = error.errorCode
        // The name is used only for the log line below. Codes at or above
        // PlaybackException.CUSTOM_ERROR_CODE_BASE (1000000) are app-defined.
        val errorCodeName = when (errorCode) {
            -100 -> "ERROR_CODE_DISCONNECTED"
            -6 -> "ERROR_CODE_NOT_SUPPORTED"
            -4 -> "ERROR_CODE_PERMISSION_DENIED"
            -3 -> "ERROR_CODE_BAD_VALUE"
            -2 -> "ERROR_CODE_INVALID_STATE"
            7000 -> "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED"
            7001 -> "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED"
            -110 -> "ERROR_CODE_CONTENT_ALREADY_PLAYING"
            -109 -> "ERROR_CODE_END_OF_PLAYLIST"
            -108 -> "ERROR_CODE_SETUP_REQUIRED"
            -107 -> "ERROR_CODE_SKIP_LIMIT_REACHED"
            -106 -> "ERROR_CODE_NOT_AVAILABLE_IN_REGION"
            -105 -> "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED"
            -104 -> "ERROR_CODE_CONCURRENT_STREAM_LIMIT"
            -103 -> "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED"
            -102 -> "ERROR_CODE_AUTHENTICATION_EXPIRED"
            1000 -> "ERROR_CODE_UNSPECIFIED"
            1001 -> "ERROR_CODE_REMOTE_ERROR"
            1002 -> "ERROR_CODE_BEHIND_LIVE_WINDOW"
            1003 -> "ERROR_CODE_TIMEOUT"
            1004 -> "ERROR_CODE_FAILED_RUNTIME_CHECK"
            2000 -> "ERROR_CODE_IO_UNSPECIFIED"
            2001 -> "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"
            2002 -> "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"
            2003 -> "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE"
            2004 -> "ERROR_CODE_IO_BAD_HTTP_STATUS"
            2005 -> "ERROR_CODE_IO_FILE_NOT_FOUND"
            2006 -> "ERROR_CODE_IO_NO_PERMISSION"
            2007 -> "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED"
            2008 -> "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE"
            3001 -> "ERROR_CODE_PARSING_CONTAINER_MALFORMED"
            3002 -> "ERROR_CODE_PARSING_MANIFEST_MALFORMED"
            3003 -> "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"
            3004 -> "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED"
            4001 -> "ERROR_CODE_DECODER_INIT_FAILED"
            4002 -> "ERROR_CODE_DECODER_QUERY_FAILED"
            4003 -> "ERROR_CODE_DECODING_FAILED"
            4004 -> "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES"
            4005 -> "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED"
            4006 -> "ERROR_CODE_DECODING_RESOURCES_RECLAIMED"
            5001 -> "ERROR_CODE_AUDIO_TRACK_INIT_FAILED"
            5002 -> "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED"
            5003 -> "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED"
            5004 -> "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED"
            6000 -> "ERROR_CODE_DRM_UNSPECIFIED"
            6001 -> "ERROR_CODE_DRM_SCHEME_UNSUPPORTED"
            6002 -> "ERROR_CODE_DRM_PROVISIONING_FAILED"
            6003 -> "ERROR_CODE_DRM_CONTENT_ERROR"
            6004 -> "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED"
            6005 -> "ERROR_CODE_DRM_DISALLOWED_OPERATION"
            6006 -> "ERROR_CODE_DRM_SYSTEM_ERROR"
            6007 -> "ERROR_CODE_DRM_DEVICE_REVOKED"
            6008 -> "ERROR_CODE_DRM_LICENSE_EXPIRED"
            else -> if (errorCode >= 1000000) "custom error code" else "invalid error code"
        }
        Log.w("TVBoxPlayer", "Player error!(${error.message} - $errorCodeName)")
        var playerError = PlayerError.UNSPECIFIED
        var drmError = false
        // This only picks the PlayerError and drmError flag. The retry decision below applies to
        // every outcome, including non-ExoPlaybackException errors, which stay UNSPECIFIED.
        if (error is ExoPlaybackException) {
            val type = error.type
            // Remote errors are only logged and stay UNSPECIFIED, so they are retried.
            if (type == ExoPlaybackException.TYPE_REMOTE) {
                Log.w("TVBoxPlayer", "Remote: $error")
            } else if (type == ExoPlaybackException.TYPE_RENDERER || type == ExoPlaybackException.TYPE_UNEXPECTED) {
                val cause: Exception
                if (type == ExoPlaybackException.TYPE_RENDERER) {
                    Assertions.checkState(type == ExoPlaybackException.TYPE_RENDERER)
                    cause = error.cause!! as Exception
                    Log.w("TVBoxPlayer", "Renderer: $cause")
                } else {
                    Assertions.checkState(type == ExoPlaybackException.TYPE_UNEXPECTED)
                    cause = error.cause!! as RuntimeException
                    Log.w("TVBoxPlayer", "Unexpected: $cause")
                }
                // A DRM session failure sets the DRM flag but keeps UNSPECIFIED, so playback is
                // retried.
                if (cause is DrmSession.DrmSessionException) {
                    drmError = true
                } else if (cause is MediaCodec.CryptoException) {
                    // Other crypto error codes also leave UNSPECIFIED, and NO_LICENSE_RENEWAL is
                    // still retried because only BLOCKED and NO_LICENSE are terminal.
                    when (cause.errorCode) {
                        MediaCodec.CryptoException.ERROR_NO_KEY -> playerError = PlayerError.NO_LICENSE
                        MediaCodec.CryptoException.ERROR_KEY_EXPIRED -> playerError = PlayerError.NO_LICENSE_RENEWAL
                    }
                    drmError = true
                }
            } else if (type == ExoPlaybackException.TYPE_SOURCE) {
                Assertions.checkState(type == ExoPlaybackException.TYPE_SOURCE)
                val sourceError = error.cause!! as IOException
                Log.w("TVBoxPlayer", "Source: $sourceError")
                if (sourceError is HttpDataSource.InvalidResponseCodeException) {
                    // A 403 or 401 here ends playback at once; any other status gives
                    // BAD_SERVER_RESPONSE and a retry.
                    playerError = errorForResponseCode(sourceError.responseCode)
                } else if (sourceError !is DrmSession.DrmSessionException) {
                    if (sourceError is UdpDataSource.UdpDataSourceException) {
                        Log.w("TVBoxPlayer", "UDP failure")
                        playerError = PlayerError.UDP_FAILED
                    } else if (errorCode == 1002) {
                        Log.w("TVBoxPlayer", "Not enough BW?")
                        playerError = PlayerError.BEHIND_LIVE_WIN
                    } else {
                        playerError = PlayerError.SOURCE_FAILURE
                    }
                } else {
                    // A license request that failed with an HTTP status is classified like a media
                    // HTTP error; other DRM session failures keep UNSPECIFIED.
                    val drmCause = sourceError.cause
                    if (drmCause is MediaDrmCallbackException) {
                        val httpCause = drmCause.cause
                        if (httpCause is HttpDataSource.InvalidResponseCodeException) {
                            playerError = errorForResponseCode(httpCause.responseCode)
                        }
                    }
                    drmError = true
                }
            }
        }
        // Errors at 0, 1 and 2 minutes cause restarts with retryCount 1, 2 and 3. A fourth error
        // at 3 minutes is terminal. The ten-minute reset is only checked inside this branch, so
        // once three retries are used, the next error is terminal whatever the gap.
        if (playerError != PlayerError.BLOCKED && playerError != PlayerError.NO_LICENSE && retryCount < 3) {
            val now = SystemClock.elapsedRealtime()
            if (lastErrorTime > 0L && now - lastErrorTime >= 600000L) {
                Log.i("TVBoxPlayer", "Retry count cleared")
                retryCount = 0
            }
            // The restart happens before the non-terminal notification, so listeners already see
            // the new player; startPlayback does not touch retryCount or lastErrorTime.
            restartPlayback()
            lastErrorTime = now
            retryCount++
            notifyPlayerError(false, drmError, isMulticast, playerError)
        } else {
            // Not released here, so the failed player stays in exoPlayer until the caller releases
            // it.
            notifyPlayerError(true, drmError, isMulticast, playerError)
            notifyPlaybackEnded()
            retryCount = 0
            lastErrorTime = 0L
        }
    }

    /**
     * Called when the playback state changes.
     *
     * @param state The new playback state.
     */
    override fun onPlaybackStateChanged(state: Int) {
        Log.i("TVBoxPlayer", "Player state: ${when (state) {
            Player.STATE_BUFFERING -> "BUFFERING"
            Player.STATE_READY -> "READY"
            Player.STATE_ENDED -> "ENDED"
            Player.STATE_IDLE -> "IDLE"
            else -> "???"
        }}")
        playbackState = state
        // Attaches the player to a view that has none, covering views attached before the player
        // was ready.
        if (state == Player.STATE_BUFFERING || state == Player.STATE_READY) {
            playerView?.run {
                if (player == null) {
                    player = exoPlayer
                }
            }
        }
        if (state == Player.STATE_READY) {
            // Example: with duration 3600000 and resume 3590000, maxPosition is 3540000, so
            // playback seeks there. A smaller resume position is left to the seek done in
            // startPlayback.
            if (resumePosition > 0L && resumePosition != Long.MAX_VALUE && !initialSeekDone) {
                // keep the resume position at least a minute before the end
                val maxPosition = getDuration() - 60000L
                if (resumePosition > maxPosition) {
                    exoPlayer!!.seekTo(maxPosition)
                }
            }
            // Set on the first READY, so the clamp runs at most once per start.
            initialSeekDone = true
        }
        if (state == Player.STATE_ENDED) {
            notifyPlaybackEnded()
        }
        if (state == Player.STATE_READY) {
            listeners.forEach { it.onReady() }
        }
    }

    fun notifyPlaybackEnded() {
        listeners.forEach { it.onPlaybackEnded() }
    }

    fun notifyPlayerError(terminal: Boolean, drmError: Boolean, multicastError: Boolean, error: PlayerError) {
        listeners.forEach { it.onError(terminal, drmError, multicastError, error) }
    }

    /**
     * Later requests go out without Authorization until PlayerAuthenticator stores a new token.
     * Its 5-second reuse window is not reset here, so within that window it hands back its cached
     * token.
     */
    fun clearAuthToken() {
        authInterceptor?.run {
            synchronized(this) {
                token = null
            }
            synchronized(authInterceptor) {}
        }
    }

    /**
     * stayingAlive is true for restarts. It keeps the screen on and keeps targetDuration.
     * Counters, listeners, httpClient and resumePosition survive either way.
     */
    fun releasePlayer(stayingAlive: Boolean) {
        lastKnownLiveTime = Long.MAX_VALUE
        // Renewal and any pending CAS call are canceled first, so no CAS callback acts on the
        // released player.
        mainHandler.removeCallbacks(casRenewTask)
        casKeyCall?.run {
            run {
                cancel()
                casKeyCall = null
            }
        }
        casKeyReady = false
        activeCasKeyId = null
        playerView?.run {
            run {
                player = null
                if (!stayingAlive) {
                    keepScreenOn = false
                }
            }
        }
        exoPlayer?.run {
            removeListener(this@TVBoxPlayer)
            release()
            exoPlayer = null
        }
        // The client itself is kept for the next start; only its idle pooled connections are
        // closed.
        httpClient?.run {
            connectionPool.evictAll()
        }
        playbackState = Player.STATE_IDLE
        lowerResolutionAvailable = false
        // With no selector, applyTrackSelection and applyResolutionLimit do nothing until the next
        // start.
        trackSelector = null
        currentTracks = null
        windowStartTime = 0L
        if (!stayingAlive) {
            targetDuration = 0L
        }
        FirebaseCrashlytics.getInstance().log("player release")
    }

    fun restartPlayback() {
        if (isLive) {
            // Carries the same content time forward: with liveStartWallClock 1000000 and now
            // 1030000, resumePosition becomes 30000. The live path needs a positive, known
            // resumePosition and a known wall clock.
            if (resumePosition > 0L && resumePosition != Long.MAX_VALUE && liveStartWallClock > 0L && liveStartWallClock < Long.MAX_VALUE) {
                resumePosition = System.currentTimeMillis() - liveStartWallClock
            }
        } else {
            val pos = exoPlayer!!.currentPosition
            if (pos != C.TIME_UNSET) {
                // Resumes 10 s past the failure point: a position of 120000 becomes 130000.
                resumePosition = pos + 10000L
            }
        }
        // The player must be released first, because startPlayback returns without doing anything
        // while exoPlayer is set.
        releasePlayer(true)
        startPlayback(streamUrl, streamToken, drmLicenseUri, casUri, preferredAudioLanguages, preferredTextLanguage, resumePosition, isLive, casContentId)
    }

    /**
     * Gives each audio, video and text renderer a disabled flag equal to disableRenderers. There
     * is one exception: in multicast, audio renderers are not disabled, though they are re-enabled
     * when the flag is cleared.
     */
    fun applyTrackSelection() {
        val localPlayer = exoPlayer ?: return
        val selector = trackSelector ?: return
        val count = localPlayer.rendererCount
        if (count < 1) {
            return
        }
        val paramsBuilder = selector.buildUponParameters()
        for (i in 0 until count) {
            when (localPlayer.getRendererType(i)) {
                C.TRACK_TYPE_AUDIO -> {
                    if (!isMulticast || !disableRenderers) {
                        paramsBuilder.setRendererDisabled(i, disableRenderers)
                    }
                }
                C.TRACK_TYPE_TEXT, C.TRACK_TYPE_VIDEO -> {
                    paramsBuilder.setRendererDisabled(i, disableRenderers)
                }
            }
        }
        selector.setParameters(paramsBuilder)
    }

    /**
     * The stats overlay is replaced and refreshed even when the same PlayerView is passed again;
     * only the view handling below is skipped in that case.
     */
    fun attachPlayerView(view: PlayerView?, statsViews: View?) {
        statsOverlay = statsViews
        statsViews?.visibility = if (statsVisible) View.VISIBLE else View.INVISIBLE
        findStatsTextView(R.id.stats_device_id)?.run {
            text = resources.getString(R.string.stats_device_id, Build.MANUFACTURER, Build.MODEL)
        }
        updateStatsText()
        // The old view is emptied, hidden and unsubscribed from layout changes before the new one
        // takes over.
        playerView?.run {
            if (this == view) {
                return
            } else {
                player = null
                visibility = View.INVISIBLE
                keepScreenOn = false
                removeOnLayoutChangeListener(this@TVBoxPlayer)
            }
        }
        playerView = view
        playerView?.run {
            addOnLayoutChangeListener(this@TVBoxPlayer)
            visibility = View.VISIBLE
            if (exoPlayer != null) {
                keepScreenOn = true
            }
            // The first view only saves its own resize mode and does not apply stretch; stretch
            // takes effect from the next attach onward.
            if (!resizeModeSaved) {
                savedResizeMode = resizeMode
                resizeModeSaved = true
            } else {
                resizeMode = if (stretchEnabled) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else savedResizeMode
            }
            val subtitleView = subtitleView
            if (isTv && subtitleView != null) {
                subtitleView.resources.getDimensionPixelOffset(R.dimen.player_subtitles_view_padding).run {
                    subtitleView.setPadding(this, this, this, this)
                }
            }
            // White text on a transparent background and window, with a black outline.
            subtitleView?.setStyle(CaptionStyleCompat(Color.WHITE, 0x0, 0x0, CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, null))
            // Before READY, onPlaybackStateChanged attaches the player on BUFFERING or READY.
            if (playbackState == Player.STATE_READY) {
                player = exoPlayer
            }
        }
    }

    /**
     * Does nothing while a player exists, so callers must release first. The play/prepare steps
     * are wrapped in a try that turns any exception into a terminal CANNOT_START.
     */
    fun startPlayback(streamUrl: String?, streamToken: String?, drmLicenseUri: Uri?, casUri: Uri?, preferredAudioLang: Array<String>?, preferredTextLang: String?, resumePosition: Long, isLive: Boolean, contentId: String?) {
        if (exoPlayer != null) {
            return
        }
        FirebaseCrashlytics.getInstance().log("player start")
        discontinuityCount = 0
        stallCount = 0
        audioUnderrunCount = 0
        mediaLoadErrorCount = 0
        drmErrorCount = 0
        drmSessionCount = 0
        updateErrorStats()
        this.streamUrl = streamUrl
        this.streamToken = streamToken
        this.drmLicenseUri = drmLicenseUri
        this.casUri = casUri
        this.isLive = isLive
        liveStartWallClock = Long.MAX_VALUE
        var resumePosition = resumePosition
        // A missing or negative position is passed to toLiveOffset as Long.MAX_VALUE. Example: now
        // 100000 with an adjusted offset of 30000 gives liveStartWallClock 70000.
        if (isLive) {
            val now = System.currentTimeMillis()
            val resumePosAdjusted = streamVx.toLiveOffset(if (resumePosition != Long.MAX_VALUE && resumePosition >= 0) resumePosition else Long.MAX_VALUE, now)
            if (resumePosAdjusted != Long.MAX_VALUE) {
                liveStartWallClock = now - resumePosAdjusted
            }
            resumePosition = resumePosAdjusted
        }
        this.casContentId = contentId
        if (!TextUtils.isEmpty(streamUrl) && streamUrl!!.startsWith("udp://") && !TextUtils.isEmpty(contentId) && casUri != null) {
            Log.i("TVBoxPlayer", "Assuming multicast TS...")
            isMulticast = true
        } else {
            isMulticast = false
        }
        // The estimate is seeded on the first start, or when the carried-over value is below the
        // highest 2G default.
        if (needsBandwidthInit || bandwidthEstimate < ExperimentalBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_2G[0]) {
            // TV starts at 10240*1024 = 10485760 bps; other devices start at the first WiFi
            // default.
            bandwidthEstimate = if (isTv) {
                10240*1024L
            } else {
                ExperimentalBandwidthMeter.DEFAULT_INITIAL_BITRATE_ESTIMATES_WIFI[0]
            }
            needsBandwidthInit = false
        }
        // The estimator produces a value only after 512 KiB have been transferred, until then the
        // seeded estimate is used.
        val bandwidthMeter = ExperimentalBandwidthMeter.Builder(context).apply {
            setBandwidthEstimator(CombinedParallelSampleBandwidthEstimator.Builder().apply {
                setMinBytesTransferred(512 * 1024L)
            }.build())
            val initialBitrate = bandwidthEstimate
            setInitialBitrateEstimate(initialBitrate)
        }
        val drm = drmLicenseUri != null
        val mediaItem = MediaItem.Builder()
            .apply {
                // The target live offset is set only when a live wall clock is known; otherwise
                // C.TIME_UNSET leaves the offset to ExoPlayer.
                setLiveConfiguration(MediaItem.LiveConfiguration.Builder()
                        .setTargetOffsetMs(if (liveStartWallClock != Long.MAX_VALUE) resumePosition else C.TIME_UNSET).build())
                setUri(if (streamUrl != null) Uri.parse(streamUrl) else null)
                // A Widevine configuration is always attached. Without a license URI it has none
                // and clear content is not played ahead of keys.
                setDrmConfiguration(MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).apply {
                    setLicenseUri(if (drm) drmLicenseUri.toString() else null)
                    setPlayClearContentWithoutKey(drm)
                    setMultiSession(true)
                }.build())
            }
            .build()
        // Adaptive switching waits 5 s of buffer before raising quality, drops quality when under
        // 12.5 s, and keeps 12.5 s after discarding.
        val trackSelectionFactory = AdaptiveTrackSelection.Factory(5000, 12500, 12500, AdaptiveTrackSelection.DEFAULT_BANDWIDTH_FRACTION)
        val selector = DefaultTrackSelector(context, trackSelectionFactory)
        trackSelector = selector
        val paramsBuilder = selector.buildUponParameters()
        preferredAudioLanguages = preferredAudioLang
        paramsBuilder.setPreferredAudioLanguages(*(preferredAudioLang ?: arrayOf()))
        // Audio is limited to stereo and the main role, but a track may still be picked when none
        // meets the limits.
        paramsBuilder.setMaxAudioChannelCount(2)
        paramsBuilder.setPreferredAudioRoleFlags(C.ROLE_FLAG_MAIN)
        paramsBuilder.setExceedAudioConstraintsIfNecessary(true)
        preferredTextLanguage = preferredTextLang
        // "---" or an empty string means no preferred text language; undetermined text tracks are
        // still selectable.
        if (preferredTextLang != null && !preferredTextLang.isEmpty() && "---" != preferredTextLang) {
            paramsBuilder.setPreferredTextLanguages(preferredTextLang)
        }
        paramsBuilder.setSelectUndeterminedTextLanguage(true)
        selector.setParameters(paramsBuilder)
        val renderersFactory = DefaultRenderersFactory(context)
        // Built once with the auth interceptor and authenticator, then reused by later starts.
        if (this.httpClient == null) {
            this.httpClient = MwUtils.createHttpClient(null).run {
                addInterceptor(authInterceptor)
                authenticator(PlayerAuthenticator())
                build()
            }
        }
        // HTTP(S) loads go through OkHttp and therefore carry the auth header; other URI schemes
        // are handled by DefaultDataSource.
        val baseDataSourceFactory: DefaultDataSource.Factory = httpClient?.let { DefaultDataSource.Factory(context, OkHttpDataSource.Factory(it)) }
                ?: DefaultDataSource.Factory(context)
        // Both buffer sizes are 50 s; playback starts after 100 ms of buffer (250 ms after a
        // rebuffer) in multicast, against 1 s (2.5 s) otherwise.
        val loadControlBuilder = DefaultLoadControl.Builder()
        // set up some low values for multicast...
        loadControlBuilder.setBufferDurationsMs(50000, 50000,
                if (isMulticast) 100 else 1000,
                if (isMulticast) 250 else 2500)
        val drmSessionManagerProvider = DefaultDrmSessionManagerProvider()
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(baseDataSourceFactory)
        drmSessionManagerProvider.setDrmLoadErrorHandlingPolicy(TVBoxLoadErrorHandlingPolicy())
        // Multicast uses TS-only extractors that can be handed the CAS key; the data source passed
        // in the other branch is replaced by setDataSourceFactory below.
        val mediaSourceFactory = if (isMulticast) {
            tsExtractorsFactory = StreamVxTsOnlyExtractorsFactory()
            DefaultMediaSourceFactory(context, tsExtractorsFactory!!)
        } else {
            tsExtractorsFactory = null
            DefaultMediaSourceFactory(DefaultDataSource.Factory(context), DefaultExtractorsFactory())
        }
        mediaSourceFactory.setDataSourceFactory(baseDataSourceFactory)
        mediaSourceFactory.setDrmSessionManagerProvider(drmSessionManagerProvider)
        // The same load error policy type governs both license requests and media loads.
        mediaSourceFactory.setLoadErrorHandlingPolicy(TVBoxLoadErrorHandlingPolicy())
        val player = ExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector!!)
                .setBandwidthMeter(bandwidthMeter.build())
                .setLoadControl(loadControlBuilder.build())
                .setMediaSourceFactory(mediaSourceFactory)
                .build()
        exoPlayer = player
        player.run {
            addListener(this@TVBoxPlayer)
            // Playback begins on its own once prepared: right away for HTTP, after the first CAS
            // key for multicast.
            playWhenReady = true
            repeatMode = Player.REPEAT_MODE_OFF
            setAudioAttributes(AudioAttributes.Builder().apply {
                setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            }.build(), false)
            addAnalyticsListener(analyticsListener)
            // Applies the mute flag to the new player.
            volume = if (muted) 0F else 1F
            try {
                this@TVBoxPlayer.resumePosition = resumePosition

                // live streams without a known position start at a fixed offset
                val startPositionMs = if (isLive && liveStartWallClock == Long.MAX_VALUE) 22000L else -1L
                // With no known live position, a live start begins 22000 ms into the window;
                // otherwise C.TIME_UNSET uses the default position.
                setMediaItems(ImmutableList.of<MediaItem>(mediaItem), 0, if (startPositionMs < 0L) C.TIME_UNSET else startPositionMs)
                // Live starts skip the near-end clamp in onPlaybackStateChanged().
                this@TVBoxPlayer.initialSeekDone = isLive
                if (!isLive) {
                    // VOD always seeks to the resume position; a value of 0 or below becomes 1 ms.
                    seekTo(resumePosition.coerceAtLeast(1L))
                }
                // Multicast defers prepare() until the first CAS key response calls it.
                if (!isMulticast) {
                    prepare()
                } else {
                    // Clears any renewal or CAS call left from an earlier start before building
                    // the service.
                    mainHandler.removeCallbacks(casRenewTask)
                    casKeyCall?.run {
                        cancel()
                        casKeyCall = null
                    }
                    // If the service could not be created, requestCasKey fails on casService and the
                    // outer catch reports CANNOT_START.
                    try {
                        val gson = GsonBuilder()
                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssX").create()
                        val retrofit = Retrofit.Builder()
                                .baseUrl(casUri.toString())
                                .addConverterFactory(GsonConverterFactory.create(gson))
                                .client(httpClient)
                                .build()
                        casService = retrofit.create(StreamVxCasAPI.CasService::class.java)
                    } catch (e: Exception) {
                        Log.w("TVBoxPlayer", "Failed to create CAS service! (${e.message})")
                        casService = null
                    }
                    requestCasKey()
                }
            } catch (e: Exception) {
                // Releases and reports a terminal CANNOT_START; applyTrackSelection and the view
                // setup below are skipped.
                Log.e("TVBoxPlayer", "Cannot start playback?! $e")
                releasePlayer(false)
                notifyPlayerError(true, false, isMulticast, PlayerError.CANNOT_START)
                notifyPlaybackEnded()
                return
            }
        }
        // Runs after the player exists so disableRenderers and the view-based size limit apply to
        // it.
        applyTrackSelection()
        playerView?.run {
            applyResolutionLimit(width, height)
            keepScreenOn = true
        }
    }

    /**
     * Shows the per-start counters, not the lifetime totals in counters.
     */
    fun updateErrorStats() {
        findStatsTextView(R.id.stats_errors)?.run {
            text = resources.getString(R.string.stats_errors, mediaLoadErrorCount, discontinuityCount, audioUnderrunCount, stallCount, drmErrorCount)
        }
    }

    /**
     * Caps the selected video size from the view size and network. A phone on an unmetered network
     * with a 400x300 view gets 577x325. Any metered or data-saver network caps 1920x1080 at
     * 1280x720. A TV on an unmetered network gets no cap.
     */
    fun applyResolutionLimit(viewWidth: Int, viewHeight: Int) {
        val track = trackSelector ?: return
        var width = if (viewWidth < 576) 576 else viewWidth
        var height = if (viewHeight < 324) 324 else viewHeight
        // The data saver setting is read only on TV.
        val isDataSaverEnabled = isTv && settingsProvider.application.settings.storage
                .getBoolean("dataSaverMode", false)
        val isMetered = isDataSaverEnabled || context.getSystemService(Context.CONNECTIVITY_SERVICE)?.let {
            (it as ConnectivityManager).isActiveNetworkMetered
        } ?: false
        if (isMetered) {
            width = width.coerceAtMost(1280)
            height = height.coerceAtMost(720)
        } else if (isTv) {
            width = Int.MAX_VALUE
            height = Int.MAX_VALUE
        } else {
            width++
            height++
        }
        val current = track.parameters
        val updated = track.buildUponParameters().apply {
            setMaxVideoSize(width, height)
        }.build()
        // The parameters are compared first, so an unchanged limit does not call setParameters.
        if (updated != current) {
            track.setParameters(updated)
        }
    }

    fun updateStatsText() {
        findStatsTextView(R.id.stats_video_size)?.text = videoSizeText
        findStatsTextView(R.id.stats_video_codec)?.text = videoCodecText
        findStatsTextView(R.id.stats_audio_codec)?.text = audioCodecText
    }

    /**
     * Every layout change of the attached view recomputes the size limit from its new dimensions.
     */
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        applyResolutionLimit(right - left, bottom - top)
    }

    /**
     * Cancels pending renewal and any in-flight call, then fetches the key for casContentId. Every
     * query parameter of casUri is forwarded as a request parameter, and the callback either
     * prepares, renews or fails playback.
     */
    fun requestCasKey() {
        mainHandler.removeCallbacks(casRenewTask)
        casKeyCall?.run {
            cancel()
            casKeyCall = null
        }
        val params = LinkedHashMap<String, String?>()
        try {
            for (name in casUri!!.queryParameterNames) {
                params[name] = casUri!!.getQueryParameter(name)
            }
        } catch (e: Exception) {
            Log.w("TVBoxPlayer", "No CAS query parameters?! ($e)")
        }
        // enqueue is asynchronous; Retrofit on Android delivers the callback on the main thread.
        casKeyCall = casService!!.getCasKey(casContentId, params).apply {
            enqueue(StreamVxCasDataCallback())
        }
    }

    /**
     * Playback position; for live streams the wall clock time of the played content.
     */
    fun getCurrentPosition(): Long {
        // Live example: with a live offset of 15000, the result is now minus 15000 ms. With the
        // offset unknown, it falls back to lastKnownLiveTime or the start wall clock.
        val player = exoPlayer ?: return 0L
        val position = if (isLive) {
            val liveOffset = player.currentLiveOffset
            if (liveOffset == C.TIME_UNSET) {
                if (lastKnownLiveTime == Long.MAX_VALUE || lastKnownLiveTime <= 0L) {
                    System.currentTimeMillis() - liveStartWallClock
                } else {
                    lastKnownLiveTime
                }
            } else {
                System.currentTimeMillis() - liveOffset.coerceAtLeast(0L)
            }
        } else {
            player.currentPosition
        }
        // Negative results, such as from an unknown wall clock, are reported as 0.
        return if (position >= 0L) position else 0L
    }

    /**
     * An unknown duration is C.TIME_UNSET and is reported as 0.
     */
    fun getDuration(): Long {
        val duration = exoPlayer?.duration ?: return 0L
        return if (duration >= 0L) duration else 0L
    }

    /**
     * OkHttp calls this on an authentication challenge; returning null lets the failing response
     * reach the caller.
     */
    inner class PlayerAuthenticator : Authenticator {

        /**
         * Last token obtained, reused by challenges within 5 s of lastTokenRefresh.
         */
        var currentToken: String? = null
        var lastTokenRefresh = 0L

        /**
         * Synchronized so parallel challenges share a single refresh and token cache.
         */
        @Synchronized
        @Throws(IOException::class)
        override fun authenticate(route: Route?, response: Response): Request? {
            // The tag counts attempts. The first challenge has no tag and is retried at once with
            // tag 0. The second waits 1 s and is retried with tag 1. The third is given up.
            val retryCount = response.request.tag() as Int?
            if (retryCount != null) {
                if (retryCount >= 1) {
                    return null
                }
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {

                }
            }
            val token: String?
            // the token is refreshed at most every 5 seconds, other requests reuse it
            if (SystemClock.elapsedRealtime() - lastTokenRefresh > 5000L) {
                val app = authProvider?.application
                token = app?.run {
                    // The token is the application's puzzleware access token prefixed with "Bearer
                    // ". A missing or empty token becomes null.
                    if (puzzleware != null) puzzleware.getAccessToken().takeIf { !TextUtils.isEmpty(it) }?.run {
                        "Bearer $this"
                    } else null
                }
                currentToken = token
                lastTokenRefresh = SystemClock.elapsedRealtime()
                // The interceptor receives it as well, so later requests send it up front instead
                // of waiting for a challenge.
                synchronized(authInterceptor) {
                    authInterceptor.token = token
                }
                synchronized(authInterceptor) {}
            } else {
                token = currentToken
            }
            // With no token the challenge is not retried.
            if (TextUtils.isEmpty(token) && TextUtils.isEmpty(null)) {
                Log.w("TVBoxPlayer", "No token, giving up!")
                return null
            }
            val request = response.request
            // Rebuilds the same request with the new header and the incremented attempt tag.
            return request.newBuilder().also { builder ->
                builder.url(request.url)
                token?.run {
                    builder.header("Authorization", this)
                }
                builder.tag(Any::class.java, if (retryCount != null) retryCount + 1 else 0)
                builder.method(request.method, request.body)
            }.build()
        }
    }

    /**
     * Adds the current token to every request made through httpClient, including CAS key requests;
     * with no token the request passes through unchanged.
     */
    inner class PlayerAuthInterceptor : Interceptor {

        /**
         * Volatile because OkHttp threads read it while the authenticator and clearAuthToken write
         * it.
         */
        @Volatile var token: String? = null

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            return chain.proceed(request.newBuilder().also { builder ->
                builder.url(request.url)
                this.token?.let { token ->
                    builder.header("Authorization", token)
                }
                builder.method(request.method, request.body)
            }.build())
        }
    }

    /**
     * Handles CAS key responses. The first one sets the key and prepares the multicast player.
     * Later ones either schedule the next renewal or restart on a key change. Failures end
     * playback with a license error.
     */
    inner class StreamVxCasDataCallback constructor() : Callback<StreamVxCasAPI.CasData?> {

        /**
         * Invoked for a received HTTP response.
         */
        override fun onResponse(call: Call<StreamVxCasAPI.CasData?>, response: retrofit2.Response<StreamVxCasAPI.CasData?>) {
            // Cleared first so a new request can be issued from anywhere below.
            casKeyCall = null
            var key: ByteArray? = null
            var activeKeyId: String? = null
            var renewPeriod: Long = 0
            val casData = response.body()
            if (response.isSuccessful && casData != null && casData.data != null) {
                val data = casData.data
                // An entry with both value and iv empty counts as absent.
                val currentKey = data!!.activeKey?.takeIf { !TextUtils.isEmpty(it.value) || !TextUtils.isEmpty(it.iv) }
                val currentKeyValues = currentKey?.run { Pair<String?, String?>(value, iv) }
                val nextKey = data.nextKey?.takeIf { !TextUtils.isEmpty(it.value) || !TextUtils.isEmpty(it.iv) }
                val nextKeyValues = nextKey?.run { Pair<String?, String?>(value, iv) }
                activeKeyId = data.activeKeyID
                renewPeriod = data.renewPeriod
                // Only the first response for this start installs the key and prepares; renewals
                // skip this block.
                if (!casKeyReady && exoPlayer != null && tsExtractorsFactory != null) {
                    if (currentKeyValues != null && !TextUtils.isEmpty(currentKeyValues.first)) {
                        try {
                            // hex string to bytes
                            val nxb = currentKeyValues.first!!
                            // Each pair of hex characters becomes one byte, for example "0aff"
                            // gives 0x0a, 0xff. An odd length throws on the last pair, so key
                            // stays null. A non-hex character gives digit -1 without throwing.
                            val len = nxb.length
                            val parsed = ByteArray(len / 2)
                            var i = 0
                            while (i < len) {
                                parsed[i / 2] = ((Character.digit(nxb[i], 16) shl 4) + Character.digit(nxb[i + 1], 16)).toByte()
                                i += 2
                            }
                            key = parsed
                        } catch (e: Exception) {
                            Log.w("TVBoxPlayer", "Cannot parse the key? $e")
                        }
                        key?.run {
                            synchronized(tsExtractorsFactory!!) {
                                tsExtractorsFactory!!.casKey = this
                            }
                        }
                        synchronized(tsExtractorsFactory!!) {}
                    }
                    // Marked ready and prepared even when no key could be parsed.
                    casKeyReady = true
                    Log.i("TVBoxPlayer", "CAS key set...")
                    this@TVBoxPlayer.activeCasKeyId = activeKeyId
                    exoPlayer!!.prepare()
                }
                // After the first response the stored id matches, so only a later, different id
                // triggers the restart. The restart runs a fresh CAS request, and the retry
                // counters are cleared because this is not an error.
                if (!TextUtils.isEmpty(this@TVBoxPlayer.activeCasKeyId) && !this@TVBoxPlayer.activeCasKeyId.equals(activeKeyId, ignoreCase = true)) {
                    Log.i("TVBoxPlayer", "CAS key changed, force restart...")
                    restartPlayback()
                    this@TVBoxPlayer.retryCount = 0
                    lastErrorTime = 0
                } else {
                    mainHandler.removeCallbacks(casRenewTask)
                    // The renewal period is in milliseconds, and anything under 1000 falls back to
                    // 60000. For example, 500 schedules the next request after 60 s.
                    mainHandler.postDelayed(casRenewTask, if (renewPeriod >= 1000L) renewPeriod else 60000L)
                }
            } else {
                Log.w("TVBoxPlayer", "No CAS! ${response.code()}")
                // Only 401 is a hard failure; any other failed status or a missing body is
                // reported as a server error.
                notifyCasFailure(response.code() == 401/* unauthorized */)
            }
        }

        fun notifyCasFailure(forceHard: Boolean) {
            // A hard failure before the first key means no license, and after it, a failed
            // renewal.
            val errorType = if (forceHard) {
                if (!casKeyReady) PlayerError.NO_LICENSE else PlayerError.NO_LICENSE_RENEWAL
            } else {
                PlayerError.NO_LICENSE_SERVER_ERROR
            }
            // Every CAS failure is terminal, so renewal stops and the player is released before
            // listeners hear of it.
            mainHandler.removeCallbacks(casRenewTask)
            releasePlayer(false)
            notifyPlayerError(true, true, true, errorType)
            notifyPlaybackEnded()
        }

        /**
         * Invoked when a network exception occurred talking to the server or when an unexpected
         * exception occurred creating the request or processing the response.
         */
        override fun onFailure(call: Call<StreamVxCasAPI.CasData?>, t: Throwable) {
            // A failure is reported only when the call was not canceled.
            casKeyCall = null
            if (!call.isCanceled) {
                Log.w("TVBoxPlayer", "No CAS! ($t)")
                notifyCasFailure(false)
            }
        }
    }
}
