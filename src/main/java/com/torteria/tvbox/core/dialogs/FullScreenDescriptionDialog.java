/*
 * Uses its own layout to show a caller-supplied description in the message view, and sets no
 * title.
 */
package com.torteria.tvbox.core.dialogs;

import mv.medianet.app.android.R;

public class FullScreenDescriptionDialog extends NotificationDialog {

  @Override
  public final int getLayoutId() {
    return R.layout.dialog_full_screen_description;
  }

  /**
   * onStart reads this, so it must be assigned before the dialog starts; a null value leaves the
   * message empty.
   */
  public String description;

  @Override
  public final void onStart() {
    super.onStart();

    if (message != null)
      message.setText(description);
  }

  /**
   * Dialog which displays a description in full screen.
   */
  public FullScreenDescriptionDialog(String tag, boolean immersiveDisabled) {
    super(tag, immersiveDisabled);
  }
}
