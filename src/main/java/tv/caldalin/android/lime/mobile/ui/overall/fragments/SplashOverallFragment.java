/*
 * Runs the splash screen: it checks the app version, runs an authorization loader and then a
 * splash loader, and maps each integer response code to a message, a login or PIN dialog, a retry,
 * or the start of the main UI. onActivityCreated reads the login and password arguments and asks
 * DeviceManager for the current version. A newer version opens an update dialog; otherwise, or on
 * error, the authorization loader restarts. Loader progress arrives through mHandler, and login
 * and PIN dialogs are posted through a second handler. The flags canStartMainActivity, showMessage
 * and splashLoaderComplete decide whether the main UI starts at once or on a later onResume.
 */
package tv.caldalin.android.lime.mobile.ui.overall.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.EResp;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.AuthorizationLoader;
import tv.caldalin.android.lime.mobile.loaders.async.SplashLoader;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoginTask;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DeviceManager;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.fake.EmptyFragment;
import tv.caldalin.android.lime.mobile.ui.dialog.LoginCodeFragmentDialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.SettingsChangeServerParamsDialog;
import tv.caldalin.android.lime.mobile.ui.overall.IRunnerLogic;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.FileUtils;
import tv.caldalin.android.lime.mobile.utils.PermissionUtils;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.SnackbarUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.sdk.sdp.dao.DAOFactory;
import tv.caldalin.android.sdk.sdp.objects.CheckVersion;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Abstract splash fragment. Subclasses supply startNotificationSyncService and getLoginFragment,
 * and build their arguments with initArgs.
 */
public abstract class SplashOverallFragment extends BaseLoaderFragment<EResp> implements IRunnerLogic, PermissionUtils.PermResult {

    public final String TAG = SplashOverallFragment.class.getName();

    /**
     * Fixed id for the authorization loader. The splash loader uses mCustomRandomIdLoader instead,
     * so both can exist together, and onDestroyView destroys both.
     */
    private static final int ID_AUTHORIZATION_LOADER = 12376476;

    /**
     * Bundle keys written by initArgs and read back in onActivityCreated.
     */
    protected static final String ARG_LOGIN = "a_l";
    protected static final String ARG_PASSWORD = "a_p";
    //handler message ids
    public static final int SHOW_LOGIN = 123;
    public static final int SHOW_PASS = 124;
    /**
     * Opens the login dialog with the demo button hidden, whatever the app variant.
     */
    public static final int SHOW_LOGIN_WITHOUT_DEMO = 165;

    /**
     * Credentials from the arguments, passed to each new SplashLoader. Response 4 sets them to
     * null so the next run goes without them.
     */
    protected String mLogin = null;
    protected String mPassword = null;

    protected ImageView ivLogoApp;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvItems;
    private TextView tvDeviceUid;
    private TextView tvAppVersion;

    /**
     * Set to false when the server-settings dialog is opened, so a successful response only
     * records completion and does not leave the splash screen.
     */
    protected boolean canStartMainActivity = true;
    /**
     * Set to true together with clearing canStartMainActivity. onResume starts the UI only when
     * this flag and splashLoaderComplete are both true.
     */
    protected boolean showMessage = false;
    /**
     * Set on response 0 or 17, so a deferred start in onResume knows loading has already finished.
     */
    protected boolean splashLoaderComplete = false;

