/*
 * Builds a full-screen, focusable popup offering three text actions and forwards two of them to
 * the supplied listener. Each generatePopup call inflates a fresh layout and returns the window
 * unshown, so the caller must display it.
 */
package tv.caldalin.android.lime.mobile.ui.base.popups

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import tv.caldalin.android.lime.mobile.R

class RemoteControlsSettingsPopupBuilder(
        val context: Context,
        private val listener: IRemoteControlsItemClickListener
) {
    fun generatePopup(): PopupWindow {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.popup_remote_controls_settings, null, false) as ViewGroup

        val chooseBox = layout.findViewById<View>(R.id.chooseBox) as TextView
        val unlink = layout.findViewById<View>(R.id.unlink) as TextView
        val cancel = layout.findViewById<View>(R.id.cancel) as TextView
        // The final true makes the window focusable, so it takes touch and key input while shown.
        val popupWindow = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

        chooseBox.setOnClickListener {
            popupWindow.dismiss()
            listener.onChooseBoxItemClick()
        }
        // Unlike choose box, unlink leaves the popup open; only choose box and cancel dismiss it.
        unlink.setOnClickListener { listener.onUnlinkItemClick() }
        cancel.setOnClickListener { popupWindow.dismiss() }
        return popupWindow
    }

    interface IRemoteControlsItemClickListener {
        fun onChooseBoxItemClick()
        fun onUnlinkItemClick()
    }
}
