package tv.caldalin.android.lime.mobile.utils;

import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * Checks on what the current profile may open.
 */
public final class AccessToContentManager {

    private AccessToContentManager() {
    }

    /**
     * Asks for the current profile's PIN and tells the listener whether it was right, wrong or
     * cancelled.
     */
    public static void showMessageBlockedByPin(ABaseActivity activity, final APinListener listener) {
        final EditText etPin = new EditText(activity);
        etPin.setId(R.id.etPin);
        etPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.message_header_pin)
                .setView(etPin)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    Profile profile = DataCache.getInst().getCurProfile();
                    if (profile != null && etPin.getText().toString().equals(profile.getPin())) {
                        listener.onOkPin();
                    } else {
                        listener.onFalsePin();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> listener.onCancelPin())
                .show();
    }
}
