/*
 * Shows new customers a web address from CoreUtils.getUserPassUrl with its flag true, as text and,
 * where possible, as a QR code of the same address. On Amazon Fire TV the QR is replaced by the
 * company logo and the caption is hidden. A failed QR render shows a placeholder image and leaves
 * the loading spinner visible.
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

public class NewClientFragment extends Fragment {
    public ImageView qrCodeImage = null;
    public TextView descriptionLabel = null;
    public ProgressBar loadingSpinner = null;
    public TextView captionLabel = null;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_client, container, false);

        this.qrCodeImage = view.findViewById(R.id.QRCode);
        this.descriptionLabel = view.findViewById(R.id.QRCodeDescription);
        this.loadingSpinner = view.findViewById(R.id.QRCodeLoadingSpinner);
        this.captionLabel = view.findViewById(R.id.QRCodeCaption);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Generate the string to display
        String webLinkText = CoreUtils.getUserPassUrl(getContext(), true);

        // Show plain web address link
        this.descriptionLabel.setText(webLinkText);

        // Show QR code with the same web URL
        if (this.qrCodeImage != null) {
            Bitmap qrCode = CoreUtils.createQrCode(webLinkText);
            // The QR bitmap is built even on Fire TV, so the spinner below still reflects whether
            // rendering succeeded.
            if (CoreUtils.isAmazonFireTv()) {
                this.qrCodeImage.setImageResource(R.drawable.png_company_logo);
            } else if (qrCode == null) {
                this.qrCodeImage.setImageResource(R.drawable.ic_missing_channel_logo);
            } else {
                this.qrCodeImage.setImageBitmap(qrCode);
            }

            // The spinner is visible only when createQrCode returned null; it is set only inside
            // this block, so it keeps its layout state when there is no QR view.
            this.loadingSpinner.setVisibility((qrCode == null) ? View.VISIBLE : View.GONE);
        }
        if (this.captionLabel != null) {
            this.captionLabel.setVisibility(CoreUtils.isAmazonFireTv() ? View.GONE : View.VISIBLE);
        }
    }
}
