/*
 * Lists the languages ELangs allows for the build variant, by their string names. Positions in
 * mLangs link loadChoices, getChosen and onChosen. The current language is found by a
 * case-insensitive match of its name, and a different choice sets the new locale and restarts the
 * app.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.ELangs;
import tv.caldalin.android.lime.mobile.enums.IEnumUtils;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsChoiceFragment;

/**
 * The program's language; a change is stored and the program starts again in it.
 */
public class SettingsLangsFragment extends BaseSettingsChoiceFragment {

    /**
     * Computed once for each fragment instance.
     */
    private final ELangs[] mLangs = ELangs.getLangsByVariant(BaseBuildConfigConstants.APP_VARIANT);

    public SettingsLangsFragment() {
        super(R.string.settings_act_lang);
    }

    public static BaseFragment newInstance() {
        return new SettingsLangsFragment();
    }

    @Override
    protected void loadChoices() {
        List<String> names = new ArrayList<>();
        for (ELangs lang : mLangs) {
            names.add(getString(lang.getStrResId()));
        }
        showChoices(names);
    }

    @Override
    protected int getChosen() {
        // A negative result from the lookup is raised to 0, so the first language is marked.
        return Math.max(0, IEnumUtils.positionOfIgnoreCase(mLangs, BaseApp.getInstance().getLocaleManager().getLanguage()));
    }

    @Override
    protected void onChosen(int position) {
        // Compared with getChosen, so tapping the marked entry does nothing. When the current
        // language is not matched, the first entry is marked, so tapping it also does nothing.
        if (position != getChosen()) {
            // The enum constant's name is passed as the new locale.
            BaseApp.getInstance().getLocaleManager().setNewLocale(mContext, mLangs[position].name());
            SplashActivity.Companion.restartAppReload(mContext);
        }
    }
}
