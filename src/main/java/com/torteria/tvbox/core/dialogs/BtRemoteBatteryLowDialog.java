/*
 * Warns that the Bluetooth remote's battery is low, setting only the title and message and leaving
 * the confirm button as the base class shows it.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.android.R;

public class BtRemoteBatteryLowDialog extends NotificationDialog {

  @Override
  public final void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.common_dialog_bt_remote_battery_low_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.common_dialog_bt_remote_battery_low_message);
    }
  }

  /**
   * Dialog for informing user that the Bluetooth remote has low battery.
   */
  public BtRemoteBatteryLowDialog() {
    // The fixed tag is used by showDialog and findDialogFragment, and immersiveDisabled comes from
    // CoreUtils.isTvDevice().
    super("BtRemoteBatteryLowDialog", CoreUtils.isTvDevice());
  }
}
