/*
 * Opens one licence's text: it builds the ActionToLicenceBody directions, stores the label
 * resource and raw file ids in their public arguments map, and navigates with them.
 */
package com.torteria.tvbox.launcher.settings;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.settings.about.CoreLicencesFragment;

public class LicencesFragment extends CoreLicencesFragment
{
    @Override
    @SuppressWarnings("unchecked")
    public final void openLicenceBody(int labelResource, int rawFile)
    {
        LicencesFragmentDirections.ActionToLicenceBody body = new LicencesFragmentDirections.ActionToLicenceBody();
        body.arguments.put("labelResource", labelResource);
        body.arguments.put("rawFile", rawFile);
        Navigation.findNavController(getView()).navigate(body);
    }
}
