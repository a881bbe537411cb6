/*
 * Provides a dialog button listener whose OK click does nothing.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels

import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog

class RecordDialogButtonListener : ADialog.ABtnListener() {

    override fun doOkClick() {
    }
}
