/*
 * Confirms a finished product purchase: onResume fills the inherited title, message and confirm
 * button with fixed purchase-success strings, skipping any that is null.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.android.R;

public class ProductPurchaseSuccessDialog extends NotificationDialog {

    @Override
    public final void onResume() {
        super.onResume();

        if (title != null)
            title.setText(getString(R.string.dialog_product_purchase_success_title, (Object) null));

        if (message != null) {
            message.setText(getString(R.string.dialog_product_purchase_success_message));
            message.setVisibility(View.VISIBLE);
        }

        if (confirmButton != null)
            confirmButton.setText(R.string.dialog_product_purchase_success_confirm);
    }

    /**
     * Passes null and false where PlayerErrorDialog passes its name and CoreUtils.isTvDevice().
     */
    protected ProductPurchaseSuccessDialog() {
        super(null, false);
    }
}
