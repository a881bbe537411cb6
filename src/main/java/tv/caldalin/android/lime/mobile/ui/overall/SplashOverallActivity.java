package tv.caldalin.android.lime.mobile.ui.overall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.overall.fragments.SplashOverallFragment;

/**
 * The start screen: hosts the splash fragment, which loads the program's data, and listens on
 * the event bus while shown.
 */
public abstract class SplashOverallActivity extends ABaseActivity {

    public static Intent buildIntent(Context context, Class<? extends SplashOverallActivity> activityClass) {
        return new Intent(context, activityClass);
    }

    public abstract SplashOverallFragment getSplashFragmentByLogin(String login, String password);

    public abstract SplashOverallFragment getSplashFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            replaceFragment(R.id.containerFrame, getSplashFragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstanceBus().register(this);
    }

    @Override
    protected void onPause() {
        BusProvider.getInstanceBus().unregister(this);
        super.onPause();
    }

    /**
     * Starts loading again with the entered login and password; an empty field is refused with
     * the incorrect-login message.
     */
    public void checkFormFields(String login, String password) {
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            showMessage(EMessageType.MESSAGE_INCORRECT_LOGIN_PASSWORD);
            return;
        }
        replaceFragment(R.id.containerFrame, getSplashFragmentByLogin(login, password));
    }

}
