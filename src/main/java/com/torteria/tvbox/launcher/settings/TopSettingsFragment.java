/*
 * Drives the top settings screen: it extends the base menu with a profile header and turns menu
 * clicks into navigation, dialogs or logout. onCreateView binds the five header views,
 * buildTopMenu fills them through updateProfile with the active profile or with null, and a PIN
 * dialog guards profile editing, its success arriving in onConfirm. The header fields and
 * pinDialog are the state shared between these calls.
 */
package com.torteria.tvbox.launcher.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.PinToEditProfileDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.settings.CoreTopSettingsFragment;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.squareup.picasso.Picasso;

import mv.medianet.app.android.R;

public class TopSettingsFragment extends CoreTopSettingsFragment
{
    /**
     * Header views stay null until onCreateView binds them, and any the layout lacks stay null and
     * are skipped by updateProfile.
     */
    public View profileImageBackground = null;
    public ImageView profileImage = null;
    public TextView profileName = null;
    public TextView customerName = null;
    public TextView customerId = null;

    @Override
    public final void buildTopMenu(Boolean onlyUpdate)
    {
        super.buildTopMenu(onlyUpdate);

        // A full build (onlyUpdate false) shows the empty header; only an update pass fills it
        // from the active profile.
        if (onlyUpdate)
        {
            updateProfile(TVBoxApplication.instance.profileManager.getActiveProfile());
        }
        else
        {
            updateProfile(null);
        }
    }

