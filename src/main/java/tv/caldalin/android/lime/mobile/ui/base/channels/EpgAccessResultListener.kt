/*
 * Handles the result of a channel access check for one EPG entry. When access is granted, it asks
 * the view holder for the entry's network recording. On either outcome it stores the recording, or
 * null on error, in the holder and then runs the media-position check that starts playback.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager

class EpgAccessResultListener(private val holder: BaseEpgPlayFragment.EpgViewHolder, private val epgDomain: EPGDomain?) : AccessToContentManager.IAccessChannelResult {

    override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel) {
        // epgDomain must not be null here; the !! throws if it is.
        holder.getNpvrRecord(epgDomain!!, object : NpvrManager.ICallback<RecordedProgramDomain?> {
            override fun onSuccess(result: RecordedProgramDomain?) {
                // The callback can come after the fragment is detached, and then nothing is
                // touched.
                if (holder.fragment.isAdded) {
                    holder.setRecord(epgDomain, result)
                    holder.checkMediaPositionAndStartProgramm(epgDomain, result)
                }
            }

            override fun onError(exception: Throwable) {
                if (holder.fragment.isAdded) {
                    // A failed lookup is treated as "no recording", so playback still goes ahead.
                    holder.setRecord(epgDomain, null)
                    holder.checkMediaPositionAndStartProgramm(epgDomain, null)
                }
            }
        })
    }

    override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel) {
    }
}
