package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.android.R;

public class ProductPurchaseSuccessDialog extends NotificationDialog {

    @Override
    public final void onResume() {
        super.onResume();

        // A one-element array holding null goes with the title string.
        if (titleView != null)
            titleView.setText(Y(new Object[]{null}, R.string.dialog_product_purchase_success_title));

        if (messageView != null) {
            messageView.setText(getString(R.string.dialog_product_purchase_success_message));
            messageView.setVisibility(View.VISIBLE);
        }

        if (buttonView != null)
            buttonView.setText(R.string.dialog_product_purchase_success_confirm);
    }

    /**
     * Passes null and false where PlayerErrorDialog passes its name and CoreUtils.isCancelable().
     */
    protected ProductPurchaseSuccessDialog() {
        super(null, false);
    }
}
