/*
 * Shows a purchase failure notice whose message always uses the same format string. The string is
 * filled with errorDetail, or with the unknown-error text when errorDetail is null or empty.
 */
package com.torteria.tvbox.core.dialogs;

import android.text.TextUtils;
import android.view.View;

import mv.medianet.app.android.R;

public class PurchaseFailedDialog extends NotificationDialog {

    public final String errorDetail;

    public PurchaseFailedDialog(String errorDetail, boolean isCancelable) {
        super("PurchaseFailedDialog", isCancelable);
        this.errorDetail = errorDetail;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (title != null)
            title.setText(R.string.common_dialog_purchase_failed_title);
        if (message != null) {
            message.setVisibility(View.VISIBLE);
            // The fallback keeps the same wording and only swaps the inserted detail. For example,
            // a null errorDetail yields the format filled with the unknown-error string.
            if (TextUtils.isEmpty(errorDetail))
                message.setText(getString(R.string.common_dialog_purchase_failed_message, getString(R.string.unknown_error)));
            else
                message.setText(getString(R.string.common_dialog_purchase_failed_message, errorDetail));
        }
        if (confirmButton != null)
            confirmButton.setText(android.R.string.ok);
    }
}
