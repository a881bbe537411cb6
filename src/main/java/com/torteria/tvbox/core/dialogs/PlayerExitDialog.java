/*
 * Asks the user to confirm leaving the player, showing both the confirm and cancel buttons.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.android.R;

public class PlayerExitDialog extends NotificationDialog {

  @Override
  public final void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.exit_player_dialog_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.exit_player_dialog_message);
    }

    if (cancelButton != null) {
      cancelButton.setVisibility(View.VISIBLE);
      // Focus starts on cancel, so accepting the default focus does not confirm the exit.
      cancelButton.requestFocus();
    }
  }

  /**
   * Dialog asking user to confirm exiting the player.
   */
  public PlayerExitDialog() {
    // immersiveDisabled comes from CoreUtils.isTvDevice(), which decides between showing the logo
    // or the close icon.
    super("PlayerExitDialog", CoreUtils.isTvDevice());
  }
}
