/*
 * Runs the username and password login screen, with itself as the click, editor-action and
 * text-change listener. onCreateView only looks up views. onResume shuts down the client, prefills
 * the last saved credentials, attaches the listeners, sets the first focus on TV and starts a
 * network poll that repeats every second. onPause reverses this. The login button checks that both
 * fields have at least 4 characters, saves any changed credentials, hands them to CoreApplication,
 * registers the client and navigates to the logging-in screen. The other buttons open in-app
 * screens on TV devices and web pages elsewhere.
 */
package com.torteria.tvbox.core.login;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDeepLinkRequest;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.helper.PCSettingsStorage;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.net.NetStateMon;
import com.torteria.tvbox.core.widgets.PasswordEditTextController;

import mv.medianet.app.android.R;

import app.login.SpaceRejectingFilter;

public class UserPassFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

	/**
	 * View references stay null until onCreateView and most uses null-check them, but loginButton
	 * is used unchecked, so the layout must contain it.
	 */
	public TextInputLayout usernameLayout = null;
	public TextInputLayout passwordLayout = null;
	public EditText usernameEdit = null;
	public EditText passwordEdit = null;
	public Button loginButton = null;
	public Button newClientButton = null;
	public Button forgotPasswordButton = null;
	public Button demoUserButton = null;
	public Button scanQrButton = null;
	public Button needHelpButton = null;
	public ImageView wifiStatusIcon = null;

	public final SpaceRejectingFilter inputFilter = new SpaceRejectingFilter();

	/**
	 * Bound to the main looper so the polling runnable can touch views on the UI thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	public final Runnable connCheckRunnable = new ConnCheckRunnable();

	/**
	 * Limits the no-network analytics event to once per resume; onPause clears it.
	 */
	public boolean noNetLogged = false;

	public class ConnCheckRunnable implements Runnable
	{
		@Override
		public void run()
		{
			final CoreApplication app = CoreApplication.instance;

			// Any state other than CONNECTED counts as offline, and the wifi icon shows only then.
			final boolean hasNetwork = (app.netStateMonitor.getStateInfo().first == NetStateMon.State.CONNECTED);

			if (wifiStatusIcon != null)
				wifiStatusIcon.setVisibility(hasNetwork ? View.GONE : View.VISIBLE);

			if (!hasNetwork)
			{
				if (!noNetLogged)
				{
					noNetLogged = true;
					app.analytics.logEvent("medianet_no_net_in_userpass", null);
				}
			}

            // The runnable reschedules itself every time, so only removeCallbacks in onPause ends
            // the chain.
            handler.postDelayed(connCheckRunnable, 1000);
		}
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// The changed field is found by comparing Editable identity, and only that field's error
		// is cleared.
		if (usernameLayout != null && usernameEdit != null && s == usernameEdit.getEditableText())
			usernameLayout.setError(null);
		else if (passwordLayout != null && passwordEdit != null && s == passwordEdit.getEditableText())
			passwordLayout.setError(null);

		// On non-TV devices the button tracks input live: "abc" with "secret" leaves it disabled
		// until the username reaches 4 characters. On TV it stays enabled and onClick shows the
		// errors instead.
		if (!CoreUtils.isTvDevice())
		{
			final String username = usernameEdit != null ? usernameEdit.getText().toString() : "";
			final String password = passwordEdit != null ? passwordEdit.getText().toString() : "";

			final boolean isUsernameValid = username.length() >= 4;
			final boolean isPasswordValid = password.length() >= 4;

			loginButton.setEnabled(isUsernameValid && isPasswordValid);
		}

		// Clearing the password restores the visibility-toggle end icon.
		if (passwordLayout != null && passwordEdit != null)
		{
			if (TextUtils.isEmpty(passwordEdit.getText()))
				passwordLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ref_layout_fragment_user_pass, container, false);

		usernameLayout = view.findViewById(R.id.userInput);
		passwordLayout = view.findViewById(R.id.passInput);
		loginButton = view.findViewById(R.id.loginButton);
		newClientButton = view.findViewById(R.id.loginNewClient);
		forgotPasswordButton = view.findViewById(R.id.loginForgotPassword);
		demoUserButton = view.findViewById(R.id.loginDemoUser);
		wifiStatusIcon = view.findViewById(R.id.wifiStatus);
		scanQrButton = view.findViewById(R.id.loginScanQr);
		usernameEdit = view.findViewById(R.id.userInputEditText);
		passwordEdit = view.findViewById(R.id.passInputEditText);
		needHelpButton = view.findViewById(R.id.loginNeedHelp);
		// Built against the fragment lifecycle; no reference to it is kept here.
		new PasswordEditTextController(getLifecycle(), view, R.id.passInputEditText, R.id.loginShowPassword);

		return view;
	}

	@Override
	public void onClick(View v)
	{
		// The edit fields get this click listener only on some TV devices (see onResume), so
		// selecting them there opens the keyboard.
		if (v == usernameEdit)
		{
			UiUtils.showKeyboard(usernameEdit);
		}
		else if (v == passwordEdit)
		{
			UiUtils.showKeyboard(passwordEdit);
		}
		else if (v == loginButton)
		{
			final String username = usernameEdit != null ? usernameEdit.getText().toString() : "";
			final String password = passwordEdit != null ? passwordEdit.getText().toString() : "";

			// The username is checked first, so at most one field error is shown per click.
			if (username.length() < 4)
			{
				if (usernameLayout != null)
				{
					usernameLayout.setError(getContext().getString(R.string.login_err_bad_username));
					usernameLayout.requestFocus();
				}
			}
			else if (password.length() < 4)
			{
				if (usernameLayout != null)
				{
					passwordLayout.setError(getContext().getString(R.string.login_err_bad_pass));
					passwordLayout.requestFocus();
				}
			}
			else
			{
				final CoreApplication application = CoreApplication.instance;

				final PCSettings settings = application.settings;
				final PCSettingsStorage storage = settings.storage;

				// Saving a different username also resets lastProfile to -1, writing it only when
				// it is not already -1. Note that put takes the value before the key.
				if (!storage.getString("lastUsername", "").equals(username))
				{
					storage.put(username, "lastUsername");
					if (storage.getInt("lastProfile", -1) != -1)
						storage.put(-1, "lastProfile");
				}

				if (!storage.getString("lastPassword", "").equals(password))
					storage.put(password, "lastPassword");

				// Credentials are set before registerClient, then the screen moves on, whatever
				// the outcome of registration.
				application.setMwCredentials(username, password, false);
				application.registerClient();

				Navigation.findNavController(requireView()).navigate(R.id.loggingInFragment, null, null);
			}
		}
		else if (v == forgotPasswordButton)
		{
			// Both this branch and the new-client branch call getUserPassUrl off TV, with false
			// here and true there.
			if (CoreUtils.isTvDevice())
			{
				Navigation.findNavController(requireView()).navigate(R.id.action_to_forgotPasswordFragment, null, null);
			}
			else
			{
				CoreUtils.openUrl(CoreUtils.getUserPassUrl(getContext(), false));
			}
		}
		else if (v == newClientButton)
		{
			if (CoreUtils.isTvDevice())
				Navigation.findNavController(requireView()).navigate(NavDeepLinkRequest.Builder.fromUri(Uri.parse(getContext().getString(R.string.nav_deeplink_new_client_fragment))).build());
			else
				CoreUtils.openUrl(CoreUtils.getUserPassUrl(getContext(), true));
		}
		else if (v == demoUserButton)
		{
			//set demo user credentials and log in
			final String username = "sampleaccount";
			final String password = "<DEMO_PASSWORD>";

			CoreApplication.instance.setMwCredentials(username, password, false);
			CoreApplication.instance.registerClient();

			Navigation.findNavController(requireView()).navigate(R.id.loggingInFragment, null, null);
		}
		else if (v == scanQrButton)
		{
			Navigation.findNavController(getView()).navigate(R.id.deviceCodeFragment, null, null);
		}
		else if (v == needHelpButton)
		{
			if (CoreUtils.isTvDevice())
			{
				Navigation.findNavController(requireView()).navigate(R.id.action_to_needHelpFragment, null, null);
			}
			else
			{
				// Only the first array entry is used; an empty entry opens nothing.
				final String needHelpUrl = CoreUtils.getFirstArrayString(R.array.login_need_help_urls);
				if (!TextUtils.isEmpty(needHelpUrl))
					CoreUtils.openUrl(needHelpUrl);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// DONE on the username moves the keyboard to the password field; on the password it runs
		// the login button's click, with the same validation. Other actions return false so
		// default handling applies.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			UiUtils.hideKeyboard((EditText) v);
			if (v == usernameEdit)
			{
				UiUtils.showKeyboard(passwordEdit);
			}
			else if (v == passwordEdit)
			{
				loginButton.requestFocus();
				loginButton.performClick();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Stops the poll and resets the flag so the next resume can log the no-network event
		// again.
		handler.removeCallbacks(connCheckRunnable);
		noNetLogged = false;

		loginButton.setOnClickListener(null);

		if (usernameEdit != null)
		{
			usernameEdit.setOnEditorActionListener(null);
			usernameEdit.removeTextChangedListener(this);
			usernameEdit.setOnClickListener(null);
		}
		if (passwordEdit != null)
		{
			passwordEdit.setOnEditorActionListener(null);
			passwordEdit.removeTextChangedListener(this);
			passwordEdit.setOnClickListener(null);
		}
		if (newClientButton != null)
			newClientButton.setOnClickListener(null);

		if (forgotPasswordButton != null)
			forgotPasswordButton.setOnClickListener(null);

		if (demoUserButton != null)
			demoUserButton.setOnClickListener(null);

		if (scanQrButton != null)
			scanQrButton.setOnClickListener(null);

		if (needHelpButton != null)
			needHelpButton.setOnClickListener(null);

		//hide keyboard
		UiUtils.hideKeyboard(usernameEdit);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		final CoreApplication app = CoreApplication.instance;

		// Every return to this screen shuts down the client before a new login is attempted.
		app.shutdownClient();

		final String username = app.settings.storage.getString("lastUsername", "");
		final String password = app.settings.storage.getString("lastPassword", "");

		if (usernameEdit != null)
		{
			if (CoreUtils.isTvDevice() && !CoreUtils.isAmazonFireTv())
				usernameEdit.setOnClickListener(this);

			// setFilters replaces any filters the field already had, including ones set in the
			// layout.
			usernameEdit.setFilters(new InputFilter[] { inputFilter });

			// The text is set before the watcher is added at the end of onResume, so this prefill
			// does not trigger afterTextChanged.
			usernameEdit.setText(username);
		}

		if (passwordEdit != null)
		{
			if (CoreUtils.isTvDevice() && !CoreUtils.isAmazonFireTv())
				passwordEdit.setOnClickListener(this);
			passwordEdit.setText(password);

			if (TextUtils.isEmpty(password) && passwordLayout != null)
				passwordLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
		}

		if (usernameEdit != null)
		{
			usernameEdit.setOnEditorActionListener(this);
			usernameEdit.addTextChangedListener(this);
		}

		if (passwordEdit != null)
		{
			passwordEdit.setOnEditorActionListener(this);
			passwordEdit.addTextChangedListener(this);
		}

		// On TV, focus goes to the first empty field, otherwise to the login button.
		if (CoreUtils.isTvDevice())
		{
			if (usernameEdit != null && (usernameEdit.getText().toString()).isEmpty())
				usernameEdit.requestFocus();
			else if(passwordEdit != null && (passwordEdit.getText().toString()).isEmpty())
				passwordEdit.requestFocus();
			else
				loginButton.requestFocus();
		}

		loginButton.setOnClickListener(this);

		if (newClientButton != null)
			newClientButton.setOnClickListener(this);

		if (forgotPasswordButton != null)
			forgotPasswordButton.setOnClickListener(this);

		if (demoUserButton != null)
		{
			// The demo button is made visible on every resume, whatever its layout visibility.
			demoUserButton.setVisibility(View.VISIBLE);

			demoUserButton.setOnClickListener(this);
		}

		if (needHelpButton != null)
		{
			needHelpButton.setOnClickListener(this);
		}

		if (!CoreUtils.isTvDevice())
		{
			loginButton.setActivated(true);
		}

		if (scanQrButton != null)
			scanQrButton.setOnClickListener(this);

		// The first check runs as soon as the main looper gets to it, and then repeats every
		// second.
		handler.post(connCheckRunnable);
	}
}
