/*
 * Edits the PIN and permission flags of the shared pending profile. onResume loads the profile
 * into the views and attaches the PIN watcher and click listeners, and onPause detaches them, so
 * edits flow into the profile only while the screen is resumed. The watcher and onClick write
 * straight into the profile object.
 */
package com.torteria.tvbox.core.profiles.tv;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.widgets.PasswordEditTextController;

import mv.medianet.app.android.R;

public class CoreProfileAdministrationFragment extends BaseProfileFragment implements View.OnClickListener {
	public EditText pinInput = null;
	public EditText pinRepeatInput = null;
	public ImageView canBuyCheckbox = null;
	public ImageView askPinCheckbox = null;
	public Button backButton = null;
	public Button confirmButton = null;
	public Group canBuyGroup = null;

	/**
	 * Any dialog still held when the screen resumes is dismissed and cleared there.
	 */
	public NotificationDialog pendingDialog = null;

	public final TextWatcher pinWatcher = new TextWatcher() {
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public final void afterTextChanged(Editable s) {
			String text = s.toString();
			// An emptied field stores an empty string, not null.
			if (TextUtils.isEmpty(text)) {
				profile.pin = "";
			} else {
				// Only the first four characters are kept in the profile: for input "123456" the
				// profile gets "1234", while the text field itself stays as typed.
				profile.pin = text.length() > 4 ? text.substring(0, 4) : text;
			}
		}
	};

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tv_profile_administration, container, false);

		pinInput = rootView.findViewById(R.id.profileAdministrationPinInput);
		pinRepeatInput = rootView.findViewById(R.id.profileAdministrationPinRepeatInput);
		canBuyCheckbox = rootView.findViewById(R.id.profileAdministrationCanBuyCheckbox);
		askPinCheckbox = rootView.findViewById(R.id.profileAdministrationAskPinCheckbox);
		backButton = rootView.findViewById(R.id.profileAdministrationBack);
		confirmButton = rootView.findViewById(R.id.profileAdministrationConfirm);
		canBuyGroup = rootView.findViewById(R.id.profileAdministrationCanBuyViewGroup);

		new PasswordEditTextController(getLifecycle(), rootView, R.id.profileAdministrationPinInput, R.id.profileAdministrationShowPinInput);
		new PasswordEditTextController(getLifecycle(), rootView, R.id.profileAdministrationPinRepeatInput, R.id.profileAdministrationShowPinRepeat);

		return rootView;
	}

	@Override
	public void onClick(View view) {
		if (view == canBuyCheckbox) {
			// The icon is chosen from the old value before the flag is flipped, so if canBuy was
			// true the box shows empty and the flag becomes false.
			boolean value = profile.canBuy;
			if (canBuyCheckbox != null) {
				canBuyCheckbox.setImageResource(value ? R.drawable.ic_checkbox_empty : R.drawable.ic_checkbox_checked);
			}
			profile.canBuy = !value;
		} else if (view == askPinCheckbox) {
			boolean value = profile.needsPinToLogin;
			if (askPinCheckbox != null) {
				askPinCheckbox.setImageResource(value ? R.drawable.ic_checkbox_empty : R.drawable.ic_checkbox_checked);
			}
			profile.needsPinToLogin = !value;
		}
	}

	@Override
	public final void onPause() {
		super.onPause();

		if (pinInput != null) {
			pinInput.removeTextChangedListener(pinWatcher);
		}
		if (canBuyCheckbox != null) {
			canBuyCheckbox.setOnClickListener(null);
		}
		if (askPinCheckbox != null) {
			askPinCheckbox.setOnClickListener(null);
		}
		if (backButton != null) {
			backButton.setOnClickListener(null);
		}
		if (confirmButton != null) {
			confirmButton.setOnClickListener(null);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		if (pinInput != null) {
			// The text is set before the watcher is attached, so loading the saved PIN does not
			// run the watcher back into the profile.
			pinInput.setText(profile.pin);
			pinInput.addTextChangedListener(pinWatcher);
			pinInput.requestFocus();
		}
		if (pinRepeatInput != null) {
			// The repeat field is prefilled with the same PIN, so both fields start out equal.
			pinRepeatInput.setText(profile.pin);
		}
		if (canBuyCheckbox != null) {
			// Only a true flag changes the icon; a false flag leaves whatever image the layout
			// supplies.
			if (profile.canBuy) {
				canBuyCheckbox.setImageResource(R.drawable.ic_checkbox_checked);
			}
			canBuyCheckbox.setOnClickListener(this);
		}
		if (askPinCheckbox != null) {
			if (profile.needsPinToLogin) {
				askPinCheckbox.setImageResource(R.drawable.ic_checkbox_checked);
			}
			askPinCheckbox.setOnClickListener(this);
		}
		if (backButton != null) {
			// When the manager is already initialized, the back button is hidden.
			backButton.setVisibility(isSetup ? View.GONE : View.VISIBLE);
			backButton.setOnClickListener(this);
		}
		if (confirmButton != null) {
			confirmButton.setOnClickListener(this);
		}

		if (pendingDialog != null) {
			pendingDialog.dismiss();
			pendingDialog = null;
		}

		// Once the manager is initialized, the can-buy controls show only for a master active
		// profile; before initialization their visibility stays as laid out.
		if (isSetup && canBuyGroup != null) {
			canBuyGroup.setVisibility(CoreApplication.instance.profileManager.getActiveProfile().isMaster ? View.VISIBLE : View.GONE);
		}
	}
}
