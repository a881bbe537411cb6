/*
 * Notification dialog that, each time it resumes, shows the profile-name input error as its title
 * and makes the confirm button visible.
 */
package com.torteria.tvbox.core.dialogs.tvProfiles;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;

import mv.medianet.app.android.R;

public class NameCanNotBeEmpty extends NotificationDialog {

    public NameCanNotBeEmpty()
    {
        super("NameCanNotBeEmpty", true);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // A null title or confirmButton skips only its own step.
        if (title != null)
            title.setText(R.string.profile_name_input_error);

        if (confirmButton != null)
            confirmButton.setVisibility(View.VISIBLE);
    }
}
