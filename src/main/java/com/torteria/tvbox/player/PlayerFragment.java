/*
 * Player screen with a bottom bar whose video and tracks buttons open an options panel backed by
 * its own nested navigation graph. On tablets it also has an EPG button that toggles an embedded
 * event list. onCreateView finds the views and adds the tablet event list as a child.
 * onViewCreated ties the fragment to the player's back-stack entry. onResume wires click
 * listeners, inflates the options graph and subscribes to the EPG subject, and onPause removes the
 * listeners and the subscription. Channel keys, player setup and clicks outside the bar are routed
 * to other destinations or to the base class.
 */
package com.torteria.tvbox.player;

import app.navigation.NavEntryObserver;
import app.util.CallbackDispatcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavHostController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.guide.TabletEventListFragment;
import com.torteria.tvbox.player.origin.Origin;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import mv.medianet.app.android.R;

public class PlayerFragment extends BasePlayerFragment {

    /**
     * Found only on tablets, so on other devices it stays null and every EPG path guarded by a
     * null check is skipped.
     */
    public ImageView epgButton = null;
    public ImageView tracksButton = null;
    public ImageView videoButton = null;

    /**
     * The button whose options panel is open, or null. toggleOptions compares against it to decide
     * whether to open or close.
     */
    public View selectedOptionsView = null;
    public FragmentContainerView optionsContainer = null;
    public NavHostFragment optionsNavHost = null;
    /**
     * Set in onResume from optionsNavHost and null before that, so option calls made earlier do
     * not navigate.
     */
    public NavHostController optionsNavController = null;

    public FragmentContainerView tabletEpgContainer = null;
    /**
     * Whether the tablet EPG panel is shown. It survives pause and resume and is reapplied in
     * onResume.
     */
    public boolean epgVisible = false;

