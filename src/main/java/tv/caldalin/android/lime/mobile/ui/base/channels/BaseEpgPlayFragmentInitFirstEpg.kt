package tv.caldalin.android.lime.mobile.ui.base.channels

import android.util.Log

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.sdk.internal.utils.DateUtils

/**
 * Starts the selected programme, offering to continue from a saved position when there is one.
 */
suspend fun BaseEpgPlayFragment.initFirstEpgAsync(mSelectedEpgDomain: EPGDomain?, isResumePlay: Boolean) {
    // Reads the saved position off the main thread; null means nothing was saved and playback
    // starts from the beginning.
    var mediaPositionDomain: MediaPositionDomain? = withContext(Dispatchers.IO) { mediaPositionDomain() }

    if (mSelectedEpgDomain != null && mediaPositionDomain != null) {
        // The saved value is in seconds and is converted to milliseconds, e.g. 90.5 gives 90500.
        var playPosition: Long = (mediaPositionDomain.value * 1000).toLong()

        // A position within the programme length is relative and is moved to absolute time
        if (playPosition <= mSelectedEpgDomain.epg.endDate.time - mSelectedEpgDomain.epg.startDate.time) {
            // For example, 600 s in a programme starting at T becomes T + 600000. A larger value
            // is taken as already absolute.
            playPosition += mSelectedEpgDomain.epg.startDate.time
        }

        val playPositionRelative = (playPosition - mSelectedEpgDomain.epg.startDate.time).toInt()

        val progressTimeString = DateUtils.formatHoursMinutesSeconds(Date(playPosition))
        Log.d(TAG, "progress: $playPosition, progressRelative: $playPositionRelative")

        // Positions within the first 10 seconds (up to 10000 ms) start from the beginning without
        // asking.
        if (playPositionRelative - 10000 <= 0) {
            mEpgProgressRelative = 0
            initFirstEpg(mSelectedEpgDomain, 0, isResumePlay)
        } else {
            val dialog = AlertDialogFragment.newInstanceTwoButtons(
                getString(R.string.dialog_title_alert),
                getString(R.string.dialog_text_play_from_saved_pos, progressTimeString),
                initFirstEpgDialogListener(playPositionRelative, playPosition),
                getString(R.string.btn_yes),
                getString(R.string.btn_no_from_beginning)
            )

            mContext.showMessageDialog(dialog)
        }
    } else {
        initFirstEpg(mSelectedEpgDomain, 0, isResumePlay)
    }
}
