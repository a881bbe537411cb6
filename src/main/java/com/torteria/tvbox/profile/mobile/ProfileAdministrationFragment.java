package com.torteria.tvbox.profile.mobile;

import android.text.TextUtils;
import android.view.View;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.core.profiles.mobile.CoreProfileAdministrationFragment;

import mv.medianet.app.android.R;

/**
 * Validates the PIN pair. In create mode it stores the PIN and goes back; otherwise it saves the
 * profile remotely and leaves the flow.
 */
public class ProfileAdministrationFragment extends CoreProfileAdministrationFragment
{
    @Override
    public final void onClick(View v)
    {
        if (v == nextButton)
        {
            String pin = pinInput != null ? pinInput.getText().toString() : null;
            String pinAgain = pinAgainInput != null ? pinAgainInput.getText().toString() : null;

            // Checks run in this order and only the first failure is shown, so an empty first PIN
            // hides any problem with the second.
            if (TextUtils.isEmpty(pin))
            {
                pinInputLayout.setError(getContext().getString(R.string.profile_pin_is_required));
            }
            else if (TextUtils.isEmpty(pinAgain))
            {
                pinAgainInputLayout.setError(getContext().getString(R.string.profile_pin_is_required));
            }
            else if (pin.length() < 4)
            {
                // The minimum is 4 characters; 4 is passed both as the plural quantity and as the
                // format argument.
                pinInputLayout.setError(getResources().getQuantityString(R.plurals.profile_pin_length,
                        4, 4));
            }
            else if (pinAgain.length() < 4)
            {
                pinAgainInputLayout.setError(getResources().getQuantityString(R.plurals.profile_pin_length,
                        4, 4));
            }
            else if (!TextUtils.equals(pin, pinAgain))
            {
                pinInputLayout.setError(getContext().getString(R.string.profile_pin_not_match));
                pinAgainInputLayout.setError(getContext().getString(R.string.profile_pin_not_match));
            }
            else
            {
                // Both pins should be the same, let's set it in the new profile
                profile.pin = pinInput.getText().toString();

                if (createMode)
                {
                    Navigation.findNavController(getView()).popBackStack();
                }
                else
                {
                    CoreApplication application = CoreApplication.instance;
                    // false here contrasts with the true passed when ProfileDeleteFragment deletes
                    // a profile.
                    application.puzzleware.setCustomerProfile(
                            new RemoteAPI.PuzzlewareCustomerProfileData(profile),
                            false);
                    // PIN changed.
                    ProfileManager manager = application.profileManager;
                    // Clearing the pending state ends the edit, so no later screen picks up this
                    // profile.
                    manager.editing = false;
                    manager.pendingProfile = null;
                    Navigation.findNavController(getView()).navigate(R.id.action_popOut, null, null);
                }
            }
        }
    }
}
