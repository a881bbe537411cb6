/*
 * Error screen after a failed login, with an OK button that returns to the previous screen and a
 * forgot-password button. On TV the forgot button opens the QR-based forgot-password screen;
 * elsewhere it opens the reset address directly. Click listeners and a client-state observer are
 * attached in onStart and removed in onStop, which also shuts the client down each time the screen
 * stops.
 */
package com.torteria.tvbox.core.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;

import app.callbacks.ObserverCallback;

import mv.medianet.app.android.R;

public class LoginFailedFragment extends Fragment implements View.OnClickListener {
    public Button okButton = null;
    public Button forgotButton = null;
    public TextView errorText = null;
    public TextView errorCodeText = null;

    /**
     * Added with observeForever in onStart, so it keeps receiving client-state changes until
     * onStop removes it.
     */
    public final ObserverCallback loginStateObserver = new ObserverCallback(this, 9);

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_failed, container, false);

        this.okButton = view.findViewById(R.id.loginFailedOkButton);
        this.forgotButton = view.findViewById(R.id.loginFailedForgotButton);
        this.errorText = view.findViewById(R.id.loginFailedErrorText);
        this.errorCodeText = view.findViewById(R.id.loginFailedErrorCodeText);

        return view;
    }

    @Override
    public final void onClick(View v) {
        if (v == this.okButton) {
            Navigation.findNavController(this.getView()).popBackStack();
        } else if (v == this.forgotButton) {
            // TV devices get a screen showing the address and its QR code, while other devices
            // open the address from the same helper through CoreUtils.openUrl.
            if (CoreUtils.isTvDevice()) {
                Navigation.findNavController(requireView()).navigate(R.id.action_to_forgotPasswordFragment, null, null);
            } else {
                String userPassUrl = CoreUtils.getUserPassUrl(getContext(), false);
                CoreUtils.openUrl(userPassUrl);
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (this.okButton != null) {
            this.okButton.setOnClickListener(this);
            // Touch devices mark the button activated; TV devices give it focus so the remote
            // starts on OK.
            if (!CoreUtils.isTvDevice()) {
                this.okButton.setActivated(true);
            } else {
                this.okButton.requestFocus();
            }
        }

        if (this.forgotButton != null) {
            this.forgotButton.setOnClickListener(this);
        }
        CoreApplication.instance.clientState.observeForever(loginStateObserver);
    }

    @Override
    public final void onStop() {
        CoreApplication.instance.clientState.removeObserver(loginStateObserver);

        if (this.okButton != null) {
            this.okButton.setOnClickListener(null);
        }
        if (this.forgotButton != null) {
            this.forgotButton.setOnClickListener(null);
        }

        // Runs on every stop after the observer is removed, so this screen does not react to the
        // state change the shutdown causes.
        CoreApplication.instance.shutdownClient();
        super.onStop();
    }
}
