/*
 * Base dialog that inflates a layout, binds up to ten optional views by id and reports the outcome
 * through a ResultListener. onCreateView binds the views, onStart attaches listeners and resets
 * text and visibility, onStop detaches them, and onDestroyView drops most references. Subclasses
 * therefore override onStart, call super first and then fill in their text. The close icon and
 * cancel button dismiss, while confirm calls onConfirm and then dismisses; the closed flag set by
 * dismiss lets onDestroyView report onDismiss only when dismiss never ran.
 */
package com.torteria.tvbox.core.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.ImmersiveDialog;

import mv.medianet.app.android.R;

public class NotificationDialog extends ImmersiveDialog implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {

  /**
   * Subclasses override this to swap layouts. Each layout may omit any bound id, since every use
   * of a view is null-checked.
   */
  public int getLayoutId() {
    return R.layout.notification_dialog;
  }

  /**
   * The same tag is used both to show the dialog and to look it up in a FragmentManager.
   */
  public final String tag;

  public ImageView companyLogo = null;
  public ImageView closeIcon = null;
  public TextView title = null;
  public TextView message = null;
  public ProgressBar spinner = null;
  public TextInputLayout inputLayout = null;
  public EditText inputEditText = null;
  public TextView inputError = null;
  public Button confirmButton = null;
  public Button cancelButton = null;

  /**
   * It is cleared after being told of dismissal, so through dismiss or onDestroyView a listener
   * receives onDismiss at most once.
   */
  public ResultListener resultListener = null;

  /**
   * dismiss sets this, and onDestroyView checks it so that onDismiss is not reported a second
   * time.
   */
  public boolean closed = false;

  @Override
  public final void dismiss() {
    super.dismiss();
    closed = true;
    // Clearing the listener after notifying it means a repeated dismiss call does not notify
    // again.
    if (resultListener != null) {
      resultListener.onDismiss();
      resultListener = null;
    }
  }

  /**
   * @return the fragment shown under this dialog's tag, only if it is exactly of the given class
   */
  public final Fragment findDialogFragment(@NonNull FragmentManager fragmentManager, Class clz) {
    // Example: a shown ContentNeedsPin sits under the PinDialog tag, yet a lookup with
    // PinDialog.class returns null for it.
    Fragment fragment = fragmentManager.findFragmentByTag(tag);
    if (fragment != null) {
      if (fragment.getClass() == clz)
        return fragment;
    }
    return null;
  }

  public final void showDialog(FragmentManager fragmentManager) {
    show(fragmentManager, tag);
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public final void afterTextChanged(Editable editable) {
    // Any edit clears a previous PIN error. With an input layout, the layout's error is cleared
    // and the field is deactivated; otherwise the plain error view is hidden and emptied.
    if (inputLayout != null) {
      if (inputEditText != null)
        inputEditText.setActivated(false);
      inputLayout.setError(null);
    } else if (inputError != null) {
      inputError.setVisibility(View.GONE);
      inputError.setText(null);
    }
  }

  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    // Returning false leaves the action to default handling; PinDialog overrides this.
    return false;
  }

  @Override
  public void onClick(@NonNull View v) {
    // Close and cancel only dismiss, so the listener gets onDismiss without onConfirm.
    if (v == closeIcon || v == cancelButton)
      dismiss();
    else if (v == confirmButton) {
      // Confirm reports onConfirm before dismissing, so the listener receives onConfirm and then
      // onDismiss.
      if (resultListener != null)
        resultListener.onConfirm();
      dismiss();
    }
  }

  @Override
  public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Each field is assigned from this view, and any id absent from the layout leaves its field
    // null.
    View view = inflater.inflate(getLayoutId(), container);

    companyLogo = view.findViewById(R.id.notificationCompanyLogo);
    closeIcon = view.findViewById(R.id.notificationCloseIcon);
    title = view.findViewById(R.id.notificationTitle);
    message = view.findViewById(R.id.notificationMessage);
    spinner = view.findViewById(R.id.notificationSpinner);
    inputLayout = view.findViewById(R.id.notificationInput);
    inputEditText = view.findViewById(R.id.notificationInputEditText);
    confirmButton = view.findViewById(R.id.notificationConfirm);
    cancelButton = view.findViewById(R.id.notificationCancel);
    inputError = view.findViewById(R.id.notificationInputError);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // This covers destruction without a prior dismiss, so the listener still learns the dialog is
    // gone.
    if (!closed && resultListener != null)
      resultListener.onDismiss();
    companyLogo = null;
    closeIcon = null;
    title = null;
    message = null;
    inputLayout = null;
    inputEditText = null;
    confirmButton = null;
    cancelButton = null;
    resultListener = null;
  }

  @Override
  public void onStop() {
    super.onStop();
    if (closeIcon != null)
      closeIcon.setOnClickListener(null);
    if (confirmButton != null)
      confirmButton.setOnClickListener(null);
    if (cancelButton != null)
      cancelButton.setOnClickListener(null);
    if (inputEditText != null) {
      inputEditText.removeTextChangedListener(this);
      inputEditText.setOnEditorActionListener(null);
    }
    UiUtils.hideKeyboard(inputEditText);
  }

  @Override
  public void onStart() {
    super.onStart();

    if (closeIcon != null)
      closeIcon.setOnClickListener(this);
    if (confirmButton != null)
      confirmButton.setOnClickListener(this);
    if (cancelButton != null)
      cancelButton.setOnClickListener(this);
    if (inputEditText != null) {
      inputEditText.setOnEditorActionListener(this);
      inputEditText.addTextChangedListener(this);
    }


    // When immersiveDisabled is true the logo shows and the close icon hides. When it is false the
    // reverse holds, and confirm is also marked as activated.
    int logoVisibility = immersiveDisabled ? View.VISIBLE : View.GONE;
    int closeVisibility = immersiveDisabled ? View.GONE : View.VISIBLE;

    if (companyLogo != null)
      companyLogo.setVisibility(logoVisibility);

    if (closeIcon != null)
      closeIcon.setVisibility(closeVisibility);

    // The text is reset on every start so that subclasses, which set text after calling super,
    // begin from empty views.
    if (title != null)
      title.setText(null);

    if (message != null)
      message.setText(null);

    if (cancelButton != null)
      cancelButton.setVisibility(View.GONE);

    if (confirmButton != null) {
      confirmButton.setVisibility(View.VISIBLE);
      if (!immersiveDisabled)
        confirmButton.setActivated(true);
    }

    // The input is hidden by default; PinDialog makes it visible again after this runs.
    if (inputLayout != null)
      inputLayout.setVisibility(View.GONE);
  }

  /**
   * The most generic type of dialog.
   */
  public NotificationDialog(String tag, boolean immersiveDisabled) {
    super(immersiveDisabled);
    this.tag = tag;
  }

  /**
   * Base interface for receiving callbacks from the NotificationDialog.
   */
  public interface ResultListener {

    /**
     * Called when the user confirms the dialog.
     */
    void onConfirm();

    /**
     * Called when the dialog is dismissed.
     */
    void onDismiss();
  }
}
