package com.torteria.tvbox.core.dialogs;

import android.view.View;

import androidx.annotation.NonNull;

import mv.medianet.app.android.R;

public class PinToEditProfileDialog extends PinDialog {

  @Override
  public final void onStart() {
    // The title set below replaces the generic PIN title from super.onStart(), and a message is
    // added.
    super.onStart();

    if (title != null)
      title.setText(R.string.pin_to_edit_profile_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.pin_to_edit_profile_message);
    }
  }

  /**
   * Dialog for informing user that he needs PIN to enter screen for profiles management.
   */
  public PinToEditProfileDialog(@NonNull String expectedPin, boolean immersiveDisabled, boolean keyboardOnClick) {
    super(expectedPin, immersiveDisabled, keyboardOnClick);
  }
}
