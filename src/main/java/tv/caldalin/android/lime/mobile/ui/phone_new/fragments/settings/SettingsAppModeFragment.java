/*
 * Lists the modes from EAppMode.valuesByPhoneAndTablet() by their string names, in that order.
 * List positions tie mModes, getChosen and onChosen together. Choosing a different mode writes it
 * to preferences, sets it on the app object and restarts the app; choosing the current one does
 * nothing.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsChoiceFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/**
 * Phone or tablet layout; a change is stored and the program starts again in the new mode.
 */
public class SettingsAppModeFragment extends BaseSettingsChoiceFragment {

    /**
     * Its order defines the list positions, and onChosen indexes it by the tapped position.
     */
    private final EAppMode[] mModes = EAppMode.valuesByPhoneAndTablet();

    public SettingsAppModeFragment() {
        super(R.string.settings_act_app_mode);
    }

    public static BaseFragment newInstance() {
        return new SettingsAppModeFragment();
    }

    @Override
    protected void loadChoices() {
        List<String> names = new ArrayList<>();
        for (EAppMode mode : mModes) {
            names.add(getString(mode.getStrResId()));
        }
        showChoices(names);
    }

    @Override
    protected int getChosen() {
        // Marks position 0 for phone mode and 1 for any other mode, so this holds only while
        // valuesByPhoneAndTablet returns phone mode first.
        return BaseApp.getInstance().getAppMode() == EAppMode.PHONE_MODE ? 0 : 1;
    }

    @Override
    protected void onChosen(int position) {
        // Picking the mode already in use changes nothing and causes no restart.
        if (mModes[position] != BaseApp.getInstance().getAppMode()) {
            // The mode is stored by enum name and set in memory before the restart, in that order.
            PreferenceUtils.putString("key_app_mode", mModes[position].name());
            BaseApp.getInstance().setAppMode(mModes[position]);
            SplashActivity.Companion.restartAppReload(mContext);
        }
    }
}
