package tv.caldalin.android.lime.mobile.controllers

import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog

/**
 * The message that the profile may not do the operation: closing it refuses the operation.
 */
class DialogButtonListener(private val callbacks: CheckProfilePin.CheckProfilePinCallbacks) : ADialog.ABtnListener() {

    override fun doOkClick() {
        callbacks.onOperationNotAllowed()
    }

    override fun doCloseClick() {
        callbacks.onOperationNotAllowed()
    }
}
