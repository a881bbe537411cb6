/*
 * Turns the player library's state, track, size and error callbacks into calls on the SmartPlayer
 * listener, mostly by posting them to m_handler. State changes go through onStateChanged, which
 * uses the startSeeking and startBuffering flags to decide whether a ready state means a finished
 * seek or the end of buffering. Call setStartSeeking before a seek, or the following ready state
 * will not report onSeekComplete. Player and DRM session errors both go into onError, which either
 * maps the exception to a numeric code for the listener or schedules a reconnect through
 * ReconnectManager. While the onError flag is set, state changes are ignored.
 */
package tv.caldalin.android.smartplayer.exo

import android.content.Context
import android.util.Log
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.audio.AudioCapabilities
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import tv.caldalin.android.smartplayer.SmartPlayer
import tv.caldalin.android.smartplayer.objects.ReconnectManager
import tv.caldalin.android.smartplayer.utils.LogUtils
import tv.caldalin.smlexoplayer.Player

abstract class ExoSmartPlayerCallback(context: Context) : SmartPlayer(context), Player.Listener, AudioCapabilitiesReceiver.Listener {
    /**
     * Set to true when the player goes idle. Its setter is protected, so only this class and its
     * subclasses can change it.
     */
    var isPlayerNeedsPrepare = false
        protected set(value) {
            field = value
        }
    /**
     * Set by setStartSeeking and cleared on the next ready state, which it turns into a
     * seek-complete report.
     */
    protected var startSeeking = false
    /**
     * Set on buffering. A later ready state with this flag set reports buffering as finished.
     */
    protected var startBuffering = false

    protected var firstPreparing = true
    /**
     * Set at the start of every onError call. While it is true, onStateChanged drops every state
     * change.
     */
    protected var onError = false
    /**
     * Counts UnknownHostException failures in a row. It goes back to 0 only when an error reaches
     * the listener-notification step of onError.
     */
    internal var countUnknownHostException: Int = 0

