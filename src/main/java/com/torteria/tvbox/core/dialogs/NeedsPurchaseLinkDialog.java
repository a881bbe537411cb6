/*
 * Used when content must be bought through a link; it swaps in its own layout in place of the
 * shared notification layout.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.android.R;

public class NeedsPurchaseLinkDialog extends NotificationDialog {

  @Override
  public final int getLayoutId() {
    // The base onCreateView reads this, so the layout should contain the ids it looks up. Any
    // missing id leaves its field null, and the null checks then skip that view.
    return R.layout.ref_layout_notification_dialog_purchase_link;
  }

  @Override
  public final void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.dialog_not_purchased_link_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.dialog_not_purchased_link_message);
    }

    if (confirmButton != null) {
      confirmButton.setVisibility(View.VISIBLE);
      // The confirm button is shown and labelled as a go-back action.
      confirmButton.setText(R.string.dialog_not_purchased_link_go_back);
    }
  }

  /**
   * Dialog for informing user that the content needs to be purchased via a link.
   */
  public NeedsPurchaseLinkDialog(boolean immersiveDisabled) {
    super("NeedsPurchaseLinkDialog", immersiveDisabled);
  }
}
