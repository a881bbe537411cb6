/*
 * Notification dialog that, on every resume, shows the PIN-is-required text as its title and makes
 * the confirm button visible.
 */
package com.torteria.tvbox.core.dialogs.tvProfiles;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;

import mv.medianet.app.android.R;

public class PinCannotBeEmpty extends NotificationDialog {

    public PinCannotBeEmpty()
    {
        super("PinCannotBeEmpty", true);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Each view is null-checked, so a missing view skips only its own step.
        if (title != null)
            title.setText(R.string.profile_pin_is_required);

        if (confirmButton != null)
            confirmButton.setVisibility(View.VISIBLE);
    }
}