    private fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (!onError) {
            when (playbackState) {
                // idle
                Player.STATE_IDLE -> {
                    LogUtils.i(TAG, "STATE_IDLE, onError")
                    // Marks that the player must be prepared again, then tells the listener
                    // onPrepared with false.
                    isPlayerNeedsPrepare = true
                    m_handler.post(object : Runnable {
                        override fun run() {
                            if (mCaldalinPlayerListener != null) {
                                mCaldalinPlayerListener!!.onPrepared(this@ExoSmartPlayerCallback, false)
                            }
                        }
                    })
                }
                // buffering
                Player.STATE_BUFFERING -> {
                    LogUtils.i(TAG, "onBufferingUpdate: false")
                    startBuffering = true
                    m_handler.post(object : Runnable {
                        override fun run() {
                            if (mCaldalinPlayerListener != null) {
                                mCaldalinPlayerListener!!.onBufferingUpdate(this@ExoSmartPlayerCallback, false)
                            }
                        }
                    })
                }
                // ready
                Player.STATE_READY -> if (startSeeking) {
                    LogUtils.i(TAG, "onSeekComplite")
                    startSeeking = false
                    startBuffering = false
                    m_handler.post(object : Runnable {
                        override fun run() {
                            if (mCaldalinPlayerListener != null) {
                                mCaldalinPlayerListener!!.onSeekComplete(this@ExoSmartPlayerCallback)
                            }
                        }
                    })
                    LogUtils.i(TAG, "onBufferingUpdate: true")
                    // The buffering-done callback is delayed, so it runs after the seek-complete
                    // callback posted just above.
                    m_handler.postDelayed(object : Runnable {
                        override fun run() {
                            if (mCaldalinPlayerListener != null) {
                                mCaldalinPlayerListener!!.onBufferingUpdate(this@ExoSmartPlayerCallback, true)
                            }
                        }
                    }, 250L)

                } else if (startBuffering) {
                    LogUtils.i(TAG, "onBufferingUpdate: true")
                    startBuffering = false
                    startSeeking = false
                    // Unlike the other branches, this one calls the listener directly on the
                    // calling thread instead of posting through m_handler.
                    if (mCaldalinPlayerListener != null) {
                        mCaldalinPlayerListener!!.onBufferingUpdate(this, true)
                    }
                }
                // ended
                Player.STATE_ENDED -> {
                    LogUtils.i(TAG, "onCompletion")
                    m_handler.post(object : Runnable {
                        override fun run() {
                            if (mCaldalinPlayerListener != null) {
                                mCaldalinPlayerListener!!.onCompletion(this@ExoSmartPlayerCallback)
                            }
                        }
                    })
                }
                else -> LogUtils.i(TAG, "default")
            }
        }
    }

    fun onError(e: Exception) {
        LogUtils.i(TAG, "onError " + e.message)
        onError = true
        // The code stays 1 for any exception that none of the branches below matches.
        var errorCode = 1
        if (e is UnsupportedDrmException) {
            // Special case DRM failures.
            errorCode = DRM_UNSUPPOERTED_EXCEPTION_CODE
        } else if (e is HttpDataSource.HttpDataSourceException) {
            errorCode = HTTP_DATA_SOURCE_EXCEPTION_CODE
        } else if (e is ExoPlaybackException && e.message != null && e.message!!.contains("HttpDataSource\$HttpDataSourceException")) {
            errorCode = HTTP_DATA_DISCONNECT_EXCEPTION_CODE
            val position = mCaldalinPlayerListener!!.getCurrentPositionRelative()
            val reconnectManager = ReconnectManager()
            reconnectManager.createTaskForReconnectPlayContent(context, 0, position)
        } else if (e is ExoPlaybackException && e.message != null && e.message!!.contains("UnknownHostException")) {
            // On the first failure in a row (count 0 to 1), a reconnect is scheduled and the
            // method returns without telling the listener. On later failures (1 to 2 and on), it
            // returns without doing anything.
            countUnknownHostException++
            if (countUnknownHostException > 1) {
                return
            }

            // Adds CORRECT_TIME_FOR_EPG to the relative position, so a position of 60000 is
            // requested as 65000.
            val position = mCaldalinPlayerListener!!.getCurrentPositionRelative() + CORRECT_TIME_FOR_EPG
            val reconnectManager = ReconnectManager()
            reconnectManager.createTaskForReconnectPlayContent(context, 0, position)
            return
        }
        countUnknownHostException = 0
        logError(e)
        // The posted Runnable captures this value, and the listener receives it as both of its
        // error arguments.
        val code = errorCode
        m_handler.post(object : Runnable {
            override fun run() {
                if (mCaldalinPlayerListener != null) {
                    mCaldalinPlayerListener!!.onError(this@ExoSmartPlayerCallback, code, code)
                }
            }
        })
    }

    /**
     * Logs a description of the failure under the DRM_ERROR tag. For exceptions of other types, or
     * an ExoPlaybackException with no cause message, it logs an empty string.
     */
    private fun logError(e: Exception) {
        var errorString: String? = ""
        if (e is UnsupportedDrmException) {
            // Special case DRM failures.
            // Below API 18 any DRM failure is reported as not supported, whatever its reason.
            errorString = if (Util.SDK_INT < 18) {
                "error_drm_not_supported"
            } else if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                "error_drm_unsupported_scheme"
            } else {
                "error_drm_unknown"
            }
        } else if (e is ExoPlaybackException) {
            // Only the cause's message is used; the ExoPlaybackException's own message is ignored
            // here.
            if (e.cause != null && e.cause!!.message != null) {
                errorString = e.cause!!.message
            }
        }

        Log.e("DRM_ERROR", errorString!!)
    }

    override fun onTimelineChanged(timeline: Int) {
        Log.d("PlayerListener", "onTimelineChanged:$timeline")

    }

    /**
     * Passes the track arrays to the listener unchanged, through the handler.
     */
    override fun onTracksChanged(trackInfos: Array<Array<Player.TrackInfo>>, ints: IntArray) {
        Log.d("PlayerListener", "onTracksChanged:$trackInfos$ints")
        m_handler.post(object : Runnable {
            override fun run() {
                if (mCaldalinPlayerListener != null) {
                    mCaldalinPlayerListener!!.onTracksChanged(trackInfos, ints)
                }
            }
        })

    }

    override fun onLoadingChanged(isLoading: Boolean) {
        Log.d("PlayerListener", "onLoadingChanged:$isLoading")

    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
        onStateChanged(playWhenReady, state)
    }

    override fun onPlayerError(e: ExoPlaybackException) {
        onError(e)
    }

    override fun onPositionDiscontinuity(position: Int) {
        Log.d("PlayerListener", "onPositionDiscontinuity:$position")
    }

    override fun onSeekProcessed() {
        Log.d("PlayerListener", "onSeekProcessed:")
    }

    /**
     * Calls the listener directly instead of posting through m_handler.
     */
    override fun onRenderedFirstFrame() {
        Log.d("PlayerListener", "onRenderedFirstFrame")
        if (mCaldalinPlayerListener != null) {
            mCaldalinPlayerListener!!.onRenderedFirstFrame()
        }
    }

    /**
     * DRM session failures take the same path as player errors. An UnsupportedDrmException gets
     * DRM_UNSUPPOERTED_EXCEPTION_CODE.
     */
    override fun onDrmSessionManagerError(exception: Exception) {
        Log.w(TAG, "onDrmSessionManagerError:", exception)
        onError(exception)
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        LogUtils.i(TAG, "onVideoSizeChanged width: $width height: $height")
        m_handler.post(object : Runnable {
            override fun run() {
                if (mCaldalinPlayerListener != null) {
                    mCaldalinPlayerListener!!.onVideoSizeChanged(this@ExoSmartPlayerCallback, width, height, pixelWidthHeightRatio)
                }
            }
        })
    }

    override fun onAudioCapabilitiesChanged(audioCapabilities: AudioCapabilities) {
        LogUtils.i(TAG, "onAudioCapabilitiesChanged")
        m_handler.post(object : Runnable {
            override fun run() {
                if (mCaldalinPlayerListener != null) {
                    mCaldalinPlayerListener!!.onAudioCapabilitiesChanged()
                }
            }
        })
    }

    /**
     * Call this before starting a seek, so the next ready state is reported as seek completion.
     */
    fun setStartSeeking() {
        startSeeking = true
    }

    fun setFirstPreparing() {
        firstPreparing = true
    }

    companion object {

        private val TAG = ExoSmartPlayerCallback::class.java.getSimpleName()

        /**
         * These codes go to the listener's onError. DRM failures use Integer.MAX_VALUE, and the
         * two HTTP cases use 404 and 405.
         */
        const val DRM_UNSUPPOERTED_EXCEPTION_CODE = Integer.MAX_VALUE
        const val HTTP_DATA_SOURCE_EXCEPTION_CODE = 404
        const val HTTP_DATA_DISCONNECT_EXCEPTION_CODE = 405
        const val UNKNOUN_HOST_EXCEPTION_CODE = 111

        /**
         * Added to the listener's relative position when reconnecting after the first
         * UnknownHostException.
         */
        const val CORRECT_TIME_FOR_EPG = 5000
    }

    /**
     * Runs after the property initializers and sets the same values they already hold.
     */
    init {
        firstPreparing = true
        onError = false
    }
}
