/*
 * Reports playback and authorization statistics through the statistics DAO taken from
 * MetaDataManager.factoryDAO. Each send runs on a new thread, so the caller does not wait on the
 * DAO. All sends except sendMetaContentAction are skipped unless EAppVariant.isUseSmartCare
 * accepts the app variant. Events carry the session id csi, which sendAuthorization creates when
 * none exists. A join time recorded by joinTime waits for the next SESSIONSTART, which sends it as
 * JOINTIME.
 */
package tv.caldalin.android.lime.mobile.managers

import android.text.TextUtils

import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.content.MetaDataManager
import tv.caldalin.android.sdk.SdkException
import tv.caldalin.android.smartplayer.enums.EAppVariant
import tv.caldalin.android.smartplayer.enums.ECareStatisticEvent
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager

class SendCareStatisticManager(private val appVariant: EAppVariant) :
    ISendCareStatisticManager {

    /**
     * Session id passed with every event; it stays null until generateCsi runs.
     */
    private var csi: String? = null
    /**
     * Join time waiting for the next SESSIONSTART, where 0 means none is pending; guarded by this
     * object's monitor because worker threads read and clear it.
     */
    private var joinTime: Long = 0

    override fun sendAuthorization(status: ECareStatisticStatus) {
        // An id is created only when none exists, so repeated authorizations reuse it.
        if (TextUtils.isEmpty(csi)) {
            generateCsi()
        }
        sendAuthStatus(ECareStatisticEvent.AUTH, status.name)
    }

    override fun bitrateChange(value: Long) {
        sendShortStatus(ECareStatisticEvent.BITRATECHANGE, value.toString())
    }

    override fun joinTime(value: Long) {
        synchronized(this) { joinTime = value }
    }

    override fun joinTimeAndSend(value: Long) {
        sendShortStatus(ECareStatisticEvent.JOINTIME, value.toString())
        // The value is sent here, so the next SESSIONSTART reports no join time.
        synchronized(this) { joinTime = 0 }
    }

    override fun bufUnderRuns(value: Long) {
        // A buffer underrun drops any pending join time, so the next SESSIONSTART sends no
        // JOINTIME.
        synchronized(this) { joinTime = 0 }
        sendShortStatus(ECareStatisticEvent.BUF_UNDERRUNS, value.toString())
    }

    override fun changeProgram(channelId: Long, programId: Long) {
        sendStatus(ECareStatisticEvent.PROGRAM_CHANGED, null, channelId, programId, null)
    }

    override fun keepAlive(status: ECareStatisticStatus) {
        sendStatus(ECareStatisticEvent.KEEPALIVE, status, null, null, null)
    }

    override fun playerStatus(status: ECareStatisticStatus, diff: Int?, time: Long?) {
        sendPlayerStatus(ECareStatisticEvent.PLAYER_STATUS, status?.name, diff, time)
    }

    override fun sessionStart(status: ECareStatisticStatus, contentId: Long?, programId: Long?) {
        sendStatus(ECareStatisticEvent.SESSIONSTART, status, contentId, programId)
    }

    /**
     * The empty if-branch makes the call a no-op when SmartCare is off; the DAO call itself runs
     * later on the started thread.
     */
    private fun sendShortStatus(event: ECareStatisticEvent, values: String) = if (!EAppVariant.isUseSmartCare(appVariant)) {
    } else try {
        Thread(Runnable {
            val mFactoryDAO = MetaDataManager.factoryDAO
            if (mFactoryDAO != null) {
                val statisticsDAO = mFactoryDAO.statisticsDAO
                statisticsDAO?.sendEvent(csi, event.name, values)
            }
        }).start()
    } catch (e: SdkException) {
        e.printStackTrace()
    }

    private fun sendAuthStatus(event: ECareStatisticEvent, values: String) {
        if (!EAppVariant.isUseSmartCare(appVariant)) return

        // Any Throwable from the DAO call is swallowed on the worker thread, so a failed
        // authorization report cannot crash the app.
        Thread {
            try {
                val mFactoryDAO = MetaDataManager.factoryDAO
                if (mFactoryDAO != null) {
                    val statisticsDAO = mFactoryDAO.statisticsDAO
                    statisticsDAO?.sendAuthEvent(
                        csi,
                        event.name,
                        values,
                        BaseBuildConfigConstants.VERSION_NAME
                    )
                }
            } catch (ignore: Throwable) {
            }
        }.start()
    }

    private fun sendPlayerStatus(event: ECareStatisticEvent, values: String?, diff: Int?, time: Long?) = if (!EAppVariant.isUseSmartCare(appVariant)) {
    } else try {
        Thread(Runnable {
            // Direction becomes text plus a non-negative size: diff 30 sends "fwd" and 30, diff
            // -30 sends "bwd" and 30, diff 0 sends "bwd" and 0, and null sends neither.
            var diffEdited: String? = null
            var differ = diff
            if (differ != null) {
                if (differ > 0) {
                    diffEdited = "fwd"
                } else {
                    differ = -differ
                    diffEdited = "bwd"
                }
            }
            val mFactoryDAO = MetaDataManager.factoryDAO
            if (mFactoryDAO != null) {
                val statisticsDAO = mFactoryDAO.statisticsDAO
                statisticsDAO?.sendPlayerStatus(csi, event.name, values, time, diffEdited, differ)
            }
        }).start()
    } catch (e: SdkException) {
        e.printStackTrace()
    }

    /**
     * This overload fills the long sendEvent form with nulls; it serves PROGRAM_CHANGED and
     * KEEPALIVE.
     */
    private fun sendStatus(event: ECareStatisticEvent, status: ECareStatisticStatus?, contentId: Long?, programId: Long?, values: String?) = if (!EAppVariant.isUseSmartCare(appVariant)) {
    } else try {
        Thread(Runnable {
            val mFactoryDAO = MetaDataManager.factoryDAO
            if (null != mFactoryDAO) {
                val statisticsDAO = mFactoryDAO.statisticsDAO
                statisticsDAO?.sendEvent(csi, event.name, status?.name, null, contentId, programId, values, null, null, null, null, null)
            }
        }).start()
    } catch (e: SdkException) {
        e.printStackTrace()
    }

    /**
     * This overload adds the app version and, for SESSIONSTART, flushes the pending join time
     * after the session event.
     */
    private fun sendStatus(event: ECareStatisticEvent, status: ECareStatisticStatus?, contentId: Long?, programId: Long?) = if (!EAppVariant.isUseSmartCare(appVariant)) {
    } else try {
        Thread(Runnable {
            val mFactoryDAO = MetaDataManager.factoryDAO
            if (mFactoryDAO != null) {
                val statisticsDAO = mFactoryDAO.statisticsDAO
                statisticsDAO?.sendEvent(
                    csi,
                    event.name,
                    status?.name,
                    contentId,
                    programId,
                    BaseBuildConfigConstants.VERSION_NAME
                )
            }

            // join time logic
            if (event == ECareStatisticEvent.SESSIONSTART) {
                // Reading and clearing under one lock hands a join time to exactly one session
                // start, even if joinTime is called meanwhile.
                val pendingJoinTime = synchronized(this@SendCareStatisticManager) {
                    val pending = joinTime
                    joinTime = 0
                    pending
                }
                if (pendingJoinTime != 0L) {
                    val mFactoryDAO1 = MetaDataManager.factoryDAO
                    if (mFactoryDAO1 != null) {
                        val statisticsDAO = mFactoryDAO1.statisticsDAO
                        statisticsDAO?.sendEvent(
                            csi,
                            ECareStatisticEvent.JOINTIME.name,
                            pendingJoinTime.toString()
                        )
                    }
                }
                // DVR session starts are followed by a play status, sent from this worker thread.
                if (status == ECareStatisticStatus.DVRS || status == ECareStatisticStatus.DVRLS) {
                    playerStatus(ECareStatisticStatus.play)
                }
            }
        }).start()
    } catch (e: SdkException) {
        e.printStackTrace()
    }

    override fun generateCsi() {
        val mFactoryDAO = MetaDataManager.factoryDAO
        // The id is uid#deviceType#current millis, where a missing DAO or provider becomes the
        // text "null". Hex-encoding each byte turns a text such as "a#b#5" into "6123622335".
        val sb = (mFactoryDAO?.metadataProvider?.uid + "#" +
                mFactoryDAO?.metadataProvider?.deviceType + "#" +
                System.currentTimeMillis()).toByteArray()
        val hexString = StringBuffer()
        for (b in sb) {
            val unsignedByte = b.toInt() and 0xFF
            // Pads values below 16 so every byte takes two hex digits, for example 0x0A becomes
            // "0a".
            if (unsignedByte < 16)
                hexString.append("0")
            hexString.append(Integer.toHexString(unsignedByte))
        }
        csi = hexString.toString()
    }

    override fun getCsi(): String? {
        return csi
    }

    override fun sendMetaContentAction(profileId: Long, actionType: String, assetId: Int) {
        try {
            Thread(Runnable {
                val mFactoryDAO = MetaDataManager.factoryDAO
                if (mFactoryDAO != null) {
                    val statisticsDAO = mFactoryDAO.statisticsDAO
                    statisticsDAO?.sendMetaContentAction(profileId, actionType, assetId)
                }
            }).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
