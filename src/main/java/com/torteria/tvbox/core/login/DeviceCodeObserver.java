/*
 * Keeps the device-code login screen of DeviceCodeFragment in step with each DeviceAuthDataModel
 * it observes, writing straight into the fragment's public view and timer fields. A null model, or
 * one missing its code or web address, puts "-" in the three labels. A complete model renders a QR
 * bitmap from qrCodeContent, replaces any running expiry countdown with a new one, fills the
 * address and code labels and hides the loading spinner. Each view is null-checked, so the
 * fragment may lack any of them.
 */
package com.torteria.tvbox.core.login;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.models.DeviceAuthDataModel;

public final class DeviceCodeObserver implements Observer<DeviceAuthDataModel> {
    public final DeviceCodeFragment fragment;

    public DeviceCodeObserver(final DeviceCodeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(@Nullable final DeviceAuthDataModel dataModel)
    {
        final DeviceCodeFragment deviceCodeFragment = fragment;

        // Only the code and web address are checked; in this branch the QR image, spinner and any
        // running timer are left as they were.
        if (dataModel == null || TextUtils.isEmpty(dataModel.code) || TextUtils.isEmpty(dataModel.webAddress))
        {
            final TextView webAddressLabel = deviceCodeFragment.webAddressLabel;
            if (webAddressLabel != null)
                webAddressLabel.setText("-");

            final TextView codeLabel = deviceCodeFragment.codeLabel;
            if (codeLabel != null)
                codeLabel.setText("-");

            final TextView expirationLabel = deviceCodeFragment.expirationLabel;
            if (expirationLabel != null)
                expirationLabel.setText("-");
        }
        else
        {
            final ImageView qrCodeImage = deviceCodeFragment.qrCodeImage;
            if (qrCodeImage != null)
                qrCodeImage.setImageBitmap(CoreUtils.createQrCode(dataModel.qrCodeContent));

            if (deviceCodeFragment.expirationLabel != null)
            {
                // The long literal makes the product long, so 600 seconds becomes 600000 ms
                // without int overflow for large values.
                final long expiration_ms_left = dataModel.expiresInSec * 1000L;

                // The old timer is cancelled before being replaced so two countdowns never both
                // drive the label; each new emission restarts from its own expiry.
                final CountDownTimer expirationTimer = deviceCodeFragment.expirationTimer;
                if (expirationTimer != null)
                    expirationTimer.cancel();
                deviceCodeFragment.expirationTimer = new ExpirationTimer(deviceCodeFragment, expiration_ms_left);
                deviceCodeFragment.expirationTimer.start();
            }

            final TextView webAddressLabel = deviceCodeFragment.webAddressLabel;
            if (webAddressLabel != null)
                webAddressLabel.setText(dataModel.webAddress);

            final TextView codeLabel = deviceCodeFragment.codeLabel;
            if (codeLabel != null)
                codeLabel.setText(dataModel.code);

            final View loadingSpinner = deviceCodeFragment.loadingSpinner;
            if (loadingSpinner != null)
                loadingSpinner.setVisibility(View.GONE);
        }
    }
}
