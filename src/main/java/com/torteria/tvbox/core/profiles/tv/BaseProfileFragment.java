/*
 * Shared base for the TV profile-editing screens. Each instance edits the same pending
 * ProfileDataModel held by the application's ProfileManager, so edits made on one screen are seen
 * by the next. The navigation controller is looked up on resume and only on TV devices, so
 * navigate does nothing before then or on other devices.
 */
package com.torteria.tvbox.core.profiles.tv;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.models.ProfileDataModel;

import mv.medianet.app.android.R;

public abstract class BaseProfileFragment extends Fragment {
  public ProfileDataModel profile = null;
  public boolean isSetup = false;
  public NavController navController = null;

  public final void navigate(NavDirections directions) {
    if (navController == null) {
      return;
    }

    navController.navigate(directions);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ProfileManager profileManager = CoreApplication.instance.profileManager;
    profile = profileManager.pendingProfile;
    isSetup = profileManager.initialized;

    // Storing the new model back in the manager means every later fragment edits this same object
    // instead of creating its own.
    if (profile == null) {
      profile = new ProfileDataModel();
      profileManager.pendingProfile = profile;
      Log.w("TVBoxCoreBaseProfileFragment", "onCreate: Was this NULL intended?");
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (CoreUtils.isTvDevice()) {
      navController = Navigation.findNavController(getActivity(), R.id.profileMainNavigationContainer);
    }
  }
}
