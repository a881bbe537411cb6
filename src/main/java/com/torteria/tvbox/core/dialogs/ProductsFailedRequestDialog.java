/*
 * Shows a notice that a products request failed. The message includes failureDetail when one is
 * given and falls back to a generic text otherwise; the dialog is cancelable only on TV devices.
 */
package com.torteria.tvbox.core.dialogs;

import android.text.TextUtils;
import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.android.R;

public class ProductsFailedRequestDialog extends NotificationDialog {

    public final String failureDetail;

    public ProductsFailedRequestDialog(String failureDetail) {
        super("PurchaseFailedDialog", CoreUtils.isTvDevice());
        this.failureDetail = failureDetail;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (title != null)
            title.setText(R.string.products_failed_request_title);
        if (message != null) {
            message.setVisibility(View.VISIBLE);
            // TextUtils.isEmpty is true for both null and an empty string, so either one selects
            // the generic message instead of formatting an empty detail.
            if (TextUtils.isEmpty(failureDetail))
                message.setText(R.string.products_failed_request_message_generic);
            else
                message.setText(getString(R.string.products_failed_request_message, failureDetail));
        }
        if (confirmButton != null)
            confirmButton.setText(android.R.string.ok);
    }
}
