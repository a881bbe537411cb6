/*
 * Says the content must be purchased, setting only the title and message on the base layout.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import androidx.annotation.Keep;

import mv.medianet.app.android.R;

public class NeedsPurchaseDialog extends NotificationDialog {

  @Override
  public final void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.needs_purchase_dialog_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.needs_purchase_dialog_message);
    }
  }

  /**
   * Dialog for informing user that the content needs to be purchased.
   */
  @Keep
  protected NeedsPurchaseDialog() {
    // It passes a null tag and immersiveDisabled false, so the base onStart shows the close icon
    // and marks confirm as activated.
    super(null, false);
  }
}
