/*
 * Loads the saved playback position of an EPG entry and decides where playback starts.
 * onCreateLoader builds a loader for the entry id. onLoadFinished destroys the loader, then either
 * starts from the beginning or asks in a two-button dialog whether to resume. Every path through
 * onLoadFinished ends in holder.startProgramm, except when the fragment is no longer added.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import android.os.Bundle
import android.util.Log

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import java.util.Date

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain
import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.sdk.internal.utils.DateUtils

class EpgMediaPositionLoaderCallbacks(
    private val holder: BaseEpgPlayFragment.EpgViewHolder,
    private val epgDomain: EPGDomain,
    private val record: RecordedProgramDomain?
) : LoaderManager.LoaderCallbacks<List<MediaPositionDomain>> {

    override fun onCreateLoader(idLoader: Int, bundle: Bundle?): Loader<List<MediaPositionDomain>> {
        return MediaPositionsLoader(holder.fragment.mContext, epgDomain.id)
    }

    override fun onLoadFinished(listLoader: Loader<List<MediaPositionDomain>>, mediaPositionDomains: List<MediaPositionDomain>?) {
        //вдруг фрагмент уже не добавлен?
        if (!holder.fragment.isAdded) {
            return
        }
        // The ID is freed so that the next load under it builds a new loader instead of reusing
        // this one with its old result.
        holder.fragment.mContext.supportLoaderManager.destroyLoader(BaseEpgPlayFragment.ID_LOADER_MEDIA_POSITION)
        if (mediaPositionDomains == null || mediaPositionDomains.isEmpty() || mediaPositionDomains[0] == null) {
            holder.startProgramm(epgDomain)
        } else {
            // The stored value is in seconds and is converted to milliseconds.
            var progress = mediaPositionDomains[0].value * 1000
            // A value no longer than the programme is taken as an offset and made absolute. For a
            // 60-minute programme with 600 s stored, 600000 <= 3600000, so progress = start +
            // 600000 and progressRelative = 600000.
            if (progress <= epgDomain.epg.endDate.time - epgDomain.epg.startDate.time) {
                progress = progress + epgDomain.epg.startDate.time
            }
            var progressRelative = (progress - epgDomain.epg.startDate.time).toInt()

            // The dialog text shows this as a time, formatted as hours, minutes and seconds.
            var positionText: String = DateUtils.formatHoursMinutesSeconds(Date(progress))

            //корректировки если есть запись
            if (record != null) {
                // With a recording, mRecordDecMin minutes are added; for example, 5 adds 300000
                // ms.
                progressRelative += holder.fragment.mRecordDecMin * 60 * 1000
            }

            Log.d(holder.fragment.TAG, "progress: " + progress + ", progressRelative: " + progressRelative)

            // Positions within the first 10 s (progressRelative <= 10000) skip the dialog and play
            // from the start.
            if (progressRelative - 10 * 1000 <= 0) {
                holder.fragment.mEpgProgressRelative = 0
                holder.startProgramm(epgDomain)
                return
            }
            val fragment = AlertDialogFragment.newInstanceTwoButtons(
                holder.fragment.getString(R.string.dialog_title_alert),
                holder.fragment.getString(R.string.dialog_text_play_from_saved_pos, positionText),
                object : ADialog.ABtnListener() {
                    override fun doOkClick() {
                        // Only the confirm button resumes at the saved offset; cancel and close
                        // both reset it to 0.
                        holder.fragment.mEpgProgressRelative = progressRelative
                        holder.startProgramm(epgDomain)
                    }

                    override fun doCancelClick() {
                        holder.fragment.mEpgProgressRelative = 0
                        holder.startProgramm(epgDomain)
                    }

                    override fun doCloseClick() {
                        holder.fragment.mEpgProgressRelative = 0
                        holder.startProgramm(epgDomain)
                    }
                },
                holder.fragment.getString(R.string.btn_yes), holder.fragment.getString(R.string.btn_no_from_beginning))
            holder.fragment.mContext.showMessageDialog(fragment)
        }
    }

    override fun onLoaderReset(loader: Loader<List<MediaPositionDomain>>) {}
}
