/*
 * Adds a message to the PIN dialog saying whether a product is being subscribed or unsubscribed.
 * The subscribing flag chooses the text, and the string resource is parsed as HTML so any markup
 * in it shows as formatting rather than as raw tags.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import androidx.core.text.HtmlCompat;

import mv.medianet.app.android.R;

public class SubscriptionPinDialog extends PinDialog {

    public final boolean subscribing;

    public SubscriptionPinDialog(String tag, boolean subscribing, boolean isCancelable, boolean secretUi) {
        super(tag, isCancelable, secretUi);
        this.subscribing = subscribing;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (message != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(HtmlCompat.fromHtml(
                    getContext().getString(subscribing ? R.string.subscription_dialog_product_subscribing : R.string.subscription_dialog_product_unsubscribing),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
            ));
        }
    }
}
