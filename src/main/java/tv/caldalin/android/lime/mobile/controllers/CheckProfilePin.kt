/*
 * Decides whether the cached current profile may subscribe, unsubscribe or purchase, from a
 * numeric right on that profile. Purchase checks vodPurchaseRights, while subscribe and
 * unsubscribe check servicesPurchaseRights. Depending on the value, the caller's callbacks run at
 * once, or they are handed to listeners attached to a PIN input dialog or an OK dialog.
 */
package tv.caldalin.android.lime.mobile.controllers

import tv.caldalin.android.lime.mobile.content.DataCache
import tv.caldalin.android.lime.mobile.enums.EMessageType
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment

class CheckProfilePin(val context: ABaseActivity, val operation: OpType) {

    enum class OpType {
        Subscribe,
        Unsubscribe,
        Purchase
    }

    interface CheckProfilePinCallbacks {
        fun onOperationAllowed()
        fun onOperationNotAllowed()
    }

    /**
     * Returns at once; the outcome reaches callbacks directly for value 2, or through the dialog
     * listeners for values 0 and 1. Any other value matches no branch, so neither callback is
     * called.
     */
    fun checkPin(callbacks: CheckProfilePinCallbacks) {
        val profile = DataCache.getInst().curProfile
        var profileRestriction = profile.servicesPurchaseRights
        // The Purchase branch also switches the restriction source before yielding its name, which
        // is passed to the not-allowed dialog.
        val operationName = when (operation) {
            OpType.Purchase -> {
                profileRestriction = profile.vodPurchaseRights
                "Purchase"
            }
            OpType.Subscribe -> "Subscribe"
            OpType.Unsubscribe -> "Unsubscribe"
        }

        val operationIsAllowedMessage = "Operation is not allowed for this profile"

        // 0: not allowed, 1: PIN required, 2: allowed
        when (profileRestriction) {
            0 -> {

                val dialog = AlertDialogFragment.newInstanceOk(operationName, operationIsAllowedMessage, DialogButtonListener(callbacks))

                context.showDialog(dialog)
            }

            1 -> {
                context.showMessageWithInputData(EMessageType.MESSAGE_PIN_DIALOG, PinListener(callbacks))
            }

            2 -> {
                callbacks.onOperationAllowed()
            }
        }
    }
}
