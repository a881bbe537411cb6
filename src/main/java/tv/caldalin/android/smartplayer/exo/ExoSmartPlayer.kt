/*
 * Wraps a Player from the smlexoplayer library behind the SP-suffixed methods of
 * ExoSmartPlayerCallback. Setters store the content URI, content, movie and EPG types, DRM
 * parameters, app variant, uid and player settings. prepareAsyncSP then turns these into
 * Player.PlayArgs through makePlayArgs and prepares the player. The inherited isPlayerNeedsPrepare
 * flag gates most queries: while it is true they return 0, false or an empty array, and seekToSP
 * prepares again. setDataSourceSP must run before prepareAsyncSP, because makePlayArgs
 * dereferences contentUri with !!. Two URL creators can rewrite stream URLs for time windows: one
 * edits query parameters itself, and the other blocks in waitForUrl until an external delegate
 * supplies a URL.
 */
package tv.caldalin.android.smartplayer.exo

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.util.DebugTextViewHelper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.UUID
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.exo.utils.ExoRenderUtils
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener
import tv.caldalin.android.smartplayer.listener.PlayerListener
import tv.caldalin.android.smartplayer.model.DRMParams
import tv.caldalin.android.smartplayer.utils.IntegerUtils
import tv.caldalin.android.smartplayer.utils.LogUtils
import tv.caldalin.smlexoplayer.DebugListener
import tv.caldalin.smlexoplayer.DefaultEventLogger
import tv.caldalin.smlexoplayer.Player
import tv.caldalin.smlexoplayer.StreamStatistics

/**
 * Passes the context to the base class, which also supplies isPlayerNeedsPrepare, onError and the
 * listener role that prepareAsyncSP registers on the player.
 */
class ExoSmartPlayer(context: Context) : ExoSmartPlayerCallback(context) {
    companion object {
        val TAG: String = ExoSmartPlayer::class.java.simpleName
    }

    /**
     * Carries a URL back from an IUrlDelegateGetter. The custom creator built in makePlayArgs
     * implements it, and setNewUrl wakes any thread blocked in that creator's waitForUrl.
     */
    interface IUrlDelegateSetter {
        fun setNewUrl(uri: Uri)
    }

    /**
     * The Double overload receives a relative offset and duration in seconds. The Long overload
     * receives begin and end as whole seconds, which modifyUrl(Date, Date) gets by
     * integer-dividing milliseconds by 1000.
     */
    interface IUrlDelegateGetter {
        fun getNewUrl(offsetS: Double, durationS: Double, delegateSetter: IUrlDelegateSetter)
        fun getNewUrl(begin: Long, end: Long, delegateSetter: IUrlDelegateSetter)
    }

    /**
     * In the shown calls, both arguments are the same track language code, which may be null.
     */
    interface FriendlyNameGetter {
        fun getFriendlyName(code: String?, name: String?): String
    }

    /**
     * Replaced playback is never a new object: prepareAsyncSP stops and releases this same
     * instance and then prepares it again.
     */
    public val player = Player(context)
    /**
     * Holds the arguments of the last prepare so that setGlobalTimeOffsetSP can write into them
     * later.
     */
    private var playerArgs: Player.PlayArgs? = null

    private var contentUri: Uri? = null
    private var surface: Surface? = null

    /**
     * Passed unchanged as the third PlayArgs constructor argument.
     */
    private var contentType: Int = 0
    /**
     * Written into the CAS options as the string "true" or "false" under "multi-session", but only
     * when a DRM token is set.
     */
    public var isMultisession: Boolean = false

    /**
     * epgType and movieType together decide pauseLive in makePlayArgs.
     */
    private var epgType: Int = 0
    private var movieType: Int = 0
    private var playerSettings: DeviceSetting.PlayerSettings? = null

    /**
     * When true, makePlayArgs installs the delegate-based URL creator. For PRIME_TEL,
     * prepareAsyncSP then overwrites it with the creator from wowzaUrlCreator.
     */
    public var useCustomUrl = false
    public var urlDelegate: IUrlDelegateGetter? = null

    public var friendlyNameDelegate: FriendlyNameGetter? = null

    private var drmToken: DRMParams? = null

