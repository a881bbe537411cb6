package com.torteria.tvbox.profile.mobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.torteria.tvbox.MainActivity;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.CustomerAvatarsRequest;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.core.profiles.mobile.CoreAgeSelectionController;
import com.torteria.tvbox.models.ProfileDataModel;

import mv.medianet.app.android.R;

/**
 * First step of mobile profile creation: age, avatar and name for the pending profile, then on to
 * PIN setup. While resumed it also takes over the top bar close item.
 */
public class ProfileCreationStartFragment extends Fragment implements View.OnClickListener, MainActivity.OnInterceptTopBarMenuItemClick
{
    public ProfileDataModel profile;
    public Button nextButton;

    public AvatarAndNameController avatarController = null;

    public ProfileCreationStartFragment() {}

    // Lifecycle methods

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        CoreApplication coreInstance = CoreApplication.instance;
        profile = coreInstance.profileManager.pendingProfile;

        // Arriving without a pending profile falls back to an empty one, so the rest of the flow
        // always has a model to fill.
        if (profile == null)
        {
            profile = new ProfileDataModel();
            coreInstance.profileManager.pendingProfile = profile;
            Log.w("TVBoxMainProfileCreationStartFragment", "onCreate: Was this NULL intended?");
        }

        // This screen always means creation, even if an earlier screen left editing set.
        coreInstance.profileManager.editing = false;

        // Start loading avatars unless a request was already made
        PuzzlewareMW puzzleware = coreInstance.puzzleware;
        // If puzzleware or its service is missing, nothing is requested and the avatar controller
        // uses whatever avatars are already loaded.
        if (puzzleware != null && puzzleware.customerAvatarsCall == null)
        {
            RemoteAPI.PuzzlewareService service = puzzleware.service;
            if (service != null)
            {
                CustomerAvatarsRequest request = new CustomerAvatarsRequest();
                request.service = service;
                request.puzzleware = puzzleware;
                puzzleware.customerAvatarsCall = request.execute();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_profile_creation_start, container, false);
        nextButton = view.findViewById(R.id.profileNext);

        //noinspection unused
        CoreAgeSelectionController ageController = new CoreAgeSelectionController(getLifecycle(), view, profile);
        // Both controllers share one profile object, so age, avatar and name all land in
        // pendingProfile.
        avatarController = new AvatarAndNameController(getLifecycle(), view, profile);

        return view;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity)
        {
            MainActivity mainActivity = (MainActivity) activity;
            // Set on resume and cleared on pause, so only the visible screen handles the close
            // item.
            mainActivity.currentFragment = this;
        }

        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
            nextButton.setActivated(true);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Released together with the view; onClick checks for null because of this.
        avatarController = null;
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity)
        {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.currentFragment = null;
        }

        if (nextButton != null)
        {
            nextButton.setOnClickListener(null);
        }
    }

    // Callbacks and event handlers

    @Override
    public final void onClick(View view)
    {
        if (view == nextButton)
        {
            // With no name, calling the watcher directly shows the empty-name error and stays on
            // this screen.
            if (TextUtils.isEmpty(profile.profileName))
            {
                if (avatarController != null)
                    avatarController.nameWatcher.afterTextChanged(avatarController.nameEditText.getEditableText());
            }
            else
                Navigation.findNavController(requireView()).navigate(R.id.action_to_profileAdministrationFragment, null, null);
        }
    }

    @Override
    public final boolean onTopBarMenuItemClick(MenuItem item)
    {
        // The item is matched by its title, so the title must equal the close-icon string resource
        // exactly.
        if (TextUtils.equals(item.getTitle(), getString(R.string.top_bar_menu_item_close_icon)))
        {
            // Close button
            ProfileManager manager = CoreApplication.instance.profileManager;
            // Closing discards the half-built profile, so the next visit starts from an empty one.
            manager.pendingProfile = null;
            manager.editing = false;
            Navigation.findNavController(getView()).popBackStack();

            return true;
        }

        return false;
    }
}
