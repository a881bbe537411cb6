/*
 * Shows a help address, the first entry of the login_need_help_urls array, both as text and as a
 * QR code. The views are looked up once in onCreateView and filled on every resume. Either one is
 * skipped when the layout lacks it.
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

public class NeedHelpFragment extends Fragment {
    public ImageView qrCodeImage = null;
    public TextView webAddressLabel = null;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_need_help, container, false);

        this.qrCodeImage = view.findViewById(R.id.QRCode);
        this.webAddressLabel = view.findViewById(R.id.webAddressLabel);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Show the help URL to customer
        final String url = CoreUtils.getFirstArrayString(R.array.login_need_help_urls);
        if (this.webAddressLabel != null) {
            this.webAddressLabel.setText(url);
        }

        // Show QR code with the web URL
        if (this.qrCodeImage != null) {
            // The QR encodes exactly the text shown above, so scanning it and typing it reach the
            // same address.
            Bitmap qrCode = CoreUtils.createQrCode(url);
            this.qrCodeImage.setImageBitmap(qrCode);
        }
    }
}