    /**
     * Set by selectAudioTrackSP when no playback is running. From then on, every makePlayArgs call
     * passes audioTrackPosition as audioTrackId, because the shown code does not clear this flag.
     */
    private var isNeedToSetAudioTrack: Boolean = false
    private var audioTrackPosition: Int = 0

    private var appVariant: EAppVariant? = null

    private var uid: String? = null

    private var audioCapabilitiesReceiver: AudioCapabilitiesReceiver? = null
    /**
     * Tracks registration so that each unregister call is paired with one earlier register.
     */
    private var audioReceiverRegistered: Boolean = false

    /**
     * Unlike getDurationSP, this returns player.duration without checking isPlayerNeedsPrepare.
     */
    val durationSp: Long
        get() {
            LogUtils.i(ExoSmartPlayer.TAG, " -----> getDurationSp: ")
            return player.duration
        }

    /**
     * Does nothing while a prepare is pending.
     */
    override fun startSP() {
        if (!isPlayerNeedsPrepare) {
            player.setPlayWhenReady(true)
        }
    }

    override fun pauseSP() {
        if (!isPlayerNeedsPrepare) {
            player.setPlayWhenReady(false)
        }
    }

    /**
     * Rebuilds playback from scratch. It re-registers the audio receiver, stops and releases the
     * player, re-attaches the listeners, builds fresh PlayArgs starting at seek, prepares, and
     * reapplies the stored surface.
     */
    override fun prepareAsyncSP(seek: Long) {
        // Unregisters any earlier receiver first, so that repeated prepares keep only one receiver
        // registered.
        if (audioReceiverRegistered) {
            audioCapabilitiesReceiver!!.unregister()
            audioReceiverRegistered = false
        }
        // This object is passed as the receiver's listener.
        audioCapabilitiesReceiver = AudioCapabilitiesReceiver(context, this)
        audioCapabilitiesReceiver!!.register()
        audioReceiverRegistered = true

        // The player is reset and released before preparing, so playback and track state from the
        // previous source do not carry over.
        player.stop(true)
        player.release()
        player.setPlayWhenReady(true)

        // Removing each listener before adding it keeps repeated prepares from attaching the
        // logger or this object twice.
        player.removeDebugListener(defaultEventLogger)
        player.addDebugListener(defaultEventLogger)
        player.removeListener(this)
        player.addListener(this)

        // The flag is set just before the check below, so that branch runs on every call.
        isPlayerNeedsPrepare = true

        if (isPlayerNeedsPrepare) {
            onError = false
            playerArgs = makePlayArgs(seek)
            // For PRIME_TEL, this replaces any creator set in makePlayArgs, including the delegate
            // creator chosen by useCustomUrl.
            if (appVariant == EAppVariant.PRIME_TEL) playerArgs = wowzaUrlCreator(playerArgs!!)
            player.prepare(playerArgs)
            // Clearing the flag here re-enables the gated queries such as getCurrentPositionSP and
            // getAvailableBitratesSP.
            isPlayerNeedsPrepare = false
        }

        // Reattaches the surface last given to setSurfaceSP, because the release above may have
        // dropped it.
        player.setVideoSurface(surface)
    }

