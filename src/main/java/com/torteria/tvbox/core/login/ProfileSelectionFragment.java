/*
 * Profile picker used during login: the chosen profile becomes the active one and the app goes to
 * the main screen. selectedProfile comes from BaseProfileSelectionFragment.
 */
package com.torteria.tvbox.core.login;

import androidx.navigation.Navigation;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.profiles.BaseProfileSelectionFragment;

import mv.medianet.app.android.R;

public class ProfileSelectionFragment extends BaseProfileSelectionFragment {
    @Override
    public final void onProfileChosen() {
        TVBoxApplication app = CoreApplication.instance;
        // Set before navigating so the main screen starts with the chosen profile.
        app.profileManager.setActiveProfile(this.selectedProfile);

        Navigation.findNavController(this.getView()).navigate(R.id.action_top_to_main, null, null);
    }
}
