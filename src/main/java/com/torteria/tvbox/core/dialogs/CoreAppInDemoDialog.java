/*
 * Announces demo mode with a confirm button and, when the layout has one, a cancel button.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.View;

import com.torteria.tvbox.core.helper.CoreUtils;

import mv.medianet.app.android.R;

public class CoreAppInDemoDialog extends NotificationDialog {

  public final boolean cancellable;

  /**
   * This replaces the base handler, so any click only dismisses. onConfirm is never called from
   * here, while dismiss still reports onDismiss.
   */
  @Override
  public void onClick(View v) {
    dismiss();
  }

  @Override
  public final void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.demo_dialog_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.demo_dialog_message);
    }

    if (confirmButton != null) {
      confirmButton.setText(R.string.demo_dialog_confirm);
      confirmButton.setVisibility(View.VISIBLE);
    }

    if (cancelButton != null && cancellable) {
      cancelButton.setText(R.string.demo_dialog_cancel);
      cancelButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Dialog for informing user that the application is in demo mode.
   */
  public CoreAppInDemoDialog() {
    super("CoreAppInDemoDialog", CoreUtils.isTvDevice());
    // The constructor always sets this to true, so the cancel button is shown whenever the layout
    // contains one.
    cancellable = true;
  }
}
