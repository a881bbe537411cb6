/*
 * Maps clicks on the language settings menu to one of three screens, for the app, primary or
 * secondary language, chosen by comparing the clicked item's title string resource.
 */
package com.torteria.tvbox.launcher.settings;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.settings.language.CoreLanguageSettingsFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import mv.medianet.app.android.R;

public class LanguageSettingsFragment extends CoreLanguageSettingsFragment
{
    @Override
    public final void onMenuItemClick(MenuItemDataModel menuItem)
    {
        // The comparison is on titleRes only; an item whose title is not one of these three leaves
        // the screen unchanged.
        if (menuItem.titleRes == R.string.language_app)
        {
            Navigation.findNavController(getView()).navigate(R.id.action_languageSettings_to_appLanguage, null, null);
        }
        else if (menuItem.titleRes == R.string.language_primary)
        {
            Navigation.findNavController(getView()).navigate(R.id.action_languageSettings_to_primaryLanguage, null, null);
        }
        else if (menuItem.titleRes == R.string.language_secondary)
        {
            Navigation.findNavController(getView()).navigate(R.id.action_languageSettings_to_secondaryLanguage, null, null);
        }
    }
}
