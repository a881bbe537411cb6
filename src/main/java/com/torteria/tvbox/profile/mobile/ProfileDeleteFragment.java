/*
 * Asks the user to confirm removal of the profile held in ProfileManager.pendingProfile and shows
 * its avatar and name. The profile is read in onCreate, and onResume fills the views and attaches
 * listeners, or pops back at once if there is no profile. Cancel only pops back. Delete sends the
 * profile through setCustomerProfile with true as the second argument, clears the pending state
 * and leaves for profile selection or out of the flow, depending on the active profile.
 */
package com.torteria.tvbox.profile.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.models.ProfileDataModel;

import mv.medianet.app.android.R;

public class ProfileDeleteFragment extends Fragment implements View.OnClickListener
{
    public ProfileDataModel profile = null;
    public ImageView profileImage = null;
    public TextView confirmationText = null;
    public Button cancelButton = null;
    public Button deleteButton = null;

    public ProfileDeleteFragment()
    {
    }

    // Lifecycle methods

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read once, so later changes to pendingProfile are not seen by this screen.
        profile = CoreApplication.instance.profileManager.pendingProfile;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_profile_delete, container, false);

        profileImage = view.findViewById(R.id.profileItemImage);
        confirmationText = view.findViewById(R.id.profileDeleteConfirmation);
        cancelButton = view.findViewById(R.id.profileCancel);
        deleteButton = view.findViewById(R.id.profileDelete);

        return view;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        if (profile == null)
        {
            Navigation.findNavController(getView()).popBackStack();
            return;
        }

        if (profileImage != null)
            UiUtils.loadImage(profile.avatar.url, profileImage);

        if (confirmationText != null)
        {
            // The name is passed as a format argument, so the resource needs a placeholder for it.
            String string = getString(R.string.profile_delete_confirmation, profile.profileName);
            confirmationText.setText(string);
        }

        // Listeners are attached only after the null check above, so the buttons stay inert while
        // the screen is leaving.
        if (cancelButton != null)
            cancelButton.setOnClickListener(this);
        if (deleteButton != null)
            deleteButton.setOnClickListener(this);
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        if (cancelButton != null)
            cancelButton.setOnClickListener(null);
        if (deleteButton != null)
            deleteButton.setOnClickListener(null);
    }

    // Callbacks and event handlers

    @Override
    public final void onClick(View view)
    {
        if (view == cancelButton)
        {
            Navigation.findNavController(getView()).popBackStack();
        }
        else if (view == deleteButton)
        {
            // The same call the administration screen makes for a PIN change, but with true
            // instead of false, sent before the local state is cleared.
            CoreApplication.instance.puzzleware.setCustomerProfile(
                new RemoteAPI.PuzzlewareCustomerProfileData(profile),
                true);
            // We are finished.
            ProfileManager manager = CoreApplication.instance.profileManager;
            manager.pendingProfile = null;
            manager.initialized = false;

            // Read after the call, so the branch follows the active profile at that moment: a
            // master profile returns to profile selection, any other pops out of the flow.
            if (CoreApplication.instance.profileManager.getActiveProfile().isMaster)
                Navigation.findNavController(getView()).navigate(R.id.action_backToProfileSelection, null, null);
            else
                Navigation.findNavController(getView()).navigate(R.id.action_popOut, null, null);

        }
    }
}
