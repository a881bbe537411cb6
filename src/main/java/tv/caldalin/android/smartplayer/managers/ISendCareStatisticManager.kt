/*
 * Declares the calls that report session start, player status, program changes, bitrate, join
 * time, buffer underruns, authorization and keep-alive, plus creation and lookup of a CSI string.
 */
package tv.caldalin.android.smartplayer.managers

import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus

interface ISendCareStatisticManager {

    fun sessionStart(status: ECareStatisticStatus, contentId: Long?, programId: Long?)
    fun sendMetaContentAction(profileId: Long, actionType: String, assetId: Int)
    /**
     * diff and time default to null, so a status can be reported on its own.
     */
    fun playerStatus(status: ECareStatisticStatus, diff: Int? = null, time: Long? = null)
    fun changeProgram(channelId: Long, programId: Long)
    fun bitrateChange(bitrate: Long)
    fun joinTime(joinTime: Long)
    fun bufUnderRuns(joinTime: Long)
    fun sendAuthorization(result: ECareStatisticStatus)
    fun keepAlive(status: ECareStatisticStatus)
    fun joinTimeAndSend(joinTime: Long)
    fun generateCsi()
    /**
     * The result is nullable, so callers must handle null.
     */
    fun getCsi(): String?

}
