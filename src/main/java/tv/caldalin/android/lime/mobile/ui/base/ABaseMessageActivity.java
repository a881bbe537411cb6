package tv.caldalin.android.lime.mobile.ui.base;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.MediaPositionDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.SettingsChangeServerParamsDialog;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;

/**
 * A screen that shows the program's messages (EMessageType) as alert dialogs.
 */
public abstract class ABaseMessageActivity extends ABaseOperationActivity {

    private static final String MESSAGE_TAG = "message_tag";

    /**
     * Told that a message was closed, by any button.
     */
    public interface MessageCallback {
        void onMessageClose();
    }

    /**
     * Told whether a message was confirmed with OK or closed otherwise.
     */
    public interface MessageOkCallback extends MessageCallback {
        void onMessageOk();
    }

    /**
     * Shows or hides the screen's main progress view (R.id.mainProgress), where its layout has
     * one.
     */
    public void setVisibilityMainProgress(int visibility) {
        View progress = findViewById(R.id.mainProgress);
        if (progress != null) {
            progress.setVisibility(visibility);
        }
    }

    public abstract void startDeleteNotificationService(long notificationId);

    public void showMessage(EMessageType type) {
        showMessage(type, null, (MessageCallback) null);
    }

    public void showMessage(EMessageType type, String text) {
        showMessage(type, text, (MessageCallback) null);
    }

    public void showMessage(EMessageType type, MessageCallback callback) {
        showMessage(type, null, callback);
    }

    /**
     * Shows the message with the given text, or with the text of its type when none is given.
     * A server-settings message opens the server-settings dialog instead.
     */
    public void showMessage(EMessageType type, String text, MessageCallback callback) {
        if (type == EMessageType.MESSAGE_CHANGE_SERVER || type == EMessageType.MESSAGE_CHANGE_SETTINGS) {
            showDialog(SettingsChangeServerParamsDialog.newInstance(null));
            return;
        }
        String message = TextUtils.isEmpty(text) ? getString(type.getMesResId()) : text;
        showMessageDialog(AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert), message, listener(callback)));
    }

    /**
     * Shows a text with the image at the given address.
     */
    public void showMessage(EMessageType type, String text, String image) {
        String message = TextUtils.isEmpty(text) ? getString(type.getMesResId()) : text;
        showMessageDialog(AlertDialogFragment.newInstanceOkWithImage(getString(R.string.dialog_title_alert), message, image, null));
    }

    /**
     * Shows a short message over the screen that goes by itself.
     */
    public void showMessageOnTop(int resId) {
        ToastUtils.show(this, resId);
    }

    /**
     * Asks for an input: the PIN prompt tells the listener whether the current profile's PIN was
     * entered.
     */
    public void showMessageWithInputData(EMessageType type, APinListener listener) {
        if (type == EMessageType.MESSAGE_PIN_DIALOG) {
            AccessToContentManager.showMessageBlockedByPin((ABaseActivity) this, listener);
        }
    }

    /**
     * Asks whether to go on from where the content was stopped.
     */
    public void showMessageForMediaPosition(String title, String text, String okText, String cancelText,
                                            ADialog.IBtnListener listener) {
        showMessageDialog(MediaPositionDialogFragment.newInstanceMediaPosition(title, text, okText, cancelText, listener));
    }

    /**
     * Shows a dialog the player built.
     */
    public void showAlertDialog(AlertDialog alertDialog) {
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    public void showMessageDialog(ADialog dialog) {
        if (dialog != null && !isFinishing()) {
            dialog.show(getSupportFragmentManager(), MESSAGE_TAG);
        }
    }

    private static ADialog.IBtnListener listener(final MessageCallback callback) {
        if (callback == null) {
            return null;
        }
        return new ADialog.ABtnListener() {
            @Override
            public void doOkClick() {
                if (callback instanceof MessageOkCallback) {
                    ((MessageOkCallback) callback).onMessageOk();
                } else {
                    callback.onMessageClose();
                }
            }

            @Override
            public void doCloseClick() {
                callback.onMessageClose();
            }

            @Override
            public void doCancelClick() {
                callback.onMessageClose();
            }
        };
    }
}
