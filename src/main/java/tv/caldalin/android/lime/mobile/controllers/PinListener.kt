package tv.caldalin.android.lime.mobile.controllers

import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener

/**
 * The PIN asked before an operation: the right one allows it, a wrong one or none refuses it.
 */
class PinListener(private val callbacks: CheckProfilePin.CheckProfilePinCallbacks) : APinListener {

    override fun onOkPin() {
        callbacks.onOperationAllowed()
    }

    override fun onFalsePin() {
        callbacks.onOperationNotAllowed()
    }

    override fun onCancelPin() {
        callbacks.onOperationNotAllowed()
    }
}
