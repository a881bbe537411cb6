/*
 * Routes clicks on the about-settings menu to the privacy, software version or licences screens,
 * picking the navigation action by the clicked item's title string resource.
 */
package com.torteria.tvbox.launcher.settings;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.settings.about.CoreAboutSettingsFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import mv.medianet.app.android.R;

public class AboutSettingsFragment extends CoreAboutSettingsFragment
{
    @Override
    public final void onMenuItemClick(MenuItemDataModel menuItem)
    {
        // Items are matched on titleRes alone, so two items with the same title take the same
        // route; any other title falls through without navigating.
        if (menuItem.titleRes == R.string.settings_action_privacy)
        {
            Navigation.findNavController(getView()).navigate(R.id.action_aboutFragment_to_privacyFragment, null, null);
        }
        else if (menuItem.titleRes == R.string.settings_action_software_version)
        {
            Navigation.findNavController(getView()).navigate(R.id.action_aboutFragment_to_softwareVersionFragment, null, null);
        }
        else if (menuItem.titleRes == R.string.settings_action_licences)
        {
            Navigation.findNavController(getView()).navigate(R.id.action_aboutFragment_to_licencesSettingsFragment, null, null);
        }
    }
}
