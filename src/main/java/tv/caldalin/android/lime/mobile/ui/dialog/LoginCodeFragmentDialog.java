/*
 * Shows the shared login layout with its demo and registration controls hidden, so only the login
 * and code fields and the login button remain. ADialog.onCreateView inflates the layout through
 * onCreateCustomView, and onViewCreated then binds it with initViews. A tap on the login button
 * hides the keyboard, closes the dialog and posts both field values on the event bus.
 */
package tv.caldalin.android.lime.mobile.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.LoginEvent;
import tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs.BaseDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;

/**
 * The login form of the variant that signs in with a login and a code (MOYO_NEW): both go to the
 * splash screen as a LoginEvent, and the splash links the device with them.
 */
public class LoginCodeFragmentDialog extends BaseDialogFragment {

    /**
     * Typed as ADialog, so callers can use the base's listener setters without knowing this class.
     */
    public static ADialog getInstance() {
        return new LoginCodeFragmentDialog();
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected void initViews(View v) {
        ((TextView) v.findViewById(R.id.tvDialogTitle)).setText(getString(R.string.dialog_title_login, getString(R.string.app_name)));
        // The layout is shared with other login forms; these three controls belong to flows this
        // form does not offer.
        v.findViewById(R.id.btnDialogDemo).setVisibility(View.GONE);
        v.findViewById(R.id.tvDemoTitle).setVisibility(View.GONE);
        v.findViewById(R.id.btnDialogRegister).setVisibility(View.GONE);
        final EditText etLogin = v.findViewById(R.id.etLogin);
        // The shared layout's password field holds the code here.
        final EditText etCode = v.findViewById(R.id.etPassword);
        v.findViewById(R.id.btnDialogLogin).setOnClickListener(view -> {
            hideKeyboardByDialog();
            dismiss();
            // The fields are read at tap time. Empty fields are posted as empty strings, and
            // nothing is checked before posting.
            BusProvider.getInstanceBus().post(new LoginEvent(etLogin.getText().toString(), etCode.getText().toString()));
        });
    }
}
