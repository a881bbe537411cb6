/*
 * Turns two base-class callbacks into navigation: loaded channels open the player fragment through
 * a global action, and a data change opens the appInDemoDialog destination.
 */
package com.torteria.tvbox.horizontalEpg;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.horizontalEpg.CoreMiveFenFragment;

import mv.medianet.app.android.R;

public class MiveFenFragment extends CoreMiveFenFragment
{
    @Override
    public final void onChannelsLoaded()
    {
        Navigation.findNavController(getView()).navigate(R.id.action_global_to_playerFragment, null, null);
    }

    @Override
    public final void onDataChanged()
    {
        Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
    }
}
