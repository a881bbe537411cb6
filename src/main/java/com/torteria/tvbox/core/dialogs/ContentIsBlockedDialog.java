/*
 * Tells the user that the chosen content is blocked, with the confirm button relabelled as a
 * go-back action.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import mv.medianet.app.android.R;

public class ContentIsBlockedDialog extends NotificationDialog {

  @Override
  public final void onStart() {
    // This call must come first: the base onStart clears the title and message text, so any text
    // set before it would be wiped.
    super.onStart();

    if (title != null)
      title.setText(R.string.content_is_blocked_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.content_is_blocked_message);
    }

    if (confirmButton != null) {
      confirmButton.setVisibility(View.VISIBLE);
      confirmButton.setText(R.string.content_is_blocked_go_back);
    }
  }

  /**
   * Dialog for informing user that the selected content is currently blocked.
   */
  public ContentIsBlockedDialog(boolean immersiveDisabled) {
    super("ContentIsBlockedDialog", immersiveDisabled);
  }
}