    /**
     * A null profile means an empty header: the avatar background turns invisible and unselected,
     * image and profile name are cleared, and the customer lines are hidden.
     */
    public final void updateProfile(ProfileDataModel profileDataModel)
    {
        CoreApplication app = CoreApplication.instance;

        if (profileImageBackground != null)
        {
            profileImageBackground.setVisibility(profileDataModel == null ? View.INVISIBLE : View.VISIBLE);
            profileImageBackground.setSelected(profileDataModel != null);
        }

        if (profileImage != null)
        {
            // An empty or missing avatar url clears the image instead of calling Picasso, so an
            // avatar from an earlier profile is not left shown.
            String imageUrl = profileDataModel == null ? null : profileDataModel.avatar.url;

            if (!TextUtils.isEmpty(imageUrl))
            {
                Picasso.get().load(imageUrl).into(profileImage);
            }
            else
            {
                profileImage.setImageDrawable(null);
            }
        }

        if (profileName != null)
        {
            profileName.setText(profileDataModel == null ? null : profileDataModel.profileName);
        }

        // Customer lines need both a profile and a non-demo user; a demo user with an active
        // profile still gets them hidden.
        boolean profileIsVisible = (profileDataModel != null && !app.isDemoUser());
        if (customerName != null)
        {
            customerName.setVisibility(profileIsVisible ? View.VISIBLE : View.INVISIBLE);

            PuzzlewareMW puzzleware = app.puzzleware;
            RemoteAPI.PuzzlewareUserData userData = puzzleware != null ? puzzleware.userData : null;
            Pair<String, String> currentUserInformation;
            // Missing user data or names become empty strings, so the format string always
            // receives two non-null arguments; with firstName set and lastName null the second
            // argument is empty.
            if (userData == null)
            {
                currentUserInformation = new Pair<>("", "");
            }
            else
            {
                currentUserInformation = new Pair<>(userData.firstName == null ? "" : userData.firstName,
                        userData.lastName == null ? "" : userData.lastName);
            }
            customerName.setText(getString(R.string.top_settings_customer_name, currentUserInformation.first, currentUserInformation.second));
        }

        if (customerId != null)
        {
            customerId.setVisibility(profileIsVisible ? View.VISIBLE : View.INVISIBLE);
            // Any null link in puzzleware, userData or agreementId leaves the id text empty while
            // the visibility rule above still applies.
            customerId.setText(app.puzzleware == null || app.puzzleware.userData == null || app.puzzleware.userData.agreementId == null ? "" : app.puzzleware.userData.agreementId);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so this font wins over one set there.
        itemFont = MenuItemDataModel.Font.ROBOTO_REGULAR;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base class inflates the layout; the header views are looked up in it afterwards,
        // before it is returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        profileImageBackground = view.findViewById(R.id.topSettingsProfileImageBackground);
        profileImage = view.findViewById(R.id.topSettingsProfileImage);
        profileName = view.findViewById(R.id.topSettingsProfileName);
        customerName = view.findViewById(R.id.topSettingsCustomerName);
        customerId = view.findViewById(R.id.topSettingsCustomerId);

        return view;
    }

    @Override
    public final void onMenuItemClick(MenuItemDataModel menuItem)
    {
        // Profile editing has three paths: demo users get appInDemoDialog, a profile with an empty
        // PIN goes straight to the profiles screen, and otherwise a PIN dialog must be confirmed
        // first.
        if (menuItem.titleRes == R.string.settings_action_profile)
        {
            if (TVBoxApplication.instance.isDemoUser())
            {
                Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
            }
            else if (TextUtils.isEmpty(TVBoxApplication.instance.profileManager.getActiveProfile().pin))
            {
                // Reached when the active profile's PIN is empty; that lookup needs an active
                // profile to be set.
                Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_profilesFragment, null, null);
            }
            else
            {
                // Any dialog still held is dismissed first, so at most one PIN dialog is tracked;
                // the new one reports back to this fragment through resultListener.
                if (pinDialog != null)
                {
                    pinDialog.dismiss();
                    pinDialog = null;
                }

                PinToEditProfileDialog dialog = new PinToEditProfileDialog(TVBoxApplication.instance.profileManager.getActiveProfile().pin, CoreUtils.isTvDevice(), CoreUtils.isAmazonFireTv());
                pinDialog = dialog;
                dialog.resultListener = this;
                dialog.showDialog(getParentFragmentManager());
            }
        }
        else if (menuItem.titleRes == R.string.settings_action_logout)
        {
            Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_tvLogout, null, null);
        }
        else if (menuItem.titleRes == R.string.settings_action_system)
        {
            // The system item leaves the app's own navigation and starts the platform settings
            // screen through an Intent.
            getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
        else if (menuItem.titleRes == R.string.settings_action_language)
        {
            Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_languageSettingsFragment, null, null);
        }
        else if (menuItem.titleRes == R.string.settings_action_about)
        {
            Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_aboutFragments, null, null);
        }
        else if (menuItem.titleRes == R.string.settings_action_additional)
        {
            Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_additional, null, null);
        }
        else if (menuItem.titleRes == R.string.settings_action_epg_grid)
        {
            Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_epg_grid, null, null);
        }
        else if (menuItem.titleRes == R.string.choose_logout_profile)
        {
            // Order here: on TV devices getActivity() is finished, then pop out is navigated, and only then
            // is the current profile cleared.
            if (CoreUtils.isTvDevice() && getActivity() != null) getActivity().finish();

            Navigation.findNavController(getView()).navigate(R.id.action_settings_logout_pop_out, null, null);

            TVBoxApplication.instance.profileManager.setActiveProfile(null);
        }
        else if (menuItem.titleRes == R.string.choose_logout_system)
        {
            if (CoreUtils.isTvDevice() && getActivity() != null) getActivity().finish();

            Navigation.findNavController(getView()).navigate(R.id.action_settings_logout_pop_out, null, null);

            // System logout follows the same finish-and-pop order as profile logout but ends by
            // shutting down the client instead of clearing the profile.
            TVBoxApplication.instance.shutdownClient();
        }
    }

    @Override
    public final void onConfirm()
    {
        // The confirmed dialog is forgotten before navigating, so a later profile click does not
        // try to dismiss it.
        pinDialog = null;
        Navigation.findNavController(getView()).navigate(R.id.action_settingsFragment_to_profilesFragment, null, null);
    }
}
