/*
 * Shows a demo address, the first entry of login_try_demo_link_urls, as text and as a QR code. It
 * reuses the new-client layout but gives it its own title. Every resume sets the title, the label
 * and the QR, and hides the loading spinner.
 */
package com.torteria.tvbox.core.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.android.R;

public class TryDemoLinkFragment extends Fragment {
    public ImageView qrCodeImage = null;
    public TextView descriptionLabel = null;
    public ProgressBar loadingSpinner = null;
    public TextView titleLabel = null;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_client, container, false);
        // NB: This fragment is shown with "new client" UI.

        this.qrCodeImage = view.findViewById(R.id.QRCode);
        this.descriptionLabel = view.findViewById(R.id.QRCodeDescription);
        this.loadingSpinner = view.findViewById(R.id.QRCodeLoadingSpinner);
        // Unlike NewClientFragment, this screen keeps the title view so onResume can put the
        // try-demo title into the shared layout.
        this.titleLabel = view.findViewById(R.id.fragmentTitle);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Generate the string to display
        String webLinkText = CoreUtils.getFirstArrayString(R.array.login_try_demo_link_urls);

        // Show title and plain web address link
        if (this.titleLabel != null) {
            this.titleLabel.setText(R.string.login_fragment_try_demo_link);
        }
        if (this.descriptionLabel != null) {
            this.descriptionLabel.setText(webLinkText);
        }

        // Show QR code with the same web URL
        if (this.qrCodeImage != null) {
            Bitmap qrCode = CoreUtils.createQrCode(webLinkText);
            // The bitmap goes in as returned; there is no Fire TV logo or placeholder branch here.
            this.qrCodeImage.setImageBitmap(qrCode);
        }
        // The spinner is hidden on every resume, whether or not a QR bitmap was produced.
        this.loadingSpinner.setVisibility(View.GONE);
    }
}
