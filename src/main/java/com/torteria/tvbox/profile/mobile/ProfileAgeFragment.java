/*
 * Shows the age selection for the profile held in ProfileManager.pendingProfile, with the age
 * controls handled by CoreAgeSelectionController on the inflated view. The profile is read once in
 * onCreate, and if it is null the screen pops back as soon as it resumes. The next button also
 * only pops back, leaving the shared model as the controller left it for the previous screen.
 */
package com.torteria.tvbox.profile.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.profiles.mobile.CoreAgeSelectionController;
import com.torteria.tvbox.models.ProfileDataModel;

import mv.medianet.app.android.R;

public class ProfileAgeFragment extends Fragment implements View.OnClickListener
{
    public ProfileDataModel profile = null;
    public Button nextButton = null;

    public ProfileAgeFragment() {}

    // Lifecycle methods

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        profile = CoreApplication.instance.profileManager.pendingProfile;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_profile_age, container, false);
        nextButton = view.findViewById(R.id.profileNext);

        //noinspection unused
        CoreAgeSelectionController controller = new CoreAgeSelectionController(getLifecycle(), view, profile);

        return view;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Checked here rather than in onCreate because findNavController needs the view, which
        // only exists after onCreateView.
        if (profile == null)
        {
            Navigation.findNavController(getView()).popBackStack();
            return;
        }

        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
            nextButton.setActivated(true);
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        if (nextButton != null)
        {
            // Detaching pairs with the attach in onResume, so taps while paused do nothing.
            nextButton.setOnClickListener(null);
        }
    }

    // Callbacks and event handlers

    @Override
    public final void onClick(View view)
    {
        if (view == nextButton)
            Navigation.findNavController(getView()).popBackStack();
    }
}
