/*
 * Keeps the picture proportion as the index of the chosen entry under key_aspect_ratio, with the
 * entries read from the settings_aspect_ratios array. A stored value means whatever entry stands
 * at that index, so reordering the array changes what saved settings select.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import java.util.Arrays;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsChoiceFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/**
 * The default proportion of the picture in the player (key_aspect_ratio, the index of the entry).
 */
public class SettingsProportionsFragment extends BaseSettingsChoiceFragment {

    public SettingsProportionsFragment() {
        super(R.string.settings_act_proportion_of_image);
    }

    public static BaseFragment newInstance() {
        return new SettingsProportionsFragment();
    }

    @Override
    protected void loadChoices() {
        showChoices(Arrays.asList(getResources().getStringArray(R.array.settings_aspect_ratios)));
    }

    @Override
    protected int getChosen() {
        // With nothing stored, 0 marks the first entry.
        return PreferenceUtils.getInt("key_aspect_ratio", 0);
    }

    @Override
    protected void onChosen(int position) {
        // Written on every tap, even when the same entry is picked again.
        PreferenceUtils.putInt("key_aspect_ratio", position);
    }
}
