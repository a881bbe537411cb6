/*
 * Asks for a PIN and compares it with the expected value: a match calls onConfirm and dismisses,
 * and a mismatch shows an error. The check runs from the confirm button and the keyboard's done
 * action. When immersiveDisabled is true it also runs automatically once four characters are
 * typed. onStart shows the input and brings up the keyboard, at once in that mode or after a 100
 * ms delay on the main looper otherwise; onStop detaches the watcher and click listener and hides
 * the keyboard.
 */
package com.torteria.tvbox.core.dialogs;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torteria.tvbox.core.helper.UiUtils;

import mv.medianet.app.android.R;

public class PinDialog extends NotificationDialog {

  @Override
  public final int getLayoutId() {
    // When immersiveDisabled is true the dedicated PIN layout is used. Otherwise the shared
    // notification layout is used, and onStart makes its hidden input visible.
    return immersiveDisabled ? R.layout.pin_dialog : R.layout.notification_dialog;
  }

  public final String expectedPin;
  public final Handler handler;
  /**
   * onStart posts this through handler with a 100 ms delay when immersiveDisabled is false.
   */
  public final Runnable showKeyboardTask = () -> UiUtils.showKeyboard(inputEditText);
  public final TextWatcher pinWatcher = new TextWatcher() {

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
      // The check fires only at exactly four characters, for example on typing the last digit of
      // 1234. This watcher is added after the base watcher, so the base clears the old error
      // before this check can set a new one.
      if (s.length() == 4)
        checkPin();
    }
  };
  public final boolean keyboardOnClick;

  public final void checkPin() {
    // A missing field or null text yields a null pin, which cannot equal the non-null expectedPin,
    // so the check fails.
    String pin = inputEditText != null && inputEditText.getText() != null ? inputEditText.getText().toString() : null;
    if (TextUtils.equals(pin, expectedPin)) {
      // On success the keyboard is hidden before onConfirm and dismiss, and dismiss then also
      // reports onDismiss.
      UiUtils.hideKeyboard(inputEditText);
      if (resultListener != null)
        resultListener.onConfirm();
      dismiss();
    } else {
      // On a mismatch the entered text stays, and the base afterTextChanged clears the error on
      // the next edit.
      if (inputLayout != null) {
        inputLayout.setError(requireContext().getString(R.string.pin_dialog_error_message_pin_incorrect));
        if (inputEditText != null)
          inputEditText.setActivated(true);
      } else if (inputError != null) {
        inputError.setVisibility(View.VISIBLE);
        inputError.setText(R.string.pin_dialog_error_message_pin_incorrect);
      }
    }
  }

  @Override
  public final void onClick(@NonNull View v) {
    // A click on the field is only received when keyboardOnClick is false, since only then is the
    // listener attached. It reopens the keyboard, then passes to the base handler, which ignores
    // it.
    if (v == inputEditText)
      UiUtils.showKeyboard(inputEditText);
    else if (v == confirmButton) {
      // Returning here skips the base handler, so confirm dismisses only when the PIN matches.
      checkPin();
      return;
    }
    super.onClick(v);
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE)
      checkPin();
    // Returning false leaves the action unconsumed for default handling.
    return false;
  }

  @Override
  public void onStop() {
    super.onStop();
    if (inputEditText != null) {
      inputEditText.setOnClickListener(null);
      inputEditText.removeTextChangedListener(pinWatcher);
      UiUtils.hideKeyboard(inputEditText);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    if (title != null)
      title.setText(R.string.pin_required_title);

    if (inputLayout != null) {
      inputLayout.setVisibility(View.VISIBLE);
      inputLayout.setHint(R.string.pin_input_hint);
      // Focus moves to the input so that entry starts there.
      inputLayout.requestFocus();
    }

    // Cancel appears only when immersiveDisabled is true; the base onStart hid it.
    if (immersiveDisabled && cancelButton != null)
      cancelButton.setVisibility(View.VISIBLE);

    if (inputEditText != null) {
      inputEditText.setVisibility(View.VISIBLE);
      // When keyboardOnClick is true, no click listener is set on the field.
      if (!keyboardOnClick)
        inputEditText.setOnClickListener(this);
      if (immersiveDisabled) {
        inputEditText.addTextChangedListener(pinWatcher);
        UiUtils.showKeyboard(inputEditText);
      } else
        handler.postDelayed(showKeyboardTask, 100);
    }
  }

  /**
   * Generic dialog for entering PIN.
   */
  public PinDialog(@NonNull String expectedPin, boolean immersiveDisabled, boolean keyboardOnClick) {
    // Every PIN dialog, including its subclasses, shares this tag.
    super("PinDialog", immersiveDisabled);
    this.expectedPin = expectedPin;
    this.keyboardOnClick = keyboardOnClick;
    handler = new Handler(Looper.getMainLooper());
  }
}
