/*
 * Tells the user that playback is blocked in their region, with the confirm button relabelled.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.android.R;

public class PlayerGeoblockedDialog extends NotificationDialog {

  @Override
  public final void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.common_dialog_player_geoblocked_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.common_dialog_player_geoblocked_message);
    }

    if (confirmButton != null)
      confirmButton.setText(R.string.common_dialog_player_geoblocked_confirm);
  }

  /**
   * It uses a fixed tag and passes CoreUtils.isTvDevice() as immersiveDisabled, which the base
   * onStart uses to choose between the logo and the close icon.
   */
  public PlayerGeoblockedDialog() {
    super("PlayerGeoblockedDialog", CoreUtils.isTvDevice());
  }
}
