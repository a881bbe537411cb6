/*
 * A PIN dialog for parental authorisation that can also close itself when a channel up or down key
 * reaches the PIN field. The key listener is attached in onStart and removed in onStop only while
 * keyListenerAttached is true, so a caller must set that flag before the dialog starts.
 */
package com.torteria.tvbox.core.dialogs;

import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import mv.medianet.app.android.R;

public class ContentNeedsPin extends PinDialog implements View.OnKeyListener {

  /**
   * It is false from the constructor unless a caller changes it, and both onStart and onStop read
   * it.
   */
  public boolean keyListenerAttached;

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_CHANNEL_UP:
        case KeyEvent.KEYCODE_CHANNEL_DOWN:
          dismiss();
      }
    }
    // Returning false leaves the key unconsumed, so channel keys still reach other handlers after
    // the dialog is dismissed.
    return false;
  }

  @Override
  public final void onStop() {
    super.onStop();
    if (keyListenerAttached && inputEditText != null)
      inputEditText.setOnKeyListener(null);
  }

  @Override
  public final void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.content_needs_pin_title);

    if (message != null) {
      message.setVisibility(View.VISIBLE);
      message.setText(R.string.content_needs_pin_message);
    }

    if (keyListenerAttached && inputEditText != null)
      inputEditText.setOnKeyListener(this);
  }

  /**
   * Dialog for informing user that the selected content needs parental PIN to be authorized.
   */
  public ContentNeedsPin(@NonNull String expectedPin, boolean immersiveDisabled, boolean keyboardOnClick) {
    super(expectedPin, immersiveDisabled, keyboardOnClick);
    keyListenerAttached = false;
  }
}
