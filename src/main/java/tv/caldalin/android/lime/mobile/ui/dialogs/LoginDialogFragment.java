/*
 * Shows a login dialog with login and password fields plus optional demo and register buttons, and
 * hands the outcome to a LoginTask.IResponseListener. A factory method creates the fragment and
 * sets the mode flags before it is shown. initViews, called from onActivityCreated, reads those
 * flags to choose which controls and titles appear. Login runs a LoginTaskImpl whose pre- and
 * post-execute hooks swap the form for a loading block, then either dismiss the dialog or restore
 * the form. A static flag shared by all instances stops a second dialog from being created or set
 * up while one is open.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoginTask;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.dialogs.BaseDialogFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public class LoginDialogFragment extends BaseDialogFragment {
    /**
     * Shared by every instance. It is set true once views are built and cleared on background
     * click, login, demo and view destruction. While it is true every factory returns null, so
     * callers must handle a null dialog.
     */
    private static boolean initDialogLogin = false;
    private LoginTask.IResponseListener mRespListener;
    protected EditText dialogLogin;
    protected EditText etLogin;
    protected EditText etPassword;
    private boolean demoMode;
    private boolean trialClosed = false;
    private boolean accountClosed = false;
    protected TextView tvDialogTitle;
    protected View loginView;
    protected View blockViews;

    /**
     * Leaves demoMode at its default false, so the demo button and demo title stay hidden.
     */
    public static ADialog newInstance(LoginTask.IResponseListener responseListener) {
        if (!initDialogLogin) {
            LoginDialogFragment f = new LoginDialogFragment();
            f.setRespListener(responseListener);
            return f;
        } else return null;
    }

    public static ADialog newInstance(boolean demoMode, LoginTask.IResponseListener responseListener) {
        if (!initDialogLogin) {
            LoginDialogFragment f = new LoginDialogFragment();
            f.setRespListener(responseListener);
            f.setDemoMode(demoMode);
            return f;
        } else return null;
    }

    /**
     * Forces demo mode off and sets the trial-closed flag, so the demo button is hidden but the
     * title shows the trial-closed text.
     */
    public static ADialog newInstanceTrialClosed(LoginTask.IResponseListener responseListener) {
        if (!initDialogLogin) {
            LoginDialogFragment f = new LoginDialogFragment();
            f.setRespListener(responseListener);
            f.setDemoMode(false);
            f.setTrialClosed(true);
            return f;
        } else return null;
    }

    /**
     * Same as the trial-closed variant but with the account-closed title.
     */
    public static ADialog newInstanceAccountClosed(LoginTask.IResponseListener responseListener) {
        if (!initDialogLogin) {
            LoginDialogFragment f = new LoginDialogFragment();
            f.setRespListener(responseListener);
            f.setDemoMode(false);
            f.setAccountClosed(true);
            return f;
        } else return null;
    }

    /**
     * Being cancelable is what makes initViews attach the dismiss-on-background-click listener.
     */
    public LoginDialogFragment() {
        setStyle(STYLE_NORMAL, R.style.LoginDialog);
        setCancelable(true);
    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
    }

    @Override
    protected void hideLoadingBlock() {
        super.hideLoadingBlock();
        blockViews.setVisibility(View.VISIBLE);
        loginView.findViewById(R.id.parentRoot).setVisibility(View.VISIBLE);
    }

    @Override
    protected void showLoadingBlock() {
        super.showLoadingBlock();
        // The form is made INVISIBLE rather than GONE, so it keeps its space in the layout while
        // the loading block is shown; hideLoadingBlock reverses both changes.
        blockViews.setVisibility(View.GONE);
        loginView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initViews(View v) {
        // The static guard makes view setup run once while a dialog is open; a repeated call
        // returns without touching the views.
        if (!initDialogLogin) {
            initDialogLogin = true;

            // Tapping the root view dismisses the dialog and clears the guard so a new dialog can
            // be created later.
            if (isCancelable()) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initDialogLogin = false;
                        dismiss();
                    }
                });
            }

            loginView = v.findViewById(R.id.parentRoot);
            dialogLogin = v.findViewById(R.id.dialogLogin);
            blockViews = v.findViewById(R.id.blockViews);
            tvDialogTitle = v.findViewById(R.id.tvDialogTitle);

            String dialogLoginTitle = String.format(getString(R.string.dialog_title_login),
                    getString(R.string.app_name));
            tvDialogTitle.setText(dialogLoginTitle);
            etLogin = v.findViewById(R.id.etLogin);
            etPassword = v.findViewById(R.id.etPassword);
            // Done on the password keyboard submits the form like the login button; other editor
            // actions return false so the system handles them.
            etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
            etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    boolean stateDo = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        loginAction();
                        stateDo = true;
                    }
                    return stateDo;
                }
            });

            Button btnDialogLogin = v.findViewById(R.id.btnDialogLogin);
            setOnClickListener(btnDialogLogin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginAction();
                }
            });

            Button btnDialogDemo = v.findViewById(R.id.btnDialogDemo);
            TextView tvDemoTitle = v.findViewById(R.id.tvDemoTitle);

            Button btnDialogRegister = v.findViewById(R.id.btnDialogRegister);

            // Any nonzero payment rule shows the register button, but registerAction only acts for
            // the MEDIANET variant or for rule 2.
            if (PreferenceUtils.getPaymentSettings().paymentRule != 0) {
                btnDialogRegister.setVisibility(View.VISIBLE);
            } else {
                btnDialogRegister.setVisibility(View.GONE);
            }

            btnDialogRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerAction();
                }
            });
            // The demo, trial-closed and account-closed blocks run in this order, so a later block
            // overrides the demo title; if both closed flags were set, the account-closed text
            // would win.
            if (demoMode) {
                btnDialogDemo.setVisibility(View.VISIBLE);
                tvDemoTitle.setVisibility(View.VISIBLE);
                if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM) {
                    tvDemoTitle.setText(R.string.dialog_title_demo);
                }
                etLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            getDialog().getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                setOnClickListener(btnDialogDemo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        demoAction();
                    }
                });
            } else {
                btnDialogDemo.setVisibility(View.GONE);
                tvDemoTitle.setVisibility(View.GONE);
            }
            if (trialClosed) {
                btnDialogDemo.setVisibility(View.GONE);
                tvDemoTitle.setVisibility(View.VISIBLE);
                tvDemoTitle.setText(R.string.trial_closed_title);
            }
            if (accountClosed) {
                btnDialogDemo.setVisibility(View.GONE);
                tvDemoTitle.setVisibility(View.VISIBLE);
                tvDemoTitle.setText(R.string.account_closed_title);
            }
        }
    }

    /**
     * Does nothing without a listener. Otherwise it clears the guard, records a non-demo user and
     * starts the login with the entered texts. The task's hooks then handle the loading block and
     * dismissal.
     */
    private void loginAction() {
        if (mRespListener != null) {
            initDialogLogin = false;
            hideKeyboardByDialog();
            PreferenceUtils.putBoolean("key_demo_user", false);
            new LoginTaskImpl(getContext(), mRespListener).execute(etLogin.getText().toString(), etPassword.getText().toString());
        }
    }

    /**
     * MEDIANET builds open the web registration form. Other builds only react to payment rule 2,
     * and the host activity must then be an ABaseMessageActivity or the cast fails.
     */
    private void registerAction() {
        if(BaseBuildConfigConstants.APP_VARIANT==EAppVariant.MEDIANET) {
            MedianetAuthorizationWebFormActivity.Companion.showRegisterForm(this);
            return;
        }
        DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();
        int paymentRule = paymentSettings.paymentRule;
        // Rule 2: registration info is shown as a message with text and icon
        if (paymentRule == 2) {
            ABaseMessageActivity messageActivity = (ABaseMessageActivity) getActivity();
            messageActivity.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 8053 are forwarded to the web form handler when the context is
        // an ABaseActivity; everything else gets the default handling.
        if(mContext instanceof ABaseActivity && requestCode==8053) {
            MedianetAuthorizationWebFormActivity.Companion.onActivityResult(requestCode, resultCode, data, (ABaseActivity) mContext);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Skips the network login: it marks the user as demo and reports success to the listener
     * directly.
     */
    private void demoAction() {
        if (mRespListener != null) {
            initDialogLogin = false;
            hideKeyboardByDialog();
            PreferenceUtils.putBoolean("key_demo_user", true);
            mRespListener.onLoginCorrect();
        }
    }

    /**
     * Like demoAction, but records a remote user rather than a demo one.
     */
    private void remoteAction() {
        if (mRespListener != null) {
            initDialogLogin = false;
            hideKeyboardByDialog();

            PreferenceUtils.putBoolean("key_demo_user", false);
            PreferenceUtils.putBoolean("key_remote_user", true);

            mRespListener.onLoginCorrect();
        }
    }

    /**
     * Clearing the guard here also covers dismissals that bypass the button handlers, such as a
     * back press.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        initDialogLogin = false;
    }

    public void setRespListener(LoginTask.IResponseListener respListener) {
        this.mRespListener = respListener;
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    public void setTrialClosed(boolean trialClosed) {
        this.trialClosed = trialClosed;
    }

    public void setAccountClosed(boolean accountClosed) {
        this.accountClosed = accountClosed;
    }

    /**
     * Inner class so the task hooks can reach the fragment's isAdded, dialog and loading-block
     * methods. The isAdded checks skip UI work once the fragment is detached.
     */
    public class LoginTaskImpl extends LoginTask {
        public LoginTaskImpl(Context context, LoginTask.IResponseListener responseListener) {
            super(context, responseListener);
        }

        @Override
        protected void onPreExecute(Context context) {
            super.onPreExecute(context);
            if (isAdded()) {
                showLoadingBlock();
            }
        }

        @Override
        protected void onPostExecute(Context context, final EResp resp) {
            super.onPostExecute(context, resp);
            if (isAdded()) {
                // Response code 4 closes the dialog; any other code restores the form so the user
                // can try again.
                if (4 == resp.getResp()) {
                    getDialog().dismiss();
                } else {
                    hideLoadingBlock();
                }
            }
        }
    }
}
