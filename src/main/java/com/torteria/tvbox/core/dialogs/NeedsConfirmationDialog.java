/*
 * States that an action needs explicit confirmation. Only the title and message are set, and the
 * confirm button keeps whatever label the layout gives it.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.android.R;

public class NeedsConfirmationDialog extends NotificationDialog {

  @Override
  public final void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.common_dialog_needs_confirmation_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.common_dialog_needs_confirmation_message);
    }
  }

  /**
   * Dialog for informing user that some action needs his explicit confirmation.
   */
  public NeedsConfirmationDialog(boolean immersiveDisabled) {
    super("NeedsConfirmationDialog", immersiveDisabled);
  }
}