    /**
     * Progress handler given to both loaders. Only message 2 is handled. The isAdded and isVisible
     * check drops messages that arrive after the fragment left the screen. Returning true marks
     * every message as consumed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isAdded() && isVisible()) {
                switch (msg.what) {
                    case 2:
                        // A progress value of -1 leaves the bar and percent text unchanged. Any
                        // other value updates both, for example 40 fills the bar to 40 and formats
                        // 40 into the splash_progress string.
                        int progress = SplashLoader.getIntDataMessage(msg);
                        if (progress != -1 && progressBar != null) {
                            progressBar.setProgress(progress);
                            tvProgress.setText(String.format(getString(R.string.splash_progress), progress));
                        }
                        String items = SplashLoader.getStrDataMessage(msg);
                        // Empty item text is skipped, so the previous text stays visible. tvItems
                        // is null-checked here and in findViews.
                        if (!TextUtils.isEmpty(items) && tvItems != null) {
                            tvItems.setText(items);
                        }
                        break;
                }
            }
            return true;
        }
    });

    /**
     * Dialog requests go through this handler, so initViews returns before the dialog is built.
     * onDestroyView removes any message still queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_LOGIN) {
                // The guest button is shown in every variant except one.
                boolean needShowGuestBtn = (BaseBuildConfigConstants.APP_VARIANT != EAppVariant.PRIME_TEL);
                showLoginDialog(needShowGuestBtn);
            } else if (msg.what == SHOW_LOGIN_WITHOUT_DEMO) {
                showLoginDialog(false);
            } else if (msg.what == SHOW_PASS) {
                showPassword();
            }
        }
    };

    public SplashOverallFragment() {
        // Hands IFrame.EMPTY to the base loader fragment.
        super(IFrame.EMPTY);
    }

    /**
     * Both values may be null and then read back as null in onActivityCreated.
     */
    protected static Bundle initArgs(String login, String password) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_LOGIN, login);
        bundle.putString(ARG_PASSWORD, password);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackLocked = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout depends on the build variant. findViews binds and styles the views before the
        // root is returned.
        View rootView = inflater.inflate(getResIdByAppVariant(), container, false);
        findViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null, so the fragment must be created with a bundle such as
        // the one from initArgs.
        mLogin = getArguments().getString(ARG_LOGIN);
        mPassword = getArguments().getString(ARG_PASSWORD);
        // Authorization starts only after this version check ends, either in onSuccess or in
        // onError.
        DeviceManager.Companion.getInstance().checkAppVersion("androidMobile", null, new DeviceManager.ICallback<CheckVersion>() {
            @Override
            public void onSuccess(CheckVersion response) {
                // The callback can arrive after the fragment is detached. The isAdded check stops
                // dialogs and loader restarts in that case.
                if (isAdded()) {
                    // If the server version compares greater than VERSION_NAME, the user must pass
                    // the update dialog. Otherwise authorization runs at once.
                    if (response.compareTo(BaseBuildConfigConstants.VERSION_NAME) > 0) {
                        processBlockAppOption(response.blocked);
                    } else {
                        restartAuthorizationLoader();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // String.valueOf turns a null message into the text "null" before it is logged.
                Log.e(TAG, String.valueOf(e.getMessage()));
                if (isAdded()) {
                    restartAuthorizationLoader();
                }
            }
        });
    }

    /**
     * Builds the update dialog. A blocked version gets an exit button that ends the app. An
     * obsolete one gets an OK button that continues to authorization.
     */
    private void processBlockAppOption(boolean appBlocked) {
        String dialogText;
        final int finalBtnText;
        if (appBlocked) {
            dialogText = getString(R.string.dialog_text_app_blocked_by_version);
            finalBtnText = R.string.btn_exit;
        } else {
            dialogText = getString(R.string.dialog_text_app_obsolete);
            finalBtnText = R.string.btn_ok;
        }
        ADialog alertDialog = AlertDialogFragment.newInstanceTwoButtons(
                getString(R.string.dialog_title_alert),
                dialogText,
                new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                    }

                    @Override
                    public void doCloseClick() {
                        // The action depends on which label was chosen. For example,
                        // appBlocked=true gives btn_exit, so close or cancel calls exitApp;
                        // appBlocked=false gives btn_ok, so the same buttons restart
                        // authorization.
                        if (finalBtnText == R.string.btn_exit) {
                            SplashActivity.Companion.exitApp(mContext);
                        } else if (finalBtnText == R.string.btn_ok) {
                            restartAuthorizationLoader();
                        }
                    }

                    @Override
                    public void doCancelClick() {
                        if (finalBtnText == R.string.btn_exit) {
                            SplashActivity.Companion.exitApp(mContext);
                        } else if (finalBtnText == R.string.btn_ok) {
                            restartAuthorizationLoader();
                        }
                    }
                },
                getString(R.string.btn_update),
                getString(finalBtnText));
        // The OK button is hidden, which is why doOkClick above does nothing.
        alertDialog.setOkBtnVisible(false);
        mContext.showMessageDialog(alertDialog);
    }

    @Override
    public Loader<EResp> onCreateLoader(int id, Bundle args) {
        // Reads mLogin and mPassword each time a loader is created. Because restartLoader creates
        // a new loader, values cleared by response 4 take effect on the next run.
        return new SplashLoader(mContext, mHandler, mLogin, mPassword);
    }

    protected void restartAuthorizationLoader() {
        // restartLoader drops any earlier instance and builds a new AuthorizationLoader through
        // authorizationLoaderCallback, so each call runs authorization again.
        mContext.getSupportLoaderManager().restartLoader(ID_AUTHORIZATION_LOADER, null, authorizationLoaderCallback);
    }

    protected void restartSplashLoader() {
        // Passes this fragment as the callbacks, so the SplashLoader from onCreateLoader above is
        // what runs.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deferred start. For example, the user opens the server settings, so canStartMainActivity
        // is false and showMessage is true. The loader then returns 0 and sets
        // splashLoaderComplete. Cancelling the dialog calls onResume, and the UI starts here.
        if (showMessage && splashLoaderComplete) {
            startUiLogic();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying both loaders stops late results from reaching a fragment whose views are
        // gone.
        mContext.getSupportLoaderManager().destroyLoader(ID_AUTHORIZATION_LOADER);
        mContext.getSupportLoaderManager().destroyLoader(mCustomRandomIdLoader);
        // останавливаем сервис, запущенный при загрузке
        startNotificationSyncService(mContext.getIntent(), false, false);
        // Drops queued login or PIN requests so no dialog opens for a destroyed view. mHandler is
        // set to null afterwards, so getHandler returns null from then on.
        handler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    protected void initViews(int loaderId, EResp response) {
        super.initViews(loaderId, response);
        if (!isAdded()) {
            return;
        }
        if (response == null) {
            return;
        }
        switch (response.getResp()) {
            case -2:
                showMessage(EMessageType.MESSAGE_ERROR_ONLINE);
                break;
            case -1:
                if (!TextUtils.isEmpty(response.getMes())) {
                    String errorText = response.getMes();
                    // A connection-failure text from the server, detected by these two substrings,
                    // is replaced with a localized connect-error string.
                    if (errorText.contains("TransportException") || errorText.contains("failed to connect to")) {
                        errorText = getContext().getString(R.string.error_connect_to_operator_service, "Skyview multiscreen service");
                    }
                    mContext.showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED_FROM_SERVER, errorText);
                } else {
                    showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
                }
                break;
            case 0:
                // Success path. The sync service starts with both flags true, and the main UI
                // starts unless the settings dialog has deferred it to onResume.
                startNotificationSyncService(mContext.getIntent(), true, true);
                splashLoaderComplete = true;
                if (canStartMainActivity) {
                    startUiLogic();
                }
                break;
            case 1:
                // Shows an empty fragment through the posted showFragment.
                showFragment(EmptyFragment.newInstance());

                break;

            case 2:
                // Hands over to the login fragment that the subclass provides.
                showFragment(getLoginFragment());
                break;

            case 3:
                // Shows the server's own text if there is any, else the generic incorrect-login
                // message. The login dialog then follows through the handler.
                if (!TextUtils.isEmpty(response.getMes())) {
                    showMessage(EMessageType.MESSAGE_WITH_TEXT, response.getMes());
                } else {
                    showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD);
                }
                handler.sendEmptyMessage(SHOW_LOGIN);
                break;
            case 4:
                //очистка логина и пароля перед повторной загрузкой
                mLogin = null;
                mPassword = null;
                // Runs the splash loader again now that the credentials are cleared, so it
                // proceeds without them.
                restartSplashLoader();
                break;
            case 5:
                showMessage(EMessageType.MESSAGE_FULL_BLOCKED);
                break;

            case 6:
                onAccountClosed();
                break;

            case 7:
                showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
                break;

            case 8:
                // Code 8 has no action.
                break;

            case 9:
                showMessage(EMessageType.MESSAGE_CHANGE_SETTINGS);
                break;

            case 10:
                showMessage(EMessageType.MESSAGE_CHANGE_SERVER);
                break;

            case 11:
                handler.sendEmptyMessage(SHOW_LOGIN);
                break;

            case 14:
                showMessage(EMessageType.MESSAGE_DEVICE_TIME_DESYNC);
                break;

            case 15:
                handler.sendEmptyMessage(SHOW_PASS);
                break;

            case 16:
                handler.sendEmptyMessage(SHOW_LOGIN_WITHOUT_DEMO);
                break;

            case 17://remote server
                // Same as code 0, except the sync service gets false for canStartMainActivity and
                // the remote UI start is used.
                startNotificationSyncService(mContext.getIntent(), false, true);
                splashLoaderComplete = true;
                if (canStartMainActivity) {
                    startRemoteUiLogic();
                }
                break;
            case 19:
                showMessage(EMessageType.MESSAGE_PARTIAL_BLOCKED);
                break;
            case 20:
                // Whichever button closes the no-Wi-Fi message, the splash loader runs again.
                ABaseMessageActivity.MessageOkCallback callback = new ABaseMessageActivity.MessageOkCallback() {
                    @Override
                    public void onMessageOk() {
                        restartSplashLoader();
                    }

                    @Override
                    public void onMessageClose() {
                        restartSplashLoader();
                    }
                };
                mContext.showMessage(EMessageType.MESSAGE_USE_APP_WITHOUT_WIFI, callback);
                break;
            case 21:
                // Closing this message exits the app, so an outdated build cannot continue.
                mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT,
                        mContext.getString(R.string.dialog_text_app_outdated_need_upgrade),
                        new ABaseMessageActivity.MessageCallback() {
                            @Override
                            public void onMessageClose() {
                                SplashActivity.Companion.exitApp(mContext);
                            }
                        });
                break;

            case 22:
                onAccountTrialClosed();
                break;

            case 23:
                onAccountDeleted();
                break;

            default:
                // Any code not listed above ends here. It acts only when a DAO factory exists and
                // the device type is not REMOTE; otherwise nothing happens. With storage access,
                // or on Android without runtime permissions, the splash loader restarts. Otherwise
                // the SD-card permission is requested, after a snackbar rationale when needed, and
                // granted or notGranted continues.
                DAOFactory daoFactory = MetaDataManager.Companion.getFactoryDAO();
                if (daoFactory != null && !daoFactory.metadataProvider.getDeviceType().equals(daoFactory.REMOTE)) {
                    if (PermissionUtils.checkIsAndroidSupportRuntimePermissions()) {
                        if (PermissionUtils.checkAccessSdCard(getContext())) {
                            restartSplashLoader();
                        } else {
                            if (PermissionUtils.shouldShownRationaleSdCardRequest(SplashOverallFragment.this)) {
                                SnackbarUtils.showAction(R.string.permission_rationale_sd_card, R.string.btn_ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PermissionUtils.requestPermissionsSdCard(SplashOverallFragment.this);
                                    }
                                });
                            } else {
                                PermissionUtils.requestPermissionsSdCard(SplashOverallFragment.this);
                            }
                        }
                    } else {
                        restartSplashLoader();
                    }
                }

        }
    }

    /**
     * Opens the login dialog set up for an account whose trial has ended.
     */
    public void onAccountTrialClosed() {
        showLoginDialogTrialClosed();
    }

    /**
     * Показывает диалог входа для закрытого аккаунта.
     */
    public void onAccountClosed() {
        showLoginDialogAccountClosed();
    }

    /**
     * Shows the deleted-account alert with this device's UID. Every button exits the app. It is
     * shown through the activity's showDialog, not this fragment's.
     */
    public void onAccountDeleted() {
        String uid = MetaDataManager.Companion.getInst().getUID();

        ADialog alertDialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                getString(R.string.message_account_is_deleted_args_uid, uid),
                new ADialog.IBtnListener() {
                    private void exitApp() {
                        SplashActivity.Companion.exitApp(mContext);
                    }

                    @Override
                    public void doOkClick(String text) {
                        exitApp();
                    }

                    @Override
                    public void doOkClick() {
                        exitApp();
                    }

                    @Override
                    public void doCloseClick() {
                        exitApp();
                    }

                    @Override
                    public void doCancelClick() {
                        exitApp();
                    }
                });

        mContext.showDialog(alertDialog);
    }

    /**
     * null is ignored. The dialog cannot be cancelled and is retained across configuration
     * changes. It is always shown under the tag dialog_tag on the activity's fragment manager.
     */
    public void showDialog(ADialog dialogFragment) {
        if (dialogFragment != null) {
            dialogFragment.setCancelable(false);
            dialogFragment.setRetainInstance(true);
            dialogFragment.show(getActivity().getSupportFragmentManager(), "dialog_tag");
        }
    }

    /**
     * One variant uses the code-login dialog. The others use LoginDialogFragment with the shared
     * loginResponseListener.
     */
    private void showLoginDialogTrialClosed() {
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MOYO_NEW) {
            showDialog(LoginCodeFragmentDialog.getInstance());
        } else {
            showDialog(LoginDialogFragment.newInstanceTrialClosed(loginResponseListener));
        }
    }

    private void showLoginDialogAccountClosed() {
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MOYO_NEW) {
            showDialog(LoginCodeFragmentDialog.getInstance());
        } else {
            showDialog(LoginDialogFragment.newInstanceAccountClosed(loginResponseListener));
        }
    }

    private void showLoginDialog(boolean isIncludeDemoBtn) {
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MOYO_NEW) {
            showDialog(LoginCodeFragmentDialog.getInstance());
        } else {
            showDialog((LoginDialogFragment) LoginDialogFragment.newInstance(isIncludeDemoBtn, loginResponseListener));
        }
    }

    /**
     * PIN gate. A correct PIN marks the password as entered and restarts the activity. A wrong PIN
     * opens the prompt again and clears the flag. Cancelling finishes the activity and clears the
     * flag.
     */
    public void showPassword() {
        AccessToContentManager.showMessageBlockedByPin(mContext, new APinListener() {
            @Override
            public void onOkPin() {
                MetaDataManager.Companion.setPassEntered(true);
                restartActivity();
            }

            @Override
            public void onFalsePin() {
                showPassword();
                MetaDataManager.Companion.setPassEntered(false);
            }

            @Override
            public void onCancelPin() {
                mContext.finish();
                MetaDataManager.Companion.setPassEntered(false);
            }
        });
    }

    /**
     * Callbacks for the authorization loader. The loader shares mHandler for progress, and its
     * result goes to the same initViews, so both loaders use one response-code table.
     */
    LoaderManager.LoaderCallbacks<EResp> authorizationLoaderCallback = new LoaderManager.LoaderCallbacks<EResp>() {
        @Override
        public Loader<EResp> onCreateLoader(int id, Bundle args) {
            return new AuthorizationLoader(mContext, mHandler);
        }

        @Override
        public void onLoadFinished(Loader<EResp> loader, EResp data) {
            initViews(loader.getId(), data);
        }

        @Override
        public void onLoaderReset(Loader<EResp> loader) {
            // do nothing
        }
    };

    /**
     * Starts a new SplashActivity and finishes this one, so the whole splash sequence runs again
     * from the version check.
     */
    private void restartActivity() {
        startActivity(SplashActivity.Companion.buildIntent(getContext()));
        getActivity().finish();
    }

    @Override
    protected void updateToolBar() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When PermissionUtils recognises the request, it reports through granted or notGranted.
        // Only unrecognised requests reach the superclass.
        if (!PermissionUtils.checkRequestPermissionsResult(requestCode, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void granted(int requestCode) {
        // Request code 1 restarts the splash loader after the grant. Other codes only show the
        // snackbar.
        SnackbarUtils.showShort(R.string.permission_granted);
        switch (requestCode) {
            case 1:
                restartSplashLoader();
                break;
        }
    }

    @Override
    public void notGranted(int requestCode) {
        // After a refusal, only request code 0 restarts the splash loader. Other codes only show
        // the snackbar.
        SnackbarUtils.showShort(R.string.permission_granted_not);
        switch (requestCode) {
            case 0:
                restartSplashLoader();
                break;
        }
    }

    /**
     * Called with (true, true) after code 0 and in authorizationComplete, with (false, true) after
     * code 17, and with (false, false) in onDestroyView.
     */
    protected abstract void startNotificationSyncService(Intent intent,
                                                         boolean canStartMainActivity,
                                                         boolean notificationRequired);

    /**
     * new Handler() binds to the calling thread's looper. The post delays the fragment transaction
     * until the current callback, such as initViews, has returned.
     */
    protected void showFragment(final BaseFragment baseFragment) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mContext.addFragment(R.id.containerFrame, baseFragment);
            }
        });
    }

    /**
     * Partial block and time desync open an alert whose buttons continue to authorizationComplete.
     * MESSAGE_FULL_BLOCKED_FROM_SPLASH opens an alert that closes the app. Every other type,
     * including MESSAGE_FULL_BLOCKED from code 5, is posted to the activity's showMessage.
     */
    protected void showMessage(final EMessageType message) {
        if (message == null) {
            return;
        }
        if (message.equals(EMessageType.MESSAGE_PARTIAL_BLOCKED)) {
            showAlertDialog(getString(message.getMesResId()));
        } else if (message.equals(EMessageType.MESSAGE_FULL_BLOCKED_FROM_SPLASH)) {
            //Show saved blocker reason if present
            String reasonText = PreferenceUtils.getString("key_saved_blocker_reason", "");
            // An empty saved reason falls back to the message type's default string.
            String messageText = (TextUtils.isEmpty(reasonText)) ? getString(message.getMesResId()) : reasonText;
            showAlertDialogForCloseApp(messageText);
        } else if (message.equals(EMessageType.MESSAGE_DEVICE_TIME_DESYNC)) {
            showAlertDialog(getString(message.getMesResId()));
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mContext.showMessage(message);
                }
            });
        }
    }


    /**
     * Always posts the given type and text to the activity. There is no special handling for the
     * blocked or desync types here.
     */
    protected void showMessage(final EMessageType message, final String text) {
        if (message == null) {
            return;
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mContext.showMessage(message, text);
            }
        });
    }

    /**
     * Any button, including dismissal, continues to authorizationComplete, so the warning does not
     * stop the app from starting.
     */
    protected void showAlertDialog(String message) {
        final ADialog alertD = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                message, new ADialog.IBtnListener() {
                    @Override
                    public void doOkClick(String key) {
                        authorizationComplete();
                    }

                    @Override
                    public void doOkClick() {
                        authorizationComplete();
                    }

                    @Override
                    public void doCloseClick() {
                        authorizationComplete();
                    }

                    @Override
                    public void doCancelClick() {
                        authorizationComplete();
                    }
                });
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mContext.showDialog(alertD);
            }
        });
    }

    /**
     * Any button finishes the activity, so the app cannot go past this alert.
     */
    protected void showAlertDialogForCloseApp(String message) {
        final ADialog alertD = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                message, new ADialog.IBtnListener() {
                    @Override
                    public void doOkClick(String key) {
                        getActivity().finish();
                    }

                    @Override
                    public void doOkClick() {
                        getActivity().finish();
                    }

                    @Override
                    public void doCloseClick() {
                        getActivity().finish();
                    }

                    @Override
                    public void doCancelClick() {
                        getActivity().finish();
                    }
                });
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mContext.showDialog(alertD);
            }
        });
    }

    /**
     * Starts the sync service and, unless the settings dialog has deferred it, the main UI. Unlike
     * code 0, it does not set splashLoaderComplete.
     */
    protected void authorizationComplete() {
        startNotificationSyncService(mContext.getIntent(), true, true);
        if (canStartMainActivity) {
            startUiLogic();
        }
    }

    private void findViews(View view) {
        // The snackbar root is set before anything else, because later permission rationales use
        // SnackbarUtils.
        SnackbarUtils.initLayout(mContext.findRootElement());
        tvDeviceUid = view.findViewById(R.id.tvDeviceUid);
        tvAppVersion = view.findViewById(R.id.tvAppVersion);
        progressBar = view.findViewById(R.id.progressBar);
        tvProgress = view.findViewById(R.id.tvProgress);
        ivLogoApp = view.findViewById(R.id.ivLogoApp);
        tvItems = view.findViewById(R.id.tvItems);

        // tvDeviceUid, tvAppVersion and tvProgress are used without null checks, so every layout
        // from getResIdByAppVariant must contain them.
        tvDeviceUid.setText(MetaDataManager.Companion.getInst().getUID());
        tvAppVersion.setText(MetaDataManager.Companion.getInst().getAppVersion());
        // A long press on the version text opens the server-settings dialog. It clears
        // canStartMainActivity first so a loader that finishes meanwhile does not leave the splash
        // screen. Cancel calls onResume to start the UI if loading has already completed. Without
        // storage access, only the permission request is made and the dialog is not shown.
        tvAppVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                canStartMainActivity = false;
                showMessage = true;
                final SettingsChangeServerParamsDialog dialog = SettingsChangeServerParamsDialog.newInstance(
                        new SettingsChangeServerParamsDialog.IBtnOkListener() {
                            @Override
                            public void onClickBtnOk() {
                            }

                            @Override
                            public void onClickBtnCancel() {
                                onResume();
                            }
                        });
                if (PermissionUtils.checkIsAndroidSupportRuntimePermissions()) {
                    if (PermissionUtils.checkAccessSdCard(getContext())) {
                        mContext.showDialog(dialog);
                    } else {
                        if (PermissionUtils.shouldShownRationaleSdCardRequest(SplashOverallFragment.this)) {
                            SnackbarUtils.showAction(R.string.permission_rationale_sd_card, R.string.btn_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PermissionUtils.requestPermissionsSdCard(SplashOverallFragment.this);
                                }
                            });
                        } else {
                            PermissionUtils.requestPermissionsSdCard(SplashOverallFragment.this);
                        }
                    }
                } else {
                    mContext.showDialog(dialog);
                }
                return true;
            }
        });
        // One variant recolors the info texts with splash_screen_text.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.PRIME_TEL) {
            int textColor = ContextCompat.getColor(getContext(), R.color.splash_screen_text);
            tvDeviceUid.setTextColor(textColor);
            tvAppVersion.setTextColor(textColor);
            tvProgress.setTextColor(textColor);
            if (tvItems != null)
                tvItems.setTextColor(textColor);
        }

        // Saves ping output to a file once storage access is available, asking for the SD-card
        // permission first when needed.
        Button btnPingSave = view.findViewById(R.id.btnPingSave);
        btnPingSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionUtils.checkIsAndroidSupportRuntimePermissions()) {
                    startSavePingData();
                } else {
                    if (PermissionUtils.checkAccessSdCard(getContext())) {
                        startSavePingData();
                    } else {
                        if (PermissionUtils.shouldShownRationaleSdCardRequest(SplashOverallFragment.this)) {
                            SnackbarUtils.showAction(R.string.permission_rationale_sd_card, R.string.btn_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PermissionUtils.requestPermissionsSdCard(SplashOverallFragment.this);
                                }
                            });
                        } else {
                            PermissionUtils.requestPermissionsSdCard(SplashOverallFragment.this);
                        }
                    }
                }
            }
        });

        setSplashScreenStyle(view);
    }

    private void setSplashScreenStyle(View view) {
        // mutate() gives this progress bar its own drawable state, so the color filters do not
        // change other views that share the resource.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM) {
            Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
            progressDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.splash_screen_pb_normal), PorterDuff.Mode.SRC_IN);
            progressBar.setProgressDrawable(progressDrawable);
            progressDrawable = progressBar.getProgressDrawable().mutate();
            progressDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.splash_screen_pb_active), PorterDuff.Mode.SRC_IN);
            progressBar.setProgressDrawable(progressDrawable);
        }
    }

    private void startSavePingData() {
        // The runnable runs on a background thread. It reads ping output line by line until
        // the stream closes, then writes it to a file in one piece. An IOException is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder result = new StringBuilder();
                    String str;
                    // readLine returns null only when the ping process closes its output, so the
                    // loop collects the full output before writing.
                    Process p = Runtime.getRuntime().exec(new String[]{"ping", "-c 5", "fe.svc.iptv.example"});
                    BufferedReader br =
                            new BufferedReader(new InputStreamReader(p.getInputStream()));
                    while ((str = br.readLine()) != null) {
                        result.append(str).append("\n");
                    }
                    FileUtils.writeStrToFile(result.toString());
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shared by every LoginDialogFragment variant. A correct login clears key_first_update, sets
     * key_data_base_reload and restarts the activity so the splash sequence runs again.
     */
    private LoginTask.IResponseListener loginResponseListener = new LoginTask.IResponseListener() {

        @Override
        public void onLoginIncorrect(String mes) {
            // Shows the server's text if there is any, else the generic incorrect-login message.
            if (!TextUtils.isEmpty(mes)) {
                showMessage(EMessageType.MESSAGE_WITH_TEXT, mes);
            } else {
                showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD);
            }
        }

        @Override
        public void onLoginCorrect() {
            PreferenceUtils.putBoolean("key_first_update", false);
            PreferenceUtils.putBoolean("key_data_base_reload", true);
            restartActivity();
        }

        @Override
        public void onError(String mes) {
            // A non-empty error is shown as a toast. An empty one falls back to the
            // connection-failed message.
            if (!TextUtils.isEmpty(mes)) {
                ToastUtils.show(getContext(), mes);
            } else {
                showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
            }
        }
    };

    /**
     * Returns the progress handler, which is null after onDestroyView.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * onCreateLoader reads this field when it builds a loader, so a replacement applies only to
     * loaders created after this call.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    private int getResIdByAppVariant() {
        // Variants that use the shared splash screen get that layout first. Then one variant gets
        // its own layout, and all others get the default.
        if (EAppVariant.Companion.isUseSplashScreen(BaseBuildConfigConstants.APP_VARIANT)) {
            return R.layout.fragment_splash_screen;
        }
        switch (BaseBuildConfigConstants.APP_VARIANT) {
            case BALTCOM:
                return R.layout.fragment_splash_baltcom;
            default:
                return R.layout.fragment_splash;
        }
    }
}
