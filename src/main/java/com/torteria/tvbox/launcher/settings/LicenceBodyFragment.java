/*
 * Fills the base class's rawFile and labelResource from the arguments bundle via
 * LicenceBodyFragmentArgs, which gives -1 for a missing key.
 */
package com.torteria.tvbox.launcher.settings;

import android.os.Bundle;

import com.torteria.tvbox.core.settings.about.CoreLicenceBodyFragment;

public class LicenceBodyFragment extends CoreLicenceBodyFragment
{
    @Override
    public final void readArguments(Bundle savedInstanceState)
    {
        rawFile = LicenceBodyFragmentArgs.fromBundle(savedInstanceState).getRawFile();
        labelResource = LicenceBodyFragmentArgs.fromBundle(savedInstanceState).getLabelResource();
    }
}
