/*
 * Shows a notice that a player session limit was reached, and puts fixed texts into the parent's
 * title, message and confirm button each time the dialog resumes.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.android.R;

public class PlayerSessionLimitDialog extends NotificationDialog {

    public PlayerSessionLimitDialog() {
        // The device check fills the cancelable argument, so the dialog is cancelable on TV
        // devices only.
        super("PlayerSessionLimitDialog", CoreUtils.isTvDevice());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (title != null)
            title.setText(R.string.common_dialog_player_session_limit_title);
        if (message != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(R.string.common_dialog_player_session_limit_message);
        }
        if (confirmButton != null)
            confirmButton.setText(R.string.common_dialog_player_session_limit_close);
    }
}
