/*
 * Tells the user that the archive could not be activated, by filling in the base layout's title
 * and message and relabelling its confirm button after the base onStart has reset them.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import androidx.annotation.NonNull;

import mv.medianet.app.android.R;

public class ArchiveActivationFailedDialog extends NotificationDialog {

  @Override
  public final void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.common_dialog_archive_activation_failed_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.common_dialog_archive_activation_failed_message);
    }

    // Only the label changes to the platform's stock OK string, because the base onStart already
    // made this button visible.
    if (confirmButton != null)
      confirmButton.setText(android.R.string.ok);
  }

  /**
   * Dialog for informing user that activation of the archive failed.
   */
  public ArchiveActivationFailedDialog(@NonNull String tag, boolean immersiveDisabled) {
    super(tag, immersiveDisabled);
  }
}
