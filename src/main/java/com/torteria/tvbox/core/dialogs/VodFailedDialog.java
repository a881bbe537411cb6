/*
 * Shows a fixed notice that VOD playback failed, with an OK button. The title, message and button
 * text are set on each resume, and the caller supplies the tag and whether the dialog is
 * cancelable.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.android.R;

public class VodFailedDialog extends NotificationDialog {

    public VodFailedDialog(String tag, boolean isCancelable) {
        super(tag, isCancelable);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (title != null)
            title.setText(R.string.common_dialog_vod_failed_title);
        if (message != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(R.string.common_dialog_vod_failed_message);
        }
        if (confirmButton != null)
            confirmButton.setText(android.R.string.ok);
    }
}