    /**
     * Installs a creator that derives time-window URLs from the stream's own "DVR" and "start"
     * query parameters, and returns the same PlayArgs object it was given.
     */
    private fun wowzaUrlCreator(playerArgs: Player.PlayArgs): Player.PlayArgs {
        playerArgs.urlCreator = object: Player.UrlCreator {
            private var origUrl: Uri? = null
            // Window length in seconds (1800), used when modifyUrl receives a duration of 0 or
            // less.
            private val windowLength: Long = 30 * 60
            private val format = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")

            // The player is told to wait 1000 ms by default. waitForUrl below returns at once
            // anyway.
            override fun defaultTimeout(): Int {
                return 1000
            }

            private var url: Uri? = null
            override fun isPauseLive(): Boolean {
                return true
            }

            // This is false until setUrl sees a URL that carries both the "DVR" and "start"
            // parameters. While false, modifyUrl(Date, Date) leaves the URL unchanged.
            override fun isUrlAccepted(): Boolean = accepted
            private var accepted = false

            // Keeps the original URL so that later windows are always computed from its "start"
            // value, not from an already rewritten URL.
            override fun setUrl(url: String) {
                origUrl = Uri.parse(url)
                this.url = origUrl

                accepted = this.url?.getQueryParameter("DVR") != null && this.url?.getQueryParameter("start") != null

                Log.i(TAG, "set url " + url + " accepted " + accepted)
            }

            // Picks the window start as follows. With a "start" parameter and offsetS >= 0, it
            // uses the parsed start and ignores offsetS. Otherwise it uses now plus offsetS
            // seconds; for example, offsetS = -120 at 12:00:00 gives 11:58:00. A parse failure
            // falls back to now.
            override fun modifyUrl(offsetS: Double, durationS: Double) {
                val now = Date()
                val startStr = origUrl!!.getQueryParameter("start")
                val start:Date = if (startStr != null &&
                    offsetS >= 0)
                    try {
                        format.parse(startStr)
                    } catch (e: ParseException) {
                        Log.e(TAG, "modify url fail", e)
                        now
                    }
                else Date(now.time + (1000*offsetS).toLong())

                // durationS is truncated to whole seconds, so 90.7 gives a 90 s window, and 0
                // gives 1800 s. With the example start of 11:58:00 and a duration of 0, end is
                // 12:28:00.
                var end = Date(start.time + (if (durationS <= 0) windowLength else durationS.toLong())*1000)
                modifyUrl(start, end)
                Log.i(TAG, "modifyUrl: for offset " + offsetS + " duration "  + durationS + " " + url)
            }

            // Rebuilds the URL from its scheme, authority and path, with the window's start and end
            // in the query form that ChannelPlayer.setVideoUrl writes.
            override fun modifyUrl(start: Date, end: Date) {
                if (!accepted) return
                val query = "DVR&start=" + format.format(start) + "&end=" + format.format(end)
                // Only the scheme, authority and path survive the rebuild, so any other query
                // parameters of the original URL are dropped.
                url = Uri.Builder()
                    .scheme(url!!.scheme)
                    .encodedAuthority(url!!.authority)
                    .encodedPath(url!!.path)
                    .encodedQuery(query).build()
            }

            // Returns the "start" parameter of the given URL as epoch seconds. It returns 0.0 when
            // the parameter is missing or does not match the pattern.
            override fun getStartTimeS(currentUrl: String): Double {
                val startSS = Uri.parse(currentUrl).getQueryParameter("start")
                return if (startSS != null) {
                    try {
                        format.parse(startSS).time / 1000.0
                    } catch (e: ParseException) {
                        Log.e(TAG, "getStartTimeS url fail", e)
                        0.toDouble()
                    }
                } else 0.toDouble()
            }

            // Ignores msec and returns the current URL at once. It throws if setUrl has not run
            // yet, because url is still null.
            override fun waitForUrl(msec: Int): String {
                return url!!.toString()
            }
        }
        return playerArgs
    }

    /**
     * Only stores the URI. Nothing is played until prepareAsyncSP builds PlayArgs from it.
     */
    override fun setDataSourceSP(url: String) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> setDataSourceSP")

