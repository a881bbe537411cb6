/*
 * Shows a read-only summary of the profile being edited and commits it. onCreateView finds the
 * summary views and buttons. onResume fills them from profile and attaches this fragment as click
 * listener, and onPause detaches it. Confirm rechecks the name and PIN length, passes the profile
 * to updateCustomerProfile with false, then leaves the flow for settings or the previous screen.
 * Back returns to the administration step.
 */
package com.torteria.tvbox.profile.tv;

import com.torteria.tvbox.core.helper.CoreUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.tvProfiles.NameCanNotBeEmpty;
import com.torteria.tvbox.core.dialogs.tvProfiles.PinLength;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.profiles.tv.BaseProfileFragment;

import mv.medianet.app.android.R;

/**
 * Used to review final changes before committing them to the server
 */
public class ProfileReviewFragment extends BaseProfileFragment implements View.OnClickListener
{
    /**
     * Used to display profile name
     */
    public TextView profileNameView = null;
    /**
     * Used to show selected profile age
     */
    public TextView profileAgeView = null;
    /**
     * Used to show the entered pin code, masked
     */
    public TextView profilePinView = null;
    /**
     * Used to show if profile can be used to buy content or not
     */
    public TextView profileCanBuyView = null;
    /**
     * Used to show if profile pin is required when logging in
     */
    public TextView profileAskPinView = null;
    /**
     * Using this button user can go back to the administration step
     */
    public Button backButton = null;
    /**
     * Used to finalize and apply profile changes
     */
    public Button confirmButton = null;

    /**
     * Any lookup may come back null if the layout lacks that id; onResume and onPause check each
     * field before use.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_tv_profile_review, container, false);

        profileNameView = root.findViewById(R.id.profileReviewName);
        profileAgeView = root.findViewById(R.id.profileReviewAge);
        profilePinView = root.findViewById(R.id.profileReviewPin);
        profileCanBuyView = root.findViewById(R.id.profileReviewCanBuy);
        profileAskPinView = root.findViewById(R.id.profileReviewAskPin);

        backButton = root.findViewById(R.id.profileReviewBack);
        confirmButton = root.findViewById(R.id.profileReviewConfirm);

        return root;
    }

    @Override
    public final void onClick(View v)
    {
        if (v == backButton)
        {
            // onResume hides backButton when isSetup is true; either way the target is the
            // administration step.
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
        else if (v == confirmButton)
        {
            // Rechecked here because review commits directly; the name check runs first, so a
            // profile with an empty name and a short PIN shows only NameCanNotBeEmpty.
            if (TextUtils.isEmpty(profile.profileName))
            {
                NotificationDialog dialog = new NameCanNotBeEmpty();

                if (activeDialog != null)
                {
                    activeDialog.dismiss();
                }

                activeDialog = dialog;
                activeDialog.showDialog(getParentFragmentManager());
            }
            else if (profile.pin.length() < 4)
            {
                NotificationDialog dialog = new PinLength();

                if (activeDialog != null)
                {
                    activeDialog.dismiss();
                }

                activeDialog = dialog;
                activeDialog.showDialog(getParentFragmentManager());
            }
            else
            {
                // false is the flag value for saving; the delete step calls the same method with
                // true.
                CoreApplication.instance.puzzleware.updateCustomerProfile(new RemoteAPI.PuzzlewareCustomerProfileData(profile), false);

                NavController navigation = Navigation.findNavController(getActivity(), R.id.navFragment);

                // With settings in the back stack, pops down to settingsFragment and keeps it;
                // otherwise back to the previous screen.
                if (CoreUtils.navigateTo(navigation, R.id.settingsFragment))
                {
                    navigation.popBackStack(R.id.settingsFragment, false);
                }
                else
                {
                    navigation.popBackStack();
                }
            }
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // Click listeners exist only between onResume and this point, so clicks are ignored outside that
        // span.
        if (backButton != null)
        {
            backButton.setOnClickListener(null);
        }

        if (confirmButton != null)
        {
            confirmButton.setOnClickListener(null);
        }
    }

    /**
     * Refilled on every resume, so values changed in earlier steps show when the user comes back
     * here.
     */
    @Override
    public final void onResume()
    {
        super.onResume();

        if (profileNameView != null)
        {
            profileNameView.setText(profile.profileName);
        }

        if (profileAgeView != null)
        {
            int age = profile.age;

            // -1, 0 and 18 or more map to allow-all; otherwise under 7 is infants, 7 to 13
            // children, 14 to 17 teenagers. E.g. 5 gives infants, 10 children, 16 teenagers, 0
            // allow-all; any other negative, such as -5, falls into infants.
            profileAgeView.setText(age == -1 || age == 0 || age >= 18 ? R.string.age_choice_allow_all : age < 7 ? R.string.age_choice_infants : age < 14 ? R.string.age_choice_children : R.string.age_choice_teenagers);
        }

        if (profilePinView != null)
        {
            // The transformation is set before the text, so the PIN shows as dots rather than
            // digits.
            profilePinView.setTransformationMethod(new PasswordTransformationMethod());
            profilePinView.setText(profile.pin);
        }

        if (profileCanBuyView != null)
        {
            profileCanBuyView.setText(profile.canBuy ? R.string.tv_profile_review_yes : R.string.tv_profile_review_no);
        }

        if (profileAskPinView != null)
        {
            profileAskPinView.setText(profile.needsPinToLogin ? R.string.tv_profile_review_yes : R.string.tv_profile_review_no);
        }

        if (backButton != null)
        {
            // During setup the back button is GONE, taking no layout space and leaving confirm as
            // the only way out.
            backButton.setVisibility(isSetup ? View.GONE : View.VISIBLE);
            backButton.setOnClickListener(this);
        }

        if (confirmButton != null)
        {
            confirmButton.setOnClickListener(this);
            // Focus goes to confirm so that on TV the remote's D-pad starts on the commit button.
            confirmButton.requestFocus();
        }
    }

    /**
     * Used to display the currently active dialog
     */
    public NotificationDialog activeDialog = null;
}
