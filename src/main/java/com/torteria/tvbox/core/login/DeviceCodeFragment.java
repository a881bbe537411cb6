/*
 * Device-code login screen that holds views for a QR code, an address, the code, a spinner and an
 * expiry countdown. On resume it clears stored middleware credentials, registers the client, and
 * observes device authorisation and client state. On pause it cancels the countdown, stops both
 * observations, and shuts the client down unless a device code has been requested. The observers
 * are added with observeForever, so only the removal in onPause stops them firing after the screen
 * leaves.
 */
package com.torteria.tvbox.core.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;

import app.callbacks.ObserverCallback;

import mv.medianet.app.android.R;

public class DeviceCodeFragment extends Fragment {
    public ImageView qrCodeImage = null;
    public TextView webAddressLabel = null;
    public TextView codeLabel = null;
    public ProgressBar loadingSpinner = null;
    /**
     * Countdown for the code's validity; cancelled in onPause when set.
     */
    public CountDownTimer expirationTimer = null;
    public TextView expirationLabel = null;

    public final ObserverCallback loginStateObserver = new ObserverCallback(this, 8);

    public final DeviceCodeObserver serviceStateObserver =
            new DeviceCodeObserver(this);

    /**
     * When true, onPause keeps the client running so the requested code stays usable.
     */
    public boolean deviceCodeRequested = false;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_code, container, false);

        this.qrCodeImage = view.findViewById(R.id.QRCode);
        this.webAddressLabel = view.findViewById(R.id.webAddressLabel);
        this.codeLabel = view.findViewById(R.id.codeLabel);
        this.loadingSpinner = view.findViewById(R.id.QRCodeLoadingSpinner);
        this.expirationLabel = view.findViewById(R.id.codeExpiration);

        return view;
    }

    @Override
    public final void onPause() {
        if (this.expirationTimer != null) {
            this.expirationTimer.cancel();
        }

        TVBoxApplication app = CoreApplication.instance;
        app.clientState.removeObserver(loginStateObserver);
        app.deviceAuth.removeObserver(serviceStateObserver);

        // Services are kept only while a device code is requested
        if (!this.deviceCodeRequested) {
            app.shutdownClient();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        TVBoxApplication app = CoreApplication.instance;

        // Credentials are cleared before registering so the client starts without a stored login.
        app.setMwCredentials(null, null, false);

        app.registerClient();

        // The observers are attached after the client is registered, so the first values they see
        // come from the new registration.
        app.deviceAuth.observeForever(serviceStateObserver);
        app.clientState.observeForever(loginStateObserver);

        if (this.qrCodeImage != null) {
            this.qrCodeImage.requestFocus();
        }
    }
}
