/*
 * Channel list shown over playback. Playing a channel navigates to the player screen, and a denied
 * access opens the demo dialog.
 */
package com.torteria.tvbox.player;

import android.os.Bundle;
import android.util.Log;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.BaseChannelListFragment;

import mv.medianet.app.android.R;

public class ChannelListFragment extends BaseChannelListFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dereferences config, so a null config fails here with a NullPointerException.
        CoreApplication.instance.config.getClass();
    }

    @Override
    public final void onChannelPlayed() {
        try {
            NavController navController = Navigation.findNavController(getView());
            // The boolean from navigateTo picks the pop target. If true, the existing player entry
            // is popped inclusively and replaced. Otherwise everything up to and including
            // channelSwitchListFragment is popped, so the switch list does not stay under the new
            // player. No state is saved for the popped entries.
            boolean playerVisible = CoreUtils.navigateTo(navController, R.id.playerFragment);
            navController.navigate(R.id.playerFragment, null,
                    new NavOptions.Builder().
                            setPopUpTo(playerVisible ? R.id.playerFragment : R.id.channelSwitchListFragment,
                                    true, false).build());
        } catch (Exception exception) {
            // Navigation failures, such as a view with no NavController, are logged and swallowed
            // instead of propagating.
            Log.w("TVBoxCore", "Cannot nav?! (" + exception.getMessage() + ")");
        }
    }

    @Override
    public final void onAccessDenied() {
        Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
    }
}
