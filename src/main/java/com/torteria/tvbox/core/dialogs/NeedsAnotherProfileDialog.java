/*
 * Tells the user that the current profile must change, with a confirm button labelled to go back.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import androidx.annotation.Keep;

import mv.medianet.app.android.R;

public class NeedsAnotherProfileDialog extends NotificationDialog {

  @Override
  public final void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.needs_another_profile_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.needs_another_profile_message);
    }

    if (confirmButton != null) {
      confirmButton.setVisibility(View.VISIBLE);
      confirmButton.setText(R.string.needs_another_profile_go_back);
    }
  }

  /**
   * Dialog for informing user that current profile needs changing.
   */
  @Keep
  protected NeedsAnotherProfileDialog() {
    // It passes a null tag, so showDialog and findDialogFragment use null. It also passes
    // immersiveDisabled false, which shows the close icon and activates confirm.
    super(null, false);
  }
}
