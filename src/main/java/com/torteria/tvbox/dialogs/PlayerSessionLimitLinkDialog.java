/*
 * Changes the session-limit dialog each time it resumes. It shows the link message, relabels the
 * close button and makes it visible, and gives the confirm button its link label.
 */
package com.torteria.tvbox.dialogs;

import android.view.View;

import com.torteria.tvbox.core.dialogs.PlayerSessionLimitDialog;

import mv.medianet.app.android.R;

public class PlayerSessionLimitLinkDialog extends PlayerSessionLimitDialog
{
	@Override
	public void onResume()
	{
		super.onResume();

		if(message != null)
		{
			message.setVisibility(View.VISIBLE);
			message.setText(R.string.common_dialog_player_session_limit_link_message);
		}

		if(confirmButton != null)
			confirmButton.setText(R.string.action_buy);

		// The close button is made visible whatever setting the base dialog applied.
		if(cancelButton != null)
		{
			cancelButton.setText(R.string.common_dialog_player_session_limit_close);
			cancelButton.setVisibility(View.VISIBLE);
		}

		if(confirmButton != null)
		{
			confirmButton.setText(R.string.common_dialog_player_session_limit_link_confirm);
			// Focus goes to the confirm button once the dialog has resumed.
			confirmButton.requestFocus();
		}
	}
}
