/*
 * Handles a payment result. On success it marks costData active and refreshes the pay button with
 * it. On failure it shows the message through mContext, and the cast throws unless that is an
 * ABaseActivity.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials

import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.services.ServicesUpdatedEvent
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity

internal class PayResultCallback(private val owner: BaseNewSerialFragment) : ServicesUpdatedEvent.Callback {
    override fun onResult(success: Boolean, message: String?) {
        if (success) {
            owner.costData.isActive = true
            owner.updatePayButton(listOf(owner.costData))
        } else {
            (owner.mContext as ABaseActivity).showMessage(EMessageType.MESSAGE_WITH_TEXT, message)
        }
    }
}
