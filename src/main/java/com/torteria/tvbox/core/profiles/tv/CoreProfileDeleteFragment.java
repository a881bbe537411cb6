/*
 * Shows a masked PIN field and a confirm button for deleting a profile, and focuses the PIN field
 * each time the screen resumes. The confirm button's click listener is attached in onResume and
 * removed in onPause, and the PIN field is paired with its show-PIN toggle through
 * PasswordEditTextController.
 */
package com.torteria.tvbox.core.profiles.tv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torteria.tvbox.core.dialogs.tvProfiles.PinInvalid;
import com.torteria.tvbox.core.widgets.PasswordEditTextController;

import mv.medianet.app.android.R;

public class CoreProfileDeleteFragment extends BaseProfileFragment implements View.OnClickListener {
	public EditText pinInput = null;
	public Button confirmButton = null;

	public PinInvalid invalidPinDialog = null;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tv_profile_delete, container, false);

		pinInput = rootView.findViewById(R.id.profileDeletePinInput);
		confirmButton = rootView.findViewById(R.id.profileDeleteConfirm);

		// The controller is given the fragment lifecycle along with the ids of the input and the
		// toggle, which it looks up in rootView.
		new PasswordEditTextController(getLifecycle(), rootView, R.id.profileDeletePinInput, R.id.profileDeleteShowPinInput);

		return rootView;
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public final void onPause() {
		super.onPause();

		if (confirmButton != null) {
			confirmButton.setOnClickListener(null);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		if (pinInput != null) {
			pinInput.requestFocus();
		}

		if (confirmButton != null) {
			confirmButton.setOnClickListener(this);
		}
	}
}
