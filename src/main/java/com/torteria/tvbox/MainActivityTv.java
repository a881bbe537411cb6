/*
 * Hosts the TV screens of the app inside a navigation graph and hands them the shared player's
 * video view; on a device that is not a TV it starts MainActivity and closes itself. Remote keys
 * are mapped to navigation or playback commands, and the back key moves focus inside the EPG and
 * the top drawer before leaving a screen. Registrations come in pairs: the player listener is
 * added in onCreate and removed in onDestroy, the destination listener in onResume and onPause,
 * and the profile observer in onResume and onStop. Leaving the player screens stops playback, and
 * the player screen forces landscape.
 */
package com.torteria.tvbox;

import app.callbacks.ObserverCallback;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.TVBoxPlayer;

import mv.medianet.app.android.R;

public class MainActivityTv extends AppCompatActivity implements TVBoxPlayer.EventListener, NavController.OnDestinationChangedListener {

    /**
     * Captured in onCreate before any destination change; every destination except the player
     * screen restores it.
     */
    public int originalOrientation = 0;

    /**
     * Assigned in onResume, after onCreate, so it is null until the first resume.
     */
    public NavController navController = null;

    public View topDrawerView = null;
    public Fragment topDrawerFragment = null;

    /**
     * Observes hasActiveProfile from onResume until onStop.
     */
    public final ObserverCallback stateObserver = new ObserverCallback(this, 4);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The early return skips the layout and the player registration, so a finished non-TV
        // instance holds no listeners.
        if (!CoreUtils.isTvDevice()) {
            CoreUtils.startIntent(new Intent(CoreApplication.instance.appContext, MainActivity.class), true);
            finish();
            return;
        }

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_main_tv);

        topDrawerView = findViewById(R.id.topDrawerFragment);
        topDrawerFragment = getSupportFragmentManager().findFragmentById(R.id.topDrawerFragment);

        originalOrientation = getRequestedOrientation();

        TVBoxPlayer player = CoreApplication.instance.player;
        // The player belongs to the application and outlives this activity, so the contains check
        // stops a second registration when the activity is created again.
        if (player != null && !player.listeners.contains(this))
            player.listeners.add(this);

        DateUtils.initFormats(true);
        CoreApplication.instance.updateLocaleParams();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_GUIDE:
            case KeyEvent.KEYCODE_TV:
                // With a profile selected and not already on the EPG, the key opens the EPG from
                // the player screen and the TV screen from any other screen. For example, pressing
                // Guide during playback opens the EPG. With no profile, or when the EPG is already
                // shown, it only emits a menu request. The key is consumed in every case.
                if (event.getAction() == KeyEvent.ACTION_DOWN && CoreApplication.instance.profileManager.isProfileSelected() && navController.getCurrentDestination().getId() != R.id.epgFragment) {
                    if (navController.getCurrentDestination().getId() != R.id.playerFragment)
                        navigateTo(R.id.action_global_to_tvFragment);
                    else
                        navigateTo(R.id.action_global_to_epgFragment);
                }
                else
                    CoreApplication.instance.menuRequest.onNext(true);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // Pause is sent only while playing, so a paused or idle player is left untouched.
                if (CoreApplication.instance.isPlayerPlaying())
                    CoreApplication.instance.pausePlayback();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                CoreApplication.instance.resumeIfPaused();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // The same key toggles playback, pausing when playing and otherwise resuming.
                if (CoreApplication.instance.isPlayerPlaying())
                    CoreApplication.instance.pausePlayback();
                else
                    CoreApplication.instance.resumeIfPaused();
                return true;
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // A digit opens the channel switch list and passes the pressed key code as
                // "initialKeyPress". Without a profile or a controller it breaks out to the
                // default handling.
                if (CoreApplication.instance.profileManager.isProfileSelected() && navController != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("initialKeyPress", keyCode);
                    try {
                        navController.navigate(R.id.channelSwitchListFragment, bundle, null);
                    } catch (Exception e) {
                        Log.w("TVBoxMain", "Cannot nav?! (" + e.getMessage() + ")");
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_F11:
                // F11 opens the VOD screen, but only after a profile is selected.
                if (CoreApplication.instance.profileManager.isProfileSelected() && navController != null) {
                    navigateTo(R.id.vodFragment);
                    return true;
                }
                break;
            default:
                break;
        }

        // Keys that are not consumed above go to the platform handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A Home intent, a VIEW intent and an action-less intent on one specific device model all
        // return to the home screen. The VIEW case first clears the foreground flag.
        if (intent.getAction() == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_HOME))
            returnToHome();
        else if (intent.getAction() == Intent.ACTION_VIEW) {
            CoreApplication.instance.inForeground = false;
            returnToHome();
        }
        else if (intent.getAction() == null && "MXMINI".equals(Build.MODEL) && "Droidlogic".equals(Build.MANUFACTURER))
            returnToHome();
        // setIntent makes later getIntent calls return this newest intent, not the one that
        // started the activity.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Does nothing without a selected profile. On the home screen, or with no known destination,
     * it emits a home request instead of navigating.
     */
    public void returnToHome() {
        if (CoreApplication.instance.profileManager.isProfileSelected()) {
            if (navController == null || navController.getCurrentDestination() == null || navController.getCurrentDestination().getId() == R.id.mainHomeFragment)
                CoreApplication.instance.homeRequest.onNext(true);
            else
                navigateTo(R.id.action_top_to_main);
        }
    }

    @Override
    public void onBackPressed() {
        // The controller is looked up here, not read from the field, which may be unset.
        NavController controller = Navigation.findNavController(this, R.id.navFragment);

        NavDestination currentDestination;
        currentDestination = controller.getCurrentDestination();

        // On the EPG and nPVR screens, back from the details panel returns focus to the events
        // grid and does not leave the screen.
        if (currentDestination != null && (currentDestination.getId() == R.id.epgFragment || currentDestination.getId() == R.id.npvrTvFragment)) {
            View programDetailsContainer = findViewById(R.id.epgContentDetailsContainer);
            View epgEventsView = findViewById(R.id.epgEventsGrid);
            if (programDetailsContainer != null && programDetailsContainer.hasFocus() && epgEventsView != null) {
                epgEventsView.requestFocus();
                return;
            }
        }

        // The drawer handling applies only when none of the listed screens is anywhere in the back
        // stack. Those screens get the default back behaviour.
        if (    topDrawerView != null &&
                topDrawerFragment != null &&
                !(CoreUtils.hasDestinationInStack(controller, R.id.aboutFragment)) &&
                !(CoreUtils.hasDestinationInStack(controller, R.id.login_nav_graph)) &&
                !(CoreUtils.hasDestinationInStack(controller, R.id.dranotoFragment)) &&
                !(CoreUtils.hasDestinationInStack(controller, R.id.noInputSearchFragment)) &&
                !(CoreUtils.hasDestinationInStack(controller, R.id.productPurchaseFragment)) &&
                !(CoreUtils.hasDestinationInStack(controller, R.id.productsForContentFragment)))
        {
            // move focus to the top drawer before leaving the screen
            if (!topDrawerFragment.isHidden() && !topDrawerView.hasFocus()) {
                topDrawerView.requestFocus();
                return;
            } else if (topDrawerView.hasFocus() && CoreUtils.hasDestinationInStack(controller, R.id.epgFragment) && CoreApplication.instance.hasCurrentItem()) {
                navigateTo(R.id.action_global_to_playerFragment);
                return;
            }
        }

        // All other cases fall through to the default back navigation.
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Paired with the addOnDestinationChangedListener call in onResume, so each resume leaves
        // one registration.
        navController.removeOnDestinationChangedListener(this);
        CoreApplication.instance.togglePlayerView((PlayerView) findViewById(R.id.video_view));
        // Outside picture-in-picture the player screen is popped inclusively. In PiP it stays
        // because the video is still shown.
        if (CoreUtils.navigateTo(navController, R.id.playerFragment) && !isInPictureInPictureMode())
            navController.popBackStack(R.id.playerFragment, true);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on each resume so the field always matches the current navigation host.
        navController = Navigation.findNavController(this, R.id.navFragment);
        navController.addOnDestinationChangedListener(this);

        PlayerView playerView = findViewById(R.id.video_view);
        if (playerView != null) {
            // RESIZE_MODE_FILL stretches the video over the whole view, ignoring its aspect ratio.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        }
        CoreApplication.instance.setPlayerViews(playerView, null);

        // observeForever is not tied to a lifecycle. Removing first prevents a second registration
        // on repeated resumes, and onStop removes it again.
        CoreApplication.instance.profileManager.hasActiveProfile.removeObserver(stateObserver);
        CoreApplication.instance.profileManager.hasActiveProfile.observeForever(stateObserver);
    }

    @Override
    public void onStop() {
        // Hides the stats overlay and stops playback whenever the activity is no longer visible.
        TVBoxPlayer player = CoreApplication.instance.player;
        if (player != null) {
            player.statsVisible = false;
            View statsView = player.statsOverlay;
            if (statsView != null)
                statsView.setVisibility(View.INVISIBLE);
        }
        CoreApplication.instance.stopCurrentPlayback();

        CoreApplication.instance.profileManager.hasActiveProfile.removeObserver(stateObserver);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pairs with the listener registration in onCreate, since the player outlives the activity.
        TVBoxPlayer player = CoreApplication.instance.player;
        if (player != null)
            player.listeners.remove(this);

        super.onDestroy();
    }

    /**
     * This and the other empty callbacks satisfy the EventListener interface; the activity ignores
     * those events.
     */
    @Override
    public void onLowerQualityAvailable(boolean onInternet) {

    }

    @Override
    public void onError(boolean onInternet, boolean onTimeout, boolean onSource, TVBoxPlayer.PlayerError error) {

    }

    @Override
    public void onVideoFormatChanged(Format newFormat) {

    }

    @Override
    public void onPlaybackEnded() {
        // The navigation host may be missing, so the shown fragment is looked up with a null check
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.navFragment);
        // The primary navigation fragment of the nav host is the screen currently shown.
        Fragment shown = (host == null) ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
        // In picture-in-picture the end of playback closes the activity.
        if (isInPictureInPictureMode())
            finish();
        // Otherwise the player screen plays the next episode it offers
        else if (shown instanceof BasePlayerFragment)
            ((BasePlayerFragment) shown).onPlaybackEnded();
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onUnsupportedTracks() {

    }

    @Override
    public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
        PlayableItemDataModel currentItem = CoreApplication.instance.currentItem;
        // For example, with a current item that has a channel and the check against the player
        // passing, opening the EPG keeps playback running. Opening the VOD screen stops it. Moving
        // to the channel switch list never stops it.
        if (currentItem != null && (destination.getId() != R.id.playerFragment && destination.getId() != R.id.channelSwitchListFragment)) { // if going out of player, check if should continue playback
            if (!(destination.getId() == R.id.epgFragment && currentItem.hasChannel() && CoreUtils.navigateTo(controller, R.id.playerFragment))) // keep playing when the EPG is opened over the player
                CoreApplication.instance.stopCurrentPlayback();
        }

        if (destination.getId() == R.id.playerFragment) {
            // Only the player screen forces landscape, and the orientation is set only when it
            // differs, which avoids repeated requests.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        else {
            if (getRequestedOrientation() != originalOrientation)
                setRequestedOrientation(originalOrientation);
        }
    }

    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    /**
     * Navigation failures are logged and swallowed, so a key or back press never crashes the
     * activity. One such failure is an action that is not valid from the current destination. A
     * failed call leaves the current screen in place.
     */
    public void navigateTo(int resId) {
        try {
            navController.navigate(resId, null, null);
        } catch (Exception e) {
            Log.w("TVBoxMain", "Cannot nav?! (" + e.getMessage() + ")");
        }
    }
}
