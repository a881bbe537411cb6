/*
 * Checks the profile name before the flow moves to the administration step, and opens the avatar
 * picker. Confirm reads profile.profileName, not an input field, so the name must already be
 * stored on the profile. An empty name shows NameCanNotBeEmpty in place of any earlier dialog;
 * otherwise isSetup picks a pop-to or a forward action to administration.
 */
package com.torteria.tvbox.profile.tv;

import android.text.TextUtils;
import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.tvProfiles.NameCanNotBeEmpty;
import com.torteria.tvbox.core.profiles.tv.CoreProfileDetailsFragment;

import mv.medianet.app.android.R;

/**
 * Used for adding/editing of the the profile data: profile name and avatar.
 */
public class ProfileDetailsFragment extends CoreProfileDetailsFragment
{
    @Override
    public final void onClick(View view)
    {
        // The base class handles the click before confirm or avatar logic runs.
        super.onClick(view);

        if (view == confirmButton)
        {
            String profileName = profile.profileName;

            // TextUtils.isEmpty treats both null and "" as empty, so both show the dialog.
            if (TextUtils.isEmpty(profileName))
            {
                NotificationDialog dialog = new NameCanNotBeEmpty();

                if (nameEmptyDialog != null)
                {
                    nameEmptyDialog.dismiss();
                }

                nameEmptyDialog = (NameCanNotBeEmpty) dialog;
                nameEmptyDialog.showDialog(getParentFragmentManager());
            }
            else
            {
                // Both actions lead to the administration step; isSetup only chooses pop-to over
                // forward.
                if (isSetup)
                {
                    ActionOnlyNavDirections navTo = new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_administration_fragment);

                    navigate(navTo);
                }
                else
                {
                    ActionOnlyNavDirections navTo = new ActionOnlyNavDirections(R.id.action_to_tv_profile_administration_fragment);

                    navigate(navTo);
                }
            }
        }
        else if (view == changeAvatarButton)
        {
            // The avatar step is reached through the controller found from getView() rather than through
            // navigate().
            NavController navigation = Navigation.findNavController(getView());

            ActionOnlyNavDirections navTo = new ActionOnlyNavDirections(R.id.action_to_tv_profile_avatar_fragment);

            navigation.navigate(navTo);
        }
    }
}
