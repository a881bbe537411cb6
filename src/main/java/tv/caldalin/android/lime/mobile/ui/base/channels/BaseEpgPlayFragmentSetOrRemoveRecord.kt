/*
 * Receives the result of an access check for a channel and uses it to decide how one programme is
 * recorded through the fragment and NpvrManager. Granted access leads to either a single recording
 * or a series recording, while denied access only shows a message.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import android.text.TextUtils

import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager

class BaseEpgPlayFragmentSetOrRemoveRecord(private val fragment: BaseEpgPlayFragment, private val epgDomain: EPGDomain, private val npvrManager: NpvrManager) : AccessToContentManager.IAccessChannelResult {

    override fun onAccessGranted(accessState: AccessToContentManager.AccessToContentStateForChannel) {
        // A non-empty series number opens a dialog asking about the whole series: OK records the
        // series, and closing the dialog records only this programme.
        if (!TextUtils.isEmpty(epgDomain.epg.seriesNumber)) {
            fragment.mContext.showMessage(EMessageType.MESSAGE_REC_SERIES, object : ABaseMessageActivity.MessageOkCallback {
                override fun onMessageClose() {
                    fragment.createRecord(npvrManager, epgDomain)
                }

                override fun onMessageOk() {
                    fragment.createRecordSeries(npvrManager, epgDomain)
                }
            })
        } else {
            fragment.createRecord(npvrManager, epgDomain)
        }
    }

    override fun onAccessDenied(accessState: AccessToContentManager.AccessToContentStateForChannel) {
        // No recording is created here; the user only sees the low-access-level message.
        fragment.mContext.showMessage(EMessageType.MESSAGE_REC_LOW_ACCESS_LEVEL)
    }
}
