/*
 * Runs the TV profile flow from a navigation graph inflated out of tv_profile_graph and installed
 * on navController by setupNavigation. onMenuItemClick maps a menu item's title resource to a
 * pop-to action for one of four steps: details, administration, review or delete.
 * onDestinationChanged rebuilds the menu with the title of whichever of those steps became
 * current, so menu and screen stay in step. Back navigation works on the activity's navFragment
 * controller, not on navController.
 */
package com.torteria.tvbox.profile.tv;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.profiles.tv.CoreMainProfileFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import mv.medianet.app.android.R;

/**
 * Container for the series of fragments for adding/editing profile data on the TV versions of the app
 */
public class MainProfileFragment extends CoreMainProfileFragment
{
    @Override
    public final void setupNavigation()
    {
        NavInflater graphInflater = navController.getNavInflater();
        NavGraph navigation = graphInflater.inflate(R.xml.tv_profile_graph);

        // The graph is set with no arguments, so its start destination receives none.
        navController.setGraph(navigation, null);
    }

    @Override
    public final void onBackNavigation()
    {
        // With inclusive false, everything above settingsFragment is popped and settingsFragment
        // itself stays on top; if it is not in the stack, nothing is popped.
        Navigation.findNavController(getActivity(), R.id.navFragment).popBackStack(R.id.settingsFragment, false);
    }

    @Override
    public final void onMenuItemClick(MenuItemDataModel item)
    {
        ActionOnlyNavDirections navTo = null;
        // -1 marks "no target"; an unrecognized title also leaves navTo null, so the check below
        // skips navigation.
        int destinationId = -1;

        if (item.titleRes == R.string.tv_profile_menu_profile_details)
        {
            navTo = new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_details_fragment);
            destinationId = R.id.tvProfileDetailsFragment;
        }
        else if (item.titleRes == R.string.tv_profile_menu_administration)
        {
            navTo = new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_administration_fragment);
            destinationId = R.id.tvProfileAdministrationFragment;
        }
        else if (item.titleRes == R.string.tv_profile_menu_review)
        {
            navTo = new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_review_fragment);
            destinationId = R.id.tvProfileReviewFragment;
        }
        else if (item.titleRes == R.string.tv_profile_menu_delete)
        {
            navTo = new ActionOnlyNavDirections(R.id.action_pop_to_tv_profile_delete_fragment);
            destinationId = R.id.tvProfileDeleteFragment;
        }

        // Navigates only for a recognized item, and not when the current destination's id already equals the
        // target, so the step already shown is not pushed again.
        if (navController != null && navTo != null && (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() != destinationId))
        {
            // The condition also fails when the controller has no current destination, so nothing
            // is navigated then either.
            navigate(navTo);
        }
    }

    @Override
    public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments)
    {
        int destinationId = destination.getId();
        if (destinationId == R.id.tvProfileDetailsFragment)
        {
            // Each step passes buildMenu the same title resource that onMenuItemClick matches on;
            // e.g. choosing the review item navigates to tvProfileReviewFragment, which lands here
            // as buildMenu(tv_profile_menu_review).
            buildMenu(R.string.tv_profile_menu_profile_details);
        }
        else if (destinationId == R.id.tvProfileAdministrationFragment)
        {
            buildMenu(R.string.tv_profile_menu_administration);
        }
        else if (destinationId == R.id.tvProfileReviewFragment)
        {
            buildMenu(R.string.tv_profile_menu_review);
        }
        else if (destinationId == R.id.tvProfileDeleteFragment)
        {
            buildMenu(R.string.tv_profile_menu_delete);
        }
    }
}
