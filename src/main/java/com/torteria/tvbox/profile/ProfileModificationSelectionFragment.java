/*
 * Routes a tap in the profile list to either editing or creating a profile, and hands the chosen
 * model to the next screen through the shared ProfileManager. An existing profile is stored as
 * pendingProfile with initialized set to true. The add entry builds a fresh model and sets
 * initialized to false. The screens opened next read pendingProfile in onCreate, so it must be
 * assigned before navigate is called. TV devices use one shared destination for both cases, while
 * other devices go to separate edit and creation screens.
 */
package com.torteria.tvbox.profile;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.core.profiles.modification.CoreProfileModificationSelectionFragment;
import com.torteria.tvbox.models.ProfileDataModel;

import mv.medianet.app.android.R;

public class ProfileModificationSelectionFragment extends CoreProfileModificationSelectionFragment
{
    @Override
    public final void onProfileChosen()
    {
    }

    @Override
    public final void onProfileClicked(@NonNull ProfileDataModel profile)
    {
        // 1047261 marks the "add profile" entry
        if (profile.profileId == 1047261)
        {
            onAddProfileClick();
        }
        else
        {
            ProfileManager manager = CoreApplication.instance.profileManager;
            manager.pendingProfile = profile;
            manager.initialized = true;
            int destination = CoreUtils.isTvDevice() ? R.id.action_to_tvProfileMainFragment
                                                     : R.id.action_toMobileProfileEdit;
            Navigation.findNavController(getView()).navigate(
                    new ActionOnlyNavDirections(destination));
        }
    }

    @Override
    public final void onAddProfileClick()
    {
        // The new profile copies age through setAge and canBuy as is from the active profile;
        // every other field keeps the defaults of a new ProfileDataModel.
        ProfileDataModel active = CoreApplication.instance.profileManager.getActiveProfile();

        // Create a new profile with the active profile's age and purchase rights
        ProfileDataModel newProfile = new ProfileDataModel();
        newProfile.setAge(active.age);
        newProfile.canBuy = active.canBuy;

        int destination = CoreUtils.isTvDevice() ? R.id.action_to_tvProfileMainFragment
                                                 : R.id.action_toMobileProfileCreationStart;

        // Unlike the edit branch, initialized is false here, and the mobile creation screen sets
        // it to false again and reuses this pendingProfile instead of making its own.
        ProfileManager manager = CoreApplication.instance.profileManager;
        manager.pendingProfile = newProfile;
        manager.initialized = false;
        Navigation.findNavController(getView()).navigate(
                new ActionOnlyNavDirections(destination));
    }
}