    /**
     * Subscription to CoreApplication's epgSubject, live only between onResume and onPause.
     */
    public LambdaObserver stateObserver = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreApplication.instance.config.getClass();
        originType = Origin.Type.STREAMVX;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        videoButton = view.findViewById(R.id.bottomBarButtonVideo);
        tracksButton = view.findViewById(R.id.bottomBarButtonTracks);
        optionsContainer = view.findViewById(R.id.bottomBarOptionsNavigation);
        // Looked up in the child fragment manager, so the options host must be a child of this
        // fragment.
        optionsNavHost = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.bottomBarOptionsNavigation);
        if (CoreUtils.isTablet()) {
            epgButton = view.findViewById(R.id.bottomBarButtonEpg);
            tabletEpgContainer = view.findViewById(R.id.playerTabletEpgFragment);
            // The tablet event list gets a back reference to this player and the current item id
            // under "chId". It is then added as a child into the EPG container.
            TabletEventListFragment fragment = new TabletEventListFragment();
            fragment.playerFragment = this;
            Bundle args = new Bundle();
            args.putLong("chId", CoreApplication.instance.getCurrentItemId());
            fragment.setArguments(args);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.playerTabletEpgFragment, fragment);
            transaction.commit();
        }
        return view;
    }

    @Override
    public final void clearKeepPlaying() {
        // Defaults to false. When arguments exist, rotateToExit decides, and fromBundle supplies
        // false if that key is absent.
        keepPlaying = false;
        Bundle args = getArguments();
        if (args != null) {
            PlayerFragmentArgs typedArgs = PlayerFragmentArgs.fromBundle(args);
            keepPlaying = typedArgs.getRotateToExit();
        }
    }

    public final void closeOptions() {
        // Hides the panel, pops the options graph and turns auto-hide of the player UI back on.
        // Each view step is skipped if its view is not set.
        selectedOptionsView = null;
        if (optionsContainer != null) {
            optionsContainer.setVisibility(View.GONE);
        }
        if (optionsNavController != null) {
            optionsNavController.navigate(R.id.action_global_popOut, null, null);
        }
        uiInfoController.setAutoHide(true);
    }

    public final void toggleOptions(View optionsButton, int navDestId) {
        // Tapping the open button again closes the panel. Tapping another button navigates the
        // options graph to that button's destination, shows the panel and stops the UI from
        // auto-hiding.
        if (selectedOptionsView == optionsButton) {
            closeOptions();
            selectedOptionsView = null;
        } else if (optionsNavController != null) {
            selectedOptionsView = optionsButton;
            optionsNavController.navigate(navDestId, null, null);
            if (optionsContainer != null) {
                optionsContainer.setVisibility(View.VISIBLE);
            }
            uiInfoController.setAutoHide(false);
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Walk up the fragment hierarchy to the hosting NavController
        Fragment fragment = this;
        NavController navController;
        while (true) {
            // Reached only after climbing past the top fragment. It falls back to the view tree
            // and throws if there is no view.
            if (fragment == null) {
                View rootView = getView();
                if (rootView == null) {
                    throw new IllegalStateException("Fragment " + this + " does not have a NavController set");
                }
                navController = Navigation.findNavController(rootView);
                break;
            }
            if (fragment instanceof NavHostFragment) {
                navController = ((NavHostFragment) fragment).getNavController();
                break;
            }
            // The primary navigation fragment of the manager holding the current level is checked
            // before climbing, so a NavHostFragment registered there is found.
            Fragment primaryNavFragment = fragment.getParentFragmentManager().getPrimaryNavigationFragment();
            if (primaryNavFragment instanceof NavHostFragment) {
                navController = ((NavHostFragment) primaryNavFragment).getNavController();
                break;
            }
            fragment = fragment.getParentFragment();
        }
        // getBackStackEntry throws IllegalArgumentException if playerFragment is not on the back
        // stack. lifecycleCallback then follows the lifecycle of that entry, not of this view.
        NavBackStackEntry playerEntry = navController.getBackStackEntry(R.id.playerFragment);
        playerEntry.getLifecycle().addObserver(lifecycleCallback);
        getViewLifecycleOwner().getLifecycle().addObserver(new NavEntryObserver(this, playerEntry, 0));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Listeners set in onResume are removed here, so these buttons ignore clicks while paused.
        if (epgButton != null) {
            epgButton.setOnClickListener(null);
        }
        if (tracksButton != null) {
            tracksButton.setOnClickListener(null);
        }
        if (videoButton != null) {
            videoButton.setOnClickListener(null);
        }
        if (stateObserver != null) {
            // Disposing and nulling here pairs with the subscribe in onResume, which keeps resume
            // cycles from stacking subscriptions.
            DisposableHelper.dispose(stateObserver);
            stateObserver = null;
        }
        // Forgets the open panel without hiding it, so the next button tap opens a panel rather
        // than closing one.
        selectedOptionsView = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (epgButton != null) {
            // Shown only on tablets, and only when a current item exists and has no VOD item.
            epgButton.setVisibility(CoreUtils.isTablet() && (currentItem != null) && !currentItem.hasVodItem() ? View.VISIBLE : View.GONE);
            epgButton.setOnClickListener(this);
        }
        if (tracksButton != null) {
            tracksButton.setVisibility(View.VISIBLE);
            tracksButton.setOnClickListener(this);
        }
        if (videoButton != null) {
            videoButton.setVisibility(View.VISIBLE);
            videoButton.setOnClickListener(this);
        }
        if (tabletEpgContainer != null) {
            tabletEpgContainer.setVisibility(epgVisible ? View.VISIBLE : View.GONE);
        }
        if (optionsNavHost != null) {
            // The options graph is inflated and set again on each resume, which resets the options
            // back stack to its start destination.
            optionsNavController = (NavHostController) optionsNavHost.getNavController();
            optionsNavController.setGraph(optionsNavController.getNavInflater().inflate(R.xml.player_options_graph), null);
        }
        if (!CoreUtils.isTvDevice() && (uiInfoController.trackMenuButton != null)) {
            uiInfoController.trackMenuButton.setVisibility(View.GONE);
        }
        // Results arrive on the main thread. The cast to LambdaObserver lets onPause dispose the
        // subscription through DisposableHelper.
        stateObserver = (LambdaObserver) CoreApplication.instance.epgSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new CallbackDispatcher(this, 11));
    }

    @Override
    public final void onClick(View view) {
        if (view == epgButton) {
            // The EPG button toggles the tablet panel directly. The tracks and video buttons share
            // the single options panel through toggleOptions.
            epgVisible = !epgVisible;
            if (tabletEpgContainer != null) {
                tabletEpgContainer.setVisibility(epgVisible ? View.VISIBLE : View.GONE);
            }
        } else if (view == tracksButton) {
            toggleOptions(tracksButton, R.id.action_global_to_playerOptionsTopFragment);
        } else if (view == videoButton) {
            toggleOptions(videoButton, R.id.action_global_to_playerOptionsVideoFragment);
        } else if (!CoreUtils.isTvDevice() && uiInfoController.isTopBarVisible()) {
            closeOptions();
            if (eventLineController != null) {
                if (eventLineController.eventLineGrid != null) {
                    eventLineController.eventLineGrid.setVisibility(View.GONE);
                }
                if (eventLineController.dateLabel != null) {
                    eventLineController.dateLabel.setVisibility(View.GONE);
                }
            }
            uiInfoController.releaseControls();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public final void initViews(View rootView) {
        // This fragment is passed as both host and parent. The three text views are wired before
        // the controller is assigned and released.
        PlayerUiInfoController controller = new PlayerUiInfoController(rootView, this, this);
        controller.infoLineView = rootView.findViewById(R.id.itemInfoInfoLine);
        controller.channelNameView = rootView.findViewById(R.id.topBarChannelName);
        controller.channelLcnView = rootView.findViewById(R.id.topBarLCN);
        uiInfoController = controller;
        controller.releaseControls();
    }

    @Override
    public final void onChannelKey(int keyCode) {
        hideWebView();
        // hideWebView runs first. The pressed key then goes to the channel switch list as
        // "initialKeyPress".
        Bundle args = new Bundle();
        args.putInt("initialKeyPress", keyCode);
        Navigation.findNavController(getView()).navigate(R.id.channelSwitchListFragment, args, null);
    }

    @Override
    public final void onPlayerSetup() {
        // Uses requireView, which throws IllegalStateException when there is no view.
        Navigation.findNavController(requireView()).navigate(R.id.action_global_to_epgFragment, null, null);
    }
}
