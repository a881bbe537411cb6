/*
 * Builds the settings menu from the ESettingsItem entries that the build variant and the app mode
 * select, and passes the chosen entry to replaceContainerFragment.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.ESettingsItem;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

/**
 * The settings menu: the ESettingsItem entries of the variant and the device's mode; picking one
 * opens its screen.
 */
public abstract class BaseSettingsListFragment extends BaseSettingsChoiceFragment {

    /**
     * Kept in the same order as the names shown, so a list position indexes it directly.
     */
    private ESettingsItem[] mItems;

    public BaseSettingsListFragment(IFrame frame) {
        super(frame, R.string.settings_title);
    }

    @Override
    protected void loadChoices() {
        // The items are at hand, so they are shown at once, without a loader.
        initViews();
    }

    public void initViews() {
        mItems = ESettingsItem.getSettingsByVariant(BaseBuildConfigConstants.APP_VARIANT, BaseApp.getInstance().getAppMode());
        List<String> names = new ArrayList<>();
        for (ESettingsItem item : mItems) {
            names.add(getString(item.getName()));
        }
        showChoices(names);
    }

    @Override
    protected void onChosen(int position) {
        replaceContainerFragment(mItems[position]);
    }

    public abstract void insertFragment(BaseFragment fragment);

    protected abstract void replaceContainerFragment(ESettingsItem settingsItem);
}
