/*
 * A read-only settings screen: loadChoices formats three lines and hands them to the base class's
 * showChoices. getChosen and onChosen are not overridden, so what a tap does is left to the base
 * class.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import java.util.Arrays;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsChoiceFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/**
 * The program's version, the device's id and the account's number.
 */
public class SettingsAboutFragment extends BaseSettingsChoiceFragment {

    public SettingsAboutFragment() {
        super(R.string.settings_act_about);
    }

    public static BaseFragment newInstance() {
        return new SettingsAboutFragment();
    }

    @Override
    protected void loadChoices() {
        // The lines are rebuilt on each load, so they show the current version name, device UID
        // and stored account number.
        showChoices(Arrays.asList(
                getString(R.string.settings_about_version, getString(R.string.app_name), BaseBuildConfigConstants.VERSION_NAME),
                getString(R.string.settings_about_device, MetaDataManager.Companion.getInst().getUID()),
                getString(R.string.settings_about_account, PreferenceUtils.getKeyServiceAccountNumber())));
    }
}
