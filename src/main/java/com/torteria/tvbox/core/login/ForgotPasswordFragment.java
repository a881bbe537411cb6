/*
 * Shows where to reset a password, both as a plain address and as a QR code of the same address.
 * Both are refreshed on every resume from CoreUtils.getUserPassUrl with its flag false. Either
 * view is skipped if the layout lacks it.
 */
package com.torteria.tvbox.core.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.android.R;

public class ForgotPasswordFragment extends Fragment {
    public ImageView qrCodeImage = null;
    public TextView webAddressLabel = null;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        this.qrCodeImage = view.findViewById(R.id.QRCode);
        this.webAddressLabel = view.findViewById(R.id.webAddressLabel);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Show the "password remind" URL to customer
        final String url = CoreUtils.getUserPassUrl(this.getContext(), false);
        if (this.webAddressLabel != null) {
            this.webAddressLabel.setText(url);
        }

        // Show QR code with the web URL
        if (this.qrCodeImage != null) {
            // The QR encodes exactly the text shown in the label, so scanning it and typing it
            // reach the same address.
            Bitmap qrCode = CoreUtils.createQrCode(url);
            this.qrCodeImage.setImageBitmap(qrCode);
        }
    }
}
