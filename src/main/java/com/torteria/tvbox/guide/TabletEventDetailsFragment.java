/*
 * Tablet event details screen whose openPlayer goes to the player fragment through the global
 * navigation action.
 */
package com.torteria.tvbox.guide;

import androidx.navigation.Navigation;

import mv.medianet.app.android.R;

public class TabletEventDetailsFragment extends EventDetailsFragment {

    @Override
    public final void openPlayer() {
        Navigation.findNavController(getView()).navigate(R.id.action_global_to_playerFragment, null, null);
    }
}
