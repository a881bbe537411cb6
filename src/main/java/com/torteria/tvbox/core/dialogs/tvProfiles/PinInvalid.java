/*
 * Notification dialog that, on every resume, hides the title and instead shows the incorrect-PIN
 * text in the message view, plus the confirm button.
 */
package com.torteria.tvbox.core.dialogs.tvProfiles;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;

import mv.medianet.app.android.R;

public class PinInvalid extends NotificationDialog {

    public PinInvalid()
    {
        super("PinInvalid", true);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // GONE frees the title's layout space, so the message takes its place.
        if (title != null)
            title.setVisibility(View.GONE);

        if (message != null)
        {
            // The message is shown explicitly because the base dialog's visibility for it is not
            // assumed here.
            message.setVisibility(View.VISIBLE);
            message.setText(R.string.pin_dialog_error_message_pin_incorrect);
        }

        if (confirmButton != null)
            confirmButton.setVisibility(View.VISIBLE);
    }
}
