/*
 * Shows a player error to the user. The no-argument constructor leaves the description null, while
 * the other keeps the given one. onResume later fills the inherited title, message and confirm
 * button with player-error strings, setting each only when it is non-null.
 */
package com.torteria.tvbox.core.dialogs;

import android.text.TextUtils;
import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.android.R;

/**
 * Dialog that provides information about error
 * from the player
 */
public class PlayerErrorDialog extends NotificationDialog {
    public final String description;

    public PlayerErrorDialog() {
        super("PlayerErrorDialog", CoreUtils.isTvDevice());
        this.description = null;
    }

    public PlayerErrorDialog(String playerErrorDescription) {
        super("PlayerErrorDialog", CoreUtils.isTvDevice());
        this.description = playerErrorDescription;
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (title != null)
            title.setText(R.string.common_dialog_player_error_title);

        if (message != null) {
            message.setVisibility(View.VISIBLE);
            // A null or empty description falls back to the generic message; otherwise the
            // description is formatted into the longer message string.
            if(!TextUtils.isEmpty(description))
                message.setText(getString(R.string.common_dialog_player_error_message_with_desc, description));
            else
                message.setText(R.string.common_dialog_player_error_message);
        }

        if (confirmButton != null)
            confirmButton.setText(R.string.common_dialog_player_error_close);
    }
}
