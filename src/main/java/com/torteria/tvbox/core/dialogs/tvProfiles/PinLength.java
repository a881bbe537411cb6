/*
 * Notification dialog that, on every resume, shows the PIN length rule as its title and makes the
 * confirm button visible.
 */
package com.torteria.tvbox.core.dialogs.tvProfiles;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;

import mv.medianet.app.android.R;

public class PinLength extends NotificationDialog {

    public PinLength()
    {
        super("PinLength", true);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (title != null)
            title.setText(getResources().getQuantityString(R.plurals.profile_pin_length, 4, 4));

        if (confirmButton != null)
            confirmButton.setVisibility(View.VISIBLE);
    }
}