        contentUri = Uri.parse(url)
    }

    /**
     * The Long duration in milliseconds is narrowed with toInt, so durations beyond the Int range
     * wrap around.
     */
    override fun getDurationSP(): Int {
            LogUtils.i(ExoSmartPlayer.TAG, " -----> getDurationSP")
            return if (!isPlayerNeedsPrepare) {
                player.duration.toInt()
            } else 0
        }

    /**
     * If no prepared playback exists, seeking performs a full prepare that starts at the requested
     * position.
     */
    override fun seekToSP(seek: Long) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> seekToSP")
        if (!isPlayerNeedsPrepare) {
            player.seekTo(seek)
        } else {
            prepareAsyncSP(seek)
        }
    }

    /**
     * Reports playWhenReady, not the actual playback state, so this returns true while playback is
     * buffering but requested.
     */
    override fun isPlayingSP(): Boolean {
            LogUtils.i(ExoSmartPlayer.TAG, " -----> isPlayingSP")
            if (!isPlayerNeedsPrepare) {
                return if (player.playWhenReady) {
                    true
                } else false
            }
            return false
        }


    override fun getCurrentPositionSP(): Long {
            LogUtils.i(ExoSmartPlayer.TAG, " -----> getCurrentPositionSP")
            return if (!isPlayerNeedsPrepare) {
                player.currentPosition
            } else 0
        }

    /**
     * Unregisters the audio receiver and releases the player on both branches. Both branches also
     * clear drmToken, so the next DRM playback needs setDrmToken again.
     */
    fun deinitSp() {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> deinitSp")
        if (audioReceiverRegistered) {
            audioCapabilitiesReceiver!!.unregister()
            audioReceiverRegistered = false
        }

        if (!isPlayerNeedsPrepare) {
            releasePlayer()
        } else {
            player.release()
            drmToken = null
        }
    }

    /**
     * Collects bitrates for track type 1 in track order. Missing track info counts as 0, and
     * Format.NO_VALUE entries are skipped. For example, 800000, NO_VALUE and a null format give
     * [800000, 0]. The result is empty while a prepare is pending.
     */
    override fun getAvailableBitratesSP(): IntArray {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> getAvailableBitratesSP")
        if (!isPlayerNeedsPrepare) {
            val videoTrack = player.getTrackCount(1)

            val videoBitrateList = ArrayList<Int>()
            for (i in 0 until videoTrack) {
                val trackInfo = player.getTrackInfo(1, i)

                val trackBitrate = if (trackInfo != null && trackInfo.format != null) trackInfo.format.bitrate else 0
                if (trackBitrate != Format.NO_VALUE) videoBitrateList.add(trackBitrate)
            }

            return IntegerUtils.convertIntegers(videoBitrateList)
        }

        return IntArray(0)
    }

    /**
     * msecOffset is not used. This behaves exactly like setDataSourceSP.
     */
    override fun setDataSourceOffsetSP(url: String, msecOffset: Long) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> setDataSourceOffsetSP")
        setDataSourceSP(url)
    }

    /**
     * ExoRenderUtils maps the requested bitrate to a track index, and that index is then selected
     * for track type 1.
     */
    override fun selectBitrateSP(bitrate: Int) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> selectBitrateSP")
        val trackPos = ExoRenderUtils.getTrackPositionByBitrate(player, bitrate)
        player.setSelectedTrack(1, trackPos)

    }

    /**
     * Selects the subtitle track by position and registers the listener on every call.
     */
    override fun setSubtitle(position: Int, listener: Player.TextOutput) {
        ExoRenderUtils.setSubsTrackByPos(player, position)
        player.addTextOutput(listener)
    }

    /**
     * Returns one friendly name per subtitle track, in the order ExoRenderUtils returns them. It
     * throws if friendlyNameDelegate is not set, because of the !!.
     */
    override fun getAvailableSubtitles(): Array<String> {
        val subtitles = ExoRenderUtils.getSubtitles(player)
        val result = arrayOfNulls<String>(subtitles.size)

        var i = 0
        val size = subtitles.size
        while (i < size) {
            Log.d("ExoRenderUtils", "subtitle info, format: " + subtitles[i].format.toString())
            result[i] = friendlyNameDelegate!!.getFriendlyName(subtitles[i].format.language, subtitles[i].format.language)
            ++i
        }
        // Copies only non-null names into the returned array.
        val resultList = ArrayList<String>()
        val namesCount = result.size
        var index = 0

        while (index < namesCount) {
            val resultItem = result[index]
            resultItem?.let {
                resultList.add(it)
            }
            ++index
        }
        return resultList.toTypedArray()
    }

    /**
     * Releases only when playback was prepared; deinitSp handles the other case itself.
     */
    fun releasePlayer() {
        if (!isPlayerNeedsPrepare) {
            player.release()
            drmToken = null
        }
    }

    override fun stopSP() {
        player.stop()
    }

    /**
     * If playback is running, the track is applied now and the position ExoRenderUtils returns is
     * reported. Otherwise the hint is stored for the next makePlayArgs and returned unchanged. A
     * NullPointerException during selection yields 0.
     */
    override fun selectAudioTrackSP(audioTrackHint: Int): Int {
        var position = audioTrackHint
        try {
            if (player.isPlaying) {
                position = ExoRenderUtils.setAudioTrackByPos(player, position)
            } else {
                isNeedToSetAudioTrack = true
                audioTrackPosition = audioTrackHint
            }
        } catch (ex: NullPointerException) {
            position = 0
        }

        return position
    }

    /**
     * Same as getAvailableSubtitles, but over audio tracks sorted by ExoRenderUtils, so index i
     * here matches the positions that selectAudioTrackSP uses.
     */
    override fun getAudioTrackLangsSP(): Array<String> {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> getAudioTrackLangSP")

        val audioTracks = ExoRenderUtils.getSortedAudioTracks(player)
        val result = arrayOfNulls<String>(audioTracks.size)

        var i = 0
        val size = audioTracks.size
        while (i < size) {
            Log.d("ExoRenderUtils", "audioTrack info, format: " + audioTracks[i].format.toString())
            result[i] = friendlyNameDelegate!!.getFriendlyName(audioTracks[i].format.language, audioTracks[i].format.language)
            ++i
        }
        val resultList = ArrayList<String>()
        val namesCount = result.size
        var index = 0

        while (index < namesCount) {
            val resultItem = result[index]
            resultItem?.let {
                resultList.add(it)
            }
            ++index
        }
        return resultList.toTypedArray()
    }

    /**
     * Has no effect before the first prepare, because playerArgs is still null then.
     */
    override fun setGlobalTimeOffsetSP(offset: Int) {
        playerArgs?.let { it.globalTimeOffsetMs = offset.toLong() }
    }

    // Unused DRM callback that posts provisioning and key requests over HTTP
    private val mediaDrmCallback = object : Player.MediaDrmCallback {
        // Starts false, and only executeKeyRequest writes it, again to false, so provisioning
        // requests always take the POST branch.
        var executeProvisionRequest = false

        override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray? {
            if (!executeProvisionRequest) {
                // The signed request bytes are turned into text and appended to the default URL,
                // and the request is posted with no body.
                val url = request.defaultUrl + "&signedRequest=" + String(request.data)
                return executePost(url, null, null)
            }

            return null
        }

        // Uses the license URL from the request. If that is empty, it falls back to the DRM server
        // from drmToken. Any failure is printed and returns null instead of throwing.
        override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray? {
            executeProvisionRequest = false
            var url = request.licenseServerUrl
            if (TextUtils.isEmpty(url) && drmToken != null) {
                url = drmToken!!.drmServer
            }
            var data: ByteArray? = null
            try {
                data = executePost(url, request.data, null)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }

            return data
        }

        // Sends a POST, writing a body only when data is non-null, and returns the whole response
        // body. IOExceptions propagate to the caller, and the connection is disconnected in
        // finally on both success and failure.
        @Throws(IOException::class)
        fun executePost(
            url: String,
            data: ByteArray?,
            requestProperties: Map<String, String>?
        ): ByteArray {
            var urlConnection: HttpURLConnection? = null
            try {
                urlConnection = URL(url).openConnection() as HttpURLConnection
                urlConnection.requestMethod = "POST"
                urlConnection.doOutput = data != null
                urlConnection.doInput = true
                if (requestProperties != null) {
                    for ((key, value) in requestProperties) {
                        urlConnection.setRequestProperty(key, value)
                    }
                }
                if (data != null) {
                    urlConnection.outputStream.use { out ->
                        out.write(data)
                    }
                }

                urlConnection.inputStream.use { `in` -> return toByteArray(`in`) }
            } finally {
                urlConnection?.disconnect()
            }
        }

        @Throws(IOException::class)
        fun toByteArray(inputStream: InputStream): ByteArray {
            val buffer = ByteArray(4096)
            val out = ByteArrayOutputStream()
            while (true) {
                val bytesRead = inputStream.read(buffer)
                if (bytesRead == -1) {
                    break
                }
                out.write(buffer, 0, bytesRead)
            }
            return out.toByteArray()
        }
    }

    /**
     * Attached by prepareAsyncSP. It logs the URI of each completed load, and of each failed load
     * joined with the error by an underscore.
     */
    val defaultEventLogger = object : DefaultEventLogger() {
        override fun onLoadCompleted(
            eventTime: DebugListener.EventTime?,
            loadEventInfo: LoadEventInfo?,
            mediaLoadData: MediaLoadData?
        ) {
            Log.d("EventLogger", loadEventInfo?.uri.toString())
        }

        override fun onLoadError(
            eventTime: DebugListener.EventTime?,
            loadEventInfo: LoadEventInfo?,
            mediaLoadData: MediaLoadData?,
            error: IOException?,
            wasCanceled: Boolean
        ) {
            Log.d("EventLogger", "${loadEventInfo?.uri.toString()}_${error.toString()}")
        }
    }

    fun setPlayerSettings(playerSettings: DeviceSetting.PlayerSettings?) {
        this.playerSettings = playerSettings
    }

    /**
     * Only settings that are non-null overwrite the DASH values in playArgs. When playerSettings
     * is null, the DASH settings are left untouched.
     */
    private fun applyPlayerSettings(playArgs: Player.PlayArgs) {
        playerSettings?.let {
            playArgs.settings.dash.run {
                playerSettings!!.accumulateDynamicManifest?.let {accumulateDynamicManifest = it}
                playerSettings!!.accumulateDynamicManifestDurationMs?.let {accumulateDynamicManifestDurationMs = it}
                playerSettings!!.accumulateDynamicManifestThresholdUs?.let {accumulateDynamicManifestThresholdUs = it}
            }

        }
    }

    /**
     * Builds PlayArgs from the stored state. It throws if setDataSourceSP has not supplied
     * contentUri.
     */
    private fun makePlayArgs(seek: Long): Player.PlayArgs {
        val playArgs = Player.PlayArgs(contentUri!!.toString(), seek, contentType).apply {
            applyPlayerSettings(this)
            // pauseLive is false for TYPE_MOVIE content or record-type EPG items, and true for
            // everything else.
            pauseLive = movieType != PlayerListener.TYPE_MOVIE && epgType != ChannelPlayerListener.EPG_TYPE_RECORD
            if (isNeedToSetAudioTrack) this.audioTrackId = audioTrackPosition
            // A fresh header map is created on every call, so headers from an earlier prepare do
            // not carry over.
            customHttpHeaders = HashMap<String, String>()

            if (appVariant == EAppVariant.BALTCOM) {
                // An empty value is sent when setUid has not been called.
                customHttpHeaders.apply { put("X_caldalin_mac_address", uid ?: "") }
            }

            // casOptions is always non-null but is filled only when a DRM token is present.
            casOptions = HashMap<String, String>()
            if (drmToken != null) {
                casOptions!!.apply {
                    put("type", "widevine")

                    // The token entry is added only when the token itself is non-null. A null
                    // server is still stored under "server-url" as a null value.
                    drmToken?.drmToken?.let { put("token", drmToken!!.drmToken!!) }
                    put("server-url", drmToken?.drmServer ?: null)
                    put("multi-session", isMultisession.toString())
                }
                val headers = drmToken?.drmServerHeaders

                headers?.forEach {
                    // Each header is split at the first ":" only. "A: b:c" sends key "A" with
                    // value " b:c". The space is kept. A header without ":" is skipped.
                    val headerSplit = it.split(":", limit = 2)
                    if (headerSplit.size == 2) customHttpHeaders.apply { put(headerSplit[0], headerSplit[1]) }
                }

                // The DRM token is masked in the log output
                with(casOptions!!) {
                    Log.d(TAG, "playArgs.casOptions: " + this.map { (key, value) ->
                        "$key: ${if (key == "token") "***" else value}"
                    }.joinToString("\n"))
                }

                // The header log runs only on the DRM path, so BALTCOM headers without DRM are not
                // logged here.
                with(customHttpHeaders!!) {
                    Log.d(TAG, "playArgs.customHttpHeaders: " + this.map { (key, value) -> "$key: $value" }.joinToString("\n"))
                }
            }

            if (useCustomUrl) {
                // A creator that obtains every URL from urlDelegate. The answer arrives through
                // setNewUrl, possibly on another thread, and syncObject guards url between the two
                // sides.
                urlCreator = object : Player.UrlCreator, IUrlDelegateSetter {
                    private val syncObject = java.lang.Object()
                    private var url: Uri? = null
                    private var query: String? = null

                    // notifyAll wakes a thread blocked in waitForUrl as soon as the delegate
                    // answers.
                    override fun setNewUrl(uri: Uri) {
                        synchronized(syncObject) {
                            url = uri
                            syncObject.notifyAll()
                        }
                    }

                    override fun isPauseLive(): Boolean {
                        LogUtils.d(TAG, "isPauseLive")

                        return true
                    }

                    // The incoming URL is only logged. URLs come solely from the delegate.
                    override fun setUrl(url: String) {
                        LogUtils.d(TAG, "setUrl $url")
                    }

                    override fun getStartTimeS(currentUrl: String): Double {
                        LogUtils.d(TAG, "getStartTimeS: url $currentUrl")

                        return 0.0
                    }

                    override fun isUrlAccepted(): Boolean {
                        LogUtils.d(TAG, "isUrlAccepted")

                        return true
                    }

                    // Without a urlDelegate, url is not cleared, and waitForUrl returns the
                    // previous URL or "".
                    override fun modifyUrl(offsetS: Double, durationS: Double) {
                        if (urlDelegate != null) {
                            synchronized(syncObject) { url = null }
                            LogUtils.d(TAG, "getNewUrl: offset $offsetS, duration $durationS")

                            // Both values are passed on in seconds, as received.
                            urlDelegate!!.getNewUrl(
                                offsetS,
                                durationS,
                                this
                            )
                        }
                    }

                    // A negative start.time is read as a relative offset, so both values go on as
                    // fractional seconds; for example, -60000 ms gives -60.0. Otherwise both are
                    // passed as whole epoch seconds by integer division, so 90500 ms gives 90.
                    override fun modifyUrl(start: Date, end: Date) {
                        val startTime = start.time.toDouble()
                        val baseUrl = query
                        if (urlDelegate != null) {
                            synchronized(syncObject) { url = null }
                            if (start.time < 0) {
                                LogUtils.d(
                                    TAG,
                                    "getNewUrl: work ar offset $startTime, duration ${end.time.toDouble()}"
                                )

                                urlDelegate!!.getNewUrl(
                                    startTime / 1000.0,
                                    end.time / 1000.0,
                                    this
                                )
                            } else {
                                LogUtils.d(
                                    TAG,
                                    "getNewUrl: begin ${start.time}, end ${end.time}"
                                )

                                urlDelegate!!.getNewUrl(
                                    start.time / 1000,
                                    end.time / 1000,
                                    this
                                )
                            }
                        }
                    }

                    // Waits up to msec only while no URL has arrived. It returns "" on timeout.
                    // Each modifyUrl clears the URL before asking the delegate, so this returns
                    // the newly requested one.
                    override fun waitForUrl(msec: Int): String {
                        synchronized(syncObject) {
                            if (url == null) {
                                LogUtils.d(TAG, "start waiting")
                                syncObject.wait(msec.toLong())
                            }
                            LogUtils.d(TAG, "end waiting, waitForUrl: ${url?.toString()}")
                            return url?.toString() ?: ""
                        }
                    }

                    // Tells the player to wait up to 5000 ms for the delegate's answer.
                    override fun defaultTimeout(): Int {
                        return 5000
                    }
                }
            }
        }

        return playArgs
    }

    fun setContentType(contentType: Int) {
        this.contentType = contentType
    }

    fun setMovieType(movieType: Int) {
        this.movieType = movieType
    }

    /**
     * Also forwarded to ExoRenderUtils, which is used for track selection and listing in this
     * class.
     */
    fun setAppVariant(appVariant: EAppVariant) {
        this.appVariant = appVariant
        ExoRenderUtils.setAppVariant(appVariant)
    }

    fun setUid(uid: String) {
        this.uid = uid
    }

    fun setEpgType(epgType: Int) {
        this.epgType = epgType
    }

    /**
     * Marks playback as needing a prepare, so the gated queries return idle values and the next
     * seekToSP prepares again.
     */
    fun setErrorState() {
        if (audioReceiverRegistered) {
            audioCapabilitiesReceiver!!.unregister()
            audioReceiverRegistered = false
        }

        isPlayerNeedsPrepare = true
    }

    /**
     * Read by makePlayArgs on the next prepare. It is cleared on release.
     */
    fun setDrmToken(drmToken: DRMParams?) {
        this.drmToken = drmToken
    }

    /**
     * These pass-through calls go straight to the player without checking isPlayerNeedsPrepare.
     */
    override fun getBufferedPercentageSP(): Int {
            LogUtils.i(ExoSmartPlayer.TAG, " -----> getBufferedPercentageSP: ")
            return player.bufferedPercentage
        }

    override fun getBufferedPositionSP(): Long {
            LogUtils.i(ExoSmartPlayer.TAG, " -----> getBufferedPositionSP: ")
            return player.bufferedPosition
        }

    override fun getPlayWhenReadySP(): Boolean {
            LogUtils.i(ExoSmartPlayer.TAG, " -----> getPlayWhenReadySP: ")
            return player.playWhenReady
        }

    override fun setPlayWhenReadySP(playWhenReady: Boolean) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> setPlayWhenReadySP: ")
        player.setPlayWhenReady(playWhenReady)
    }

    override fun playSP() {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> playSP: ")
        player.setPlayWhenReady(true)
    }

    /**
     * Unlike stopSP(), this lets the caller choose whether the position is reset.
     */
    fun stopSP(resetPosition:Boolean) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> stopSP: ")
        player.stop(resetPosition)
    }

    override fun releaseSP() {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> releaseSP: ")
        player.release()
    }

    override fun getPlaybackStateSP(): Int {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> getPlaybackStateSP: ")
        return player.playbackState
    }

    override fun getTrackCountSP(type: Int): Int {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> getTrackCountSP: ")
        return player.getTrackCount(type)
    }

    override fun getTrackFormatSP(type: Int, index: Int): Player.TrackInfo {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> getTrackFormatSP: ")
        return player.getTrackInfo(type, index)
    }

    override fun getSelectedTrackSP(type: Int): Int {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> getSelectedTrackSP: ")
        return player.getSelectedTrack(type)
    }

    override fun setSelectedTrackSP(type: Int, index: Int) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> setSelectedTrackSP: ")
        player.setSelectedTrack(type, index)
    }

    /**
     * Both backgrounding methods throw NotImplementedError on every call.
     */
    override fun getBackgroundedSP(): Boolean {
        throw NotImplementedError()
    }

    override fun setBackgroundedSP(backgrounded: Boolean) {
        throw NotImplementedError()
    }

    override fun addListenerSP(listener: Player.Listener) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> addListenerSP: ")
        player.addListener(listener)
    }

    override fun removeListenerSP(listener: Player.Listener) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> removeListenerSP: ")
        player.removeListener(listener)
    }

    /**
     * The surface is stored as well, so prepareAsyncSP can reattach it after releasing the player.
     */
    override fun setSurfaceSP(surface: Surface) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> setSurfaceSP")
        this.surface = surface
        player.setVideoSurface(surface)
    }

    override fun setMuteSP(enable: Boolean) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> setMuteSP: ")
        player.setMute(enable)
    }

    override fun getMuteSP(): Boolean {
            LogUtils.i(ExoSmartPlayer.TAG, " -----> getMuteSP: ")
            return player.mute
        }

    override fun setVolumeSP(volume: Float) {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> setVolumeSP: ")
        player.volume = volume
    }

    override fun getVolumeSP(): Float {
            LogUtils.i(ExoSmartPlayer.TAG, " -----> getVolumeSP: ")
            return player.volume
        }

    override fun getCurrentMediaTypeSP(): Int {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> getCurrentMediaTypeSP: ")
        return player.getCurrentMediaType()
    }

    override fun getStreamStatisticsSP(): StreamStatistics {
            LogUtils.i(ExoSmartPlayer.TAG, " -----> getStreamStatisticsSP: ")
            return player.streamStatistics
        }


    /**
     * Reports false on every call, whatever the content.
     */
    override fun isLiveSP(): Boolean {
            return false
        }

    override fun shutdownPlayerSP() {
    }

    override fun getDebugTextProviderSP(): DebugTextViewHelper? {
            return null
        }

    override fun setAudioStreamTypeSP(streamType: Int) {
    }

    override fun setInfoListenerSP(listener: Player.Listener) {
    }

    override fun setInternalErrorListenerSP(listener: Player.Listener) {
    }

    override fun blockingClearSurfaceSP() {
    }

    /**
     * Adds the listener as a text output on every call, just like setSubtitle does.
     */
    override fun setCaptionListenerSP(listener: Player.TextOutput) {
        player.addTextOutput(listener)
    }

    override fun onAdRegionsChanged() {
        LogUtils.i(ExoSmartPlayer.TAG, " -----> onAdRegionsChanged: ")
    }

    override fun setDecodingTypeSP(type: Int) {
    }

    override fun setSwitchWorkaroundSP(enable: Boolean) {
    }

}
