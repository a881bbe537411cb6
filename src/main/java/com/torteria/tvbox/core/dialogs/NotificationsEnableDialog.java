/*
 * Explains how to turn on notifications and, on confirm, opens the system settings screen for the
 * chosen scope. enableFor picks both the message, which for channel scopes includes the channel's
 * display name, and the settings action with its extras. After settings are launched the click
 * falls through to the base handler, which reports onConfirm and dismisses.
 */
package com.torteria.tvbox.core.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import mv.medianet.app.android.R;

public class NotificationsEnableDialog extends NotificationDialog {

  /**
   * The scope is either the whole app or one of two notification channels, and onClick maps each
   * channel to a fixed channel id.
   */
  public enum EnableFor {
    APP_WIDE, REMINDERS_CHANNEL, GENERIC_NOTIFICATION_CHANNEL
  }

  public final EnableFor enableFor;

  @Override
  public final void onClick(@NonNull View v) {
    if (v == confirmButton) {
      String settings;
      // Example: REMINDERS_CHANNEL on API 26 or later opens the channel settings action with the
      // app package and the reminders channel id. Below API 26, every scope opens the general
      // settings screen with no extras.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (enableFor == EnableFor.APP_WIDE)
          settings = Settings.ACTION_APP_NOTIFICATION_SETTINGS;
        else if (enableFor == EnableFor.REMINDERS_CHANNEL || enableFor == EnableFor.GENERIC_NOTIFICATION_CHANNEL)
          settings = Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS;
        else
          settings = null;
      } else
        settings = Settings.ACTION_SETTINGS;
      Intent intent = new Intent(settings);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The package extra names this app to the settings screen; a channel id is added only for
        // the two channel scopes.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
        if (enableFor == EnableFor.REMINDERS_CHANNEL)
          intent.putExtra(Settings.EXTRA_CHANNEL_ID, "puzzleware.app.reminders");
        else if (enableFor == EnableFor.GENERIC_NOTIFICATION_CHANNEL)
          intent.putExtra(Settings.EXTRA_CHANNEL_ID, "puzzleware.app.generic.notification");
      }
      startActivity(intent);
    }
    // This runs for every view, so close and cancel still dismiss, and confirm still triggers
    // onConfirm and dismiss after settings open.
    super.onClick(v);
  }

  @Override
  public final void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.notification_dialog_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      if (enableFor == EnableFor.APP_WIDE)
        message.setText(R.string.notification_dialog_description_app_wide);
      else if (enableFor == EnableFor.REMINDERS_CHANNEL || enableFor == EnableFor.GENERIC_NOTIFICATION_CHANNEL) {
        TextView textView = message;
        Context context = requireContext();
        String channelName;
        if (enableFor == EnableFor.REMINDERS_CHANNEL)
          channelName = context.getString(R.string.notification_channel_name_reminders);
        else if (enableFor == EnableFor.GENERIC_NOTIFICATION_CHANNEL)
          channelName = context.getString(R.string.notification_channel_name_generic_notification);
        else
          channelName = "";
        // The resolved channel name is inserted into the description's format string. For example,
        // REMINDERS_CHANNEL inserts the reminders channel's display name.
        textView.setText(getString(R.string.notification_dialog_description_channel, channelName));
      }
    }

    if (confirmButton != null) {
      confirmButton.setVisibility(View.VISIBLE);
      confirmButton.setText(R.string.notification_dialog_confirm);
    }
  }

  /**
   * Dialog explaining how to enable notifications for the app.
   */
  public NotificationsEnableDialog(@NonNull EnableFor enableFor, boolean immersiveDisabled) {
    // Every instance shares this tag regardless of enableFor.
    super("TVBoxCore.NotificationsEnableDialog", immersiveDisabled);
    this.enableFor = enableFor;
  }
}
