/*
 * Reuses the notification dialog and, each time it resumes, sets the add-reminder title and
 * message.
 */
package com.torteria.tvbox.dialogs;

import android.view.View;

import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.android.R;

public class AddReminderDialog extends NotificationDialog
{
	protected AddReminderDialog()
	{
		super(null, false);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(title != null)
			title.setText(R.string.add_reminder_title);

		// On non-TV devices the cancel button keeps whatever visibility the base dialog gave it.
		if(cancelButton != null && CoreUtils.isTvDevice())
			cancelButton.setVisibility(View.VISIBLE);

		if(message != null)
		{
			message.setVisibility(View.VISIBLE);
			message.setText(R.string.add_reminder_message);
		}
	}
}
