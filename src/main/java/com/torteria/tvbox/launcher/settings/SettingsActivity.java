/*
 * Hosts the settings navigation graph and, whenever the activity resumes, returns it to the top
 * settings screen if it is showing any other destination.
 */
package com.torteria.tvbox.launcher.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import mv.medianet.app.android.R;

public class SettingsActivity extends AppCompatActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    @Override
    public final void onResume()
    {
        NavController controller = Navigation.findNavController(this, R.id.navFragment);
        NavDestination navDestination = controller.getCurrentDestination();

        // A null current destination also triggers the pop, and the navigation is issued before
        // super.onResume is called.
        if (navDestination == null || navDestination.getId() != R.id.settingsFragment)
        {
            controller.navigate(R.id.action_popToTop, null, null);
        }

        super.onResume();
    }
}
