/*
 * A one-line settings list whose only entry opens the login dialog. The dialog reports through the
 * listener given here: success restarts the app, a wrong login shows a fixed message, and an error
 * shows the server's text. It uses the same title as SettingsDevicesFragment.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import java.util.Collections;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoginTask;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsChoiceFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment;

/**
 * Without a device group, the devices entry offers to sign in to an account, which links this
 * device to it; the program then starts again on that account.
 */
public class SettingsLoginFragment extends BaseSettingsChoiceFragment {

    public SettingsLoginFragment() {
        super(R.string.settings_act_devices);
    }

    public static BaseFragment newInstance() {
        return new SettingsLoginFragment();
    }

    @Override
    protected void loadChoices() {
        // The list has one entry, so onChosen below ignores the position.
        showChoices(Collections.singletonList(getString(R.string.settings_login_sign_in)));
    }

    @Override
    protected void onChosen(int position) {
        // Each tap opens a new dialog.
        mContext.showDialog(LoginDialogFragment.newInstance(new LoginTask.IResponseListener() {
            @Override
            public void onLoginCorrect() {
                SplashActivity.Companion.restartAppReload(mContext);
            }

            @Override
            public void onLoginIncorrect(String text) {
                // The text from the login task is not shown; a fixed message is shown instead.
                mContext.showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD);
            }

            @Override
            public void onError(String text) {
                // Here the error text is passed on to the message.
                mContext.showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED_FROM_SERVER, text);
            }
        }));
    }
}
