/*
 * Runs the launcher's top header as a Fragment: a horizontal menu grid, buttons for notifications,
 * apps, app settings and system settings, a destination label with a hamburger icon, and a
 * network-status icon. Menu clicks become navigation actions on the activity's NavController, and
 * the destination changes that follow come back through onDestinationChanged, which marks the
 * matching menu item selected and shows or hides the whole fragment. Click, focus and navigation
 * listeners and the once-per-second network poll are attached in onResume and removed in onPause,
 * while the active-profile observer spans onStart to onStop. Focus entering or leaving the header
 * is published to the application's focusSubject and is also used to return focus to the grid.
 */
package com.torteria.tvbox.launcher.topdrawer;

import observers.TopDrawerCallback;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.HorizontalGridView;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import app.util.BuilderUtils;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.launcher.settings.SettingsActivity;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.dranoto.DranotoFragmentArgs;

import java.util.ArrayList;

import mv.medianet.app.android.R;

public class TopDrawer extends Fragment implements NavController.OnDestinationChangedListener, View.OnClickListener, MenuItemAdapter.OnMenuClickListener, ViewTreeObserver.OnGlobalFocusChangeListener
{
    public ConstraintLayout headerRoot = null;
    public HorizontalGridView itemGrid = null;

    public ArrayList<MenuItemDataModel> menuItems = new ArrayList<>();
    public MenuItemAdapter menuAdapter = null;
    public TextView notificationView = null;
    public ImageView appsButton = null;
    public ImageView settingsButton = null;
    public ImageView systemSettingsButton = null;
    public TextView destinationLabel = null;
    public ImageView hamburgerButton = null;
    public ImageView networkStatusIcon = null;
    /**
     * Position in menuItems of the item last matched by updateMenuSelection; -1 means no item has
     * been matched yet, and onGlobalFocusChanged only arms restoreGridFocus once this differs from
     * -1.
     */
    public int selectedMenuIndex = -1;
    /**
     * Set when focus leaves the header while a menu item is selected, so that the next time focus
     * enters the header it is sent to the grid; cleared once it has been used.
     */
    public boolean restoreGridFocus = false;
    /**
     * Bound to the main looper so the posted network poll runs on the UI thread and can touch
     * networkStatusIcon directly.
     */
    public Handler handler = null;

    /**
     * Kept in a final field so the same object is passed to hasActiveProfile in onStart and in onStop.
     */
    public final TopDrawerCallback stateObserver = new TopDrawerCallback(this, 0);

    public TopDrawer()
    {
        new TopDrawerCallback(this, 1);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created here rather than in onCreateView, so the same adapter is reattached to each new
        // grid in onResume.
        menuAdapter = new MenuItemAdapter(CoreUtils.isTvDevice());
        // setCompact(true): the adapter's items already size to their text

        handler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.ref_layout_fragment_header, container, false);
        headerRoot = root.findViewById(R.id.headerRoot);
        itemGrid = root.findViewById(R.id.headerItemGrid);
        destinationLabel = root.findViewById(R.id.headerDestinationLabel);
        notificationView = root.findViewById(R.id.headerNotification);
        appsButton = root.findViewById(R.id.headerApps);
        settingsButton = root.findViewById(R.id.headerSettings);
        hamburgerButton = root.findViewById(R.id.headerHamburger);
        networkStatusIcon = root.findViewById(R.id.headerNetworkStatus);
        systemSettingsButton = root.findViewById(R.id.headerSystemSettings);

        return root;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // The NavController is looked up through the activity's navFragment host, so the header
        // follows navigation in a sibling fragment rather than navigation of its own.
        NavController navController = Navigation.findNavController(getActivity(), R.id.navFragment);
        navController.addOnDestinationChangedListener(this);

        // Grid, settings, apps, network and system-settings views are all null-checked because the
        // inflated layout may omit them; notificationView and headerRoot are used without a check.
        if (itemGrid != null)
        {
            itemGrid.setAdapter(menuAdapter);
            menuAdapter.menuClickListener = this;
        }

        notificationView.setOnClickListener(this);
        if (settingsButton != null)
            settingsButton.setOnClickListener(this);
        if (appsButton != null)
            appsButton.setOnClickListener(this);
        headerRoot.getViewTreeObserver().addOnGlobalFocusChangeListener(this);

        // Starts the poll: updateNetworkStatus reposts itself every second until onPause clears
        // the handler.
        if (networkStatusIcon != null)
            updateNetworkStatus();

        if (systemSettingsButton != null)
            systemSettingsButton.setOnClickListener(this);
    }

    // polls the network state once per second while posted
    public final Runnable networkStatusTask = this::updateNetworkStatus;

    /**
     * Removes any pending post first, so calling this from onResume while a poll is already queued
     * still leaves exactly one pending run instead of two parallel loops.
     */
    public final void updateNetworkStatus()
    {
        handler.removeCallbacks(networkStatusTask);

        if (networkStatusIcon == null)
            return;

        CoreApplication coreApp = CoreApplication.instance;
        // The service comes from the application context held by CoreApplication, not the
        // fragment's context, so the lookup does not depend on the fragment being attached.
        ConnectivityManager connectivityManager = (ConnectivityManager)coreApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = null;
        if (connectivityManager != null)
        {
            Network network = connectivityManager.getActiveNetwork();
            if (network != null)
                caps = connectivityManager.getNetworkCapabilities(network);
        }

        // The transport checks run in a fixed order: a network that reports both cellular and wifi
        // counts as cellular, which then gets no icon and hides the view.
        String transport = "unknown";
        if (caps != null)
        {
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                transport = "cellular";
            else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                transport = "ethernet";
            else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                transport = "wifi";
        }

        // Zero means no icon: cellular, unknown and a null or missing active network all end up
        // here and make the view GONE, so it takes no space in the header.
        int iconRes = 0;
        if (TextUtils.equals(transport, "ethernet"))
            iconRes = R.drawable.ref_icon_header_network_ethernet;
        else if (TextUtils.equals(transport, "wifi"))
            iconRes = R.drawable.ref_icon_header_network_wifi;

        if (iconRes == 0)
        {
            networkStatusIcon.setImageDrawable(null);
            networkStatusIcon.setVisibility(View.GONE);
        }
        else
        {
            networkStatusIcon.setImageResource(iconRes);
            networkStatusIcon.setVisibility(View.VISIBLE);
        }

        // Reposts even when the icon is hidden, so the icon reappears within about one second once
        // an ethernet or wifi network becomes active.
        handler.postDelayed(networkStatusTask, 1000);
    }

    /**
     * Rebuilds the menu list with only the items whose titleRes equals menuId flagged selected,
     * then moves the grid selection and the header label to that item; an unmatched menuId flags
     * nothing and leaves selectedMenuIndex at its previous value.
     */
    public final void updateMenuSelection(int menuId)
    {
        if (itemGrid == null)
            return;

        // A new list is built from builders instead of editing menuItems, so the adapter receives
        // a different list instance on submitList.
        final ArrayList<MenuItemDataModel> menuItemsCopy = new ArrayList<>();

        for (int i = 0; i < menuItems.size(); i++)
        {
            MenuItemDataModel item = menuItems.get(i);

            boolean selected = item.titleRes == menuId;

            MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder(item);
            builder.selected = selected;
            BuilderUtils.addMenuItem(builder, menuItemsCopy);

            // When several items share the same titleRes, the last one wins. For example, with
            // items [home, tv, vod] and menuId set to the vod title, the index becomes 2.
            if (selected)
                selectedMenuIndex = i;
        }

        // The range check guards against an empty menu and against a stale index larger than the
        // rebuilt list; when it fails, the grid, label and adapter are left unchanged.
        if (selectedMenuIndex >= 0 && selectedMenuIndex < menuItemsCopy.size())
        {
            // VISIBLE shows the label and hamburger with the selected item's title.
            setHeaderLabel(View.VISIBLE, menuItemsCopy.get(selectedMenuIndex).titleRes);

            itemGrid.setSelectedPosition(selectedMenuIndex);

            menuAdapter.submitList(menuItemsCopy);
        }
    }

    /**
     * Applies one visibility to both the label and the hamburger icon. A stringId of 0 clears the
     * label text; for example, setHeaderLabel(View.GONE, 0) from onGlobalFocusChanged blanks and
     * hides both.
     */
    public final void setHeaderLabel(int visibility, int stringId)
    {
        if (destinationLabel != null)
        {
            if (stringId != 0)
                destinationLabel.setText(stringId);
            else
                destinationLabel.setText(null);

            destinationLabel.setVisibility(visibility);
        }

        if (hamburgerButton != null)
            hamburgerButton.setVisibility(visibility);

        // The grid is forced visible whatever visibility is passed, so calling this also undoes
        // any earlier hiding of the grid.
        if (itemGrid != null)
            itemGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        CoreApplication app = CoreApplication.instance;
        // observeForever is not tied to the fragment's lifecycle, so the matching removeObserver
        // in onStop is what stops callbacks once the fragment is no longer started.
        app.profileManager.hasActiveProfile.observeForever(stateObserver);
    }

    @Override
    public final void onStop()
    {
        CoreApplication app = CoreApplication.instance;
        // Removal happens before super.onStop so no profile callback arrives while the fragment is
        // already stopped.
        app.profileManager.hasActiveProfile.removeObserver(stateObserver);

        super.onStop();
    }

    @Override
    public final void onPause()
    {
        NavController navController = Navigation.findNavController(getActivity(), R.id.navFragment);
        // Every listener attached in onResume is detached here. notificationView and headerRoot are not
        // null-checked in either place, so the layout must provide them.
        navController.removeOnDestinationChangedListener(this);

        menuAdapter.menuClickListener = null;
        notificationView.setOnClickListener(null);
        if (settingsButton != null)
            settingsButton.setOnClickListener(null);
        if (appsButton != null)
            appsButton.setOnClickListener(null);
        if (systemSettingsButton != null)
            systemSettingsButton.setOnClickListener(null);
        headerRoot.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);

        // A null token clears every pending callback on this handler, which ends the
        // networkStatusTask loop started in onResume.
        handler.removeCallbacksAndMessages(null);

        super.onPause();
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Maps the clicked item's titleRes to a navigation action. A navAction of 0 means stay put,
     * and branches that check destId skip navigation when already on that screen. updateMenuId is
     * the item to highlight before navigating.
     */
    @Override
    public final void onMenuClick(MenuItemDataModel menuItem)
    {
        NavController navController = Navigation.findNavController(requireActivity(), R.id.navFragment);
        CoreApplication app = CoreApplication.instance;

        int destId = navController.getCurrentDestination().getId();
        int menuId = menuItem.titleRes;
        int navAction = 0;
        int updateMenuId = 0;

        // Without a selected profile, home goes to login, unless the login graph is already on the
        // back stack, in which case nothing happens.
        if (menuId == R.string.main_menu_home && destId != R.id.mainHomeFragment)
        {
            updateMenuId = R.string.main_menu_home;
            if (app.profileManager.isProfileSelected())
                navAction = R.id.action_top_to_main;
            else if (!CoreUtils.hasDestinationInStack(navController, R.id.login_nav_graph))
                navAction = R.id.action_top_to_login;
            else
                navAction = 0;
        }
        else if (menuId == R.string.main_menu_tv)
        {
            updateMenuId = R.string.main_menu_tv;
            // The horizontalEpg setting is checked before mosaicEpg, so when both are true the
            // miveFen screen is used; with neither set, the four-column channel guide is the
            // target.
            boolean useMiveFen = app.settings.storage.getBoolean("horizontalEpg", false);
            boolean useMosaic = app.settings.storage.getBoolean("mosaicEpg", false);

            if (useMiveFen)
            {
                if (destId != R.id.miveFenFragment)
                    navAction = R.id.action_global_to_miveFenFragment;
                else
                    navAction = 0;
            }
            else if (useMosaic)
            {
                if (destId != R.id.mosaicChannelsFragment)
                    navAction = R.id.action_global_to_mosaicChannelsFragment;
                else
                    navAction = 0;
            }
            else
            {
                if (destId != R.id.channelGuideFourColTv)
                    navAction = R.id.action_global_to_tvFragment;
                else
                    navAction = 0;
            }
        }
        else if (menuId == R.string.main_menu_vod && destId != R.id.vodFragment)
        {
            updateMenuId = R.string.main_menu_vod;
            navAction = R.id.action_global_to_vodFragment;
        }
        else if (menuId == R.string.main_menu_educlub && destId != R.id.educlubFragment)
        {
            // highlights the VOD entry; the destination listener then selects educlub
            updateMenuId = R.string.main_menu_vod;
            navAction = R.id.action_global_to_educlubFragment;
        }
        else if (menuId == R.string.main_menu_search && destId != R.id.searchFragment)
        {
            updateMenuId = R.string.main_menu_search;
            navAction = R.id.action_global_to_searchFragment;
        }
        else if (menuId == R.string.main_menu_npvr && destId != R.id.npvrTvFragment)
        {
            updateMenuId = R.string.main_menu_npvr;
            navAction = R.id.action_global_to_npvrTvFragment;
        }
        else if (menuId == R.string.main_menu_products && destId != R.id.productGroupsFragment)
        {
            updateMenuId = R.string.main_menu_products;
            navAction = R.id.action_global_to_productGroupsFragment;
        }
        else if (menuId == R.string.main_menu_settings)
        {
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        else if (menuId == R.string.main_menu_webview)
        {
            updateMenuId = R.string.main_menu_webview;
            navAction = R.id.action_global_to_webViewFragment;
        }
        else if (menuId == R.string.main_menu_sport)
        {
            updateMenuId = R.string.main_menu_sport;
            navAction = R.id.action_global_to_sportFragment;
        }
        else
            navAction = 0;

        if (navAction != 0)
        {
            // The highlight moves before navigate is called, so it changes even if navigate then
            // throws; the exception is only logged and the click does nothing more.
            updateMenuSelection(updateMenuId);

            try
            {
                navController.navigate(navAction, null, null);
            }
            catch (Exception e)
            {
                Log.e("TVBoxMain", "Cannot navigate? (" + e.toString() + ")");
            }
        }
    }

    /**
     * The controller parameter is not used; the branches test the back stack of the navFragment
     * controller in a fixed order, and the first destination found decides the selected item. For
     * example, a stack holding both mainHomeFragment and vodFragment selects home.
     */
    @Override
    public final void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments)
    {
        NavController navController = Navigation.findNavController(getActivity(), R.id.navFragment);

        // The login graph and unlisted destinations return early with transaction.hide. Every other
        // branch, including the empty noInputSearchFragment one, reaches transaction.show at the end.
        if (CoreUtils.hasDestinationInStack(navController, R.id.mainHomeFragment))
        {
            updateMenuSelection(R.string.main_menu_home);
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.channelGuideFourColTv))
        {
            updateMenuSelection(R.string.main_menu_tv);
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.searchFragment))
        {
            updateMenuSelection(R.string.main_menu_search);
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.vodFragment))
        {
            updateMenuSelection(R.string.main_menu_vod);
            // Runs after updateMenuSelection, which already set the label from the selected item,
            // so this sets the VOD title a second time.
            if (destinationLabel != null)
                destinationLabel.setText(R.string.main_menu_vod);
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.educlubFragment))
        {
            updateMenuSelection(R.string.main_menu_educlub);
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.sportFragment))
        {
            updateMenuSelection(R.string.main_menu_sport);
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.mosaicChannelsFragment))
        {
            updateMenuSelection(R.string.main_menu_tv);
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.login_nav_graph))
        {
            updateMenuSelection(R.string.main_menu_home);

            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.hide(this);
            transaction.commit();
            return;
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.npvrTvFragment))
        {
            updateMenuSelection(R.string.main_menu_npvr);
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.noInputSearchFragment))
        {
            // nothing to do here
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.dranotoFragment))
        {
            // For the dranoto screen, the label takes the parent group title from the navigation
            // arguments and keeps its current text when there are no arguments or the title is
            // empty; the menu selection is not changed.
            if (arguments != null)
            {
                DranotoFragmentArgs args = DranotoFragmentArgs.fromBundle(arguments);
                String title = args.getParentGroupTitle();
                if (!TextUtils.isEmpty(title) && destinationLabel != null)
                    destinationLabel.setText(title);
            }
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.productGroupsFragment) || CoreUtils.hasDestinationInStack(navController, R.id.productPurchaseFragment) || CoreUtils.hasDestinationInStack(navController, R.id.productsForContentFragment))
        {
            updateMenuSelection(R.string.main_menu_products);
        }
        else if (CoreUtils.hasDestinationInStack(navController, R.id.miveFenFragment))
        {
            updateMenuSelection(R.string.main_menu_tv);
        }
        else
        {
            // The webview check sits in the final else, so a stack with no known destination hides
            // the whole header until a later change lands on a listed screen.
            if (CoreUtils.hasDestinationInStack(navController, R.id.webViewFragment))
                updateMenuSelection(R.string.main_menu_webview);
            else
            {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.hide(this);
                transaction.commit();
                return;
            }
        }

        // Each branch that does not return re-shows the fragment, undoing an earlier hide from the
        // login or fallback branch.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.show(this);
        transaction.commit();
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus)
    {
        CoreApplication app = CoreApplication.instance;
        // Emits on every focus change anywhere in the window, not only when header focus changes,
        // so a subscriber can receive the same value several times in a row.
        app.focusSubject.onNext(headerRoot.hasFocus());

        if (headerRoot.hasFocus())
        {
            // Returning early here skips the visibility check below, so a restored grid is focused
            // without touching the label.
            if (restoreGridFocus)
            {
                if (itemGrid != null)
                    itemGrid.requestFocus();

                restoreGridFocus = false;
                return;
            }

            // A grid that is not VISIBLE is shown again through setHeaderLabel, which forces the
            // grid visible and hides the label and hamburger, then it gets a new layout pass and
            // focus.
            if (itemGrid != null && itemGrid.getVisibility() != View.VISIBLE)
            {
                setHeaderLabel(View.GONE, 0);
                itemGrid.requestLayout();
                itemGrid.requestFocus();
            }
        }
        else
        {
            if (selectedMenuIndex != -1)
            {
                // Only a grid that is not INVISIBLE arms the restore, so a grid hidden with
                // INVISIBLE does not pull focus back when the header regains it.
                if (itemGrid != null && itemGrid.getVisibility() != View.INVISIBLE)
                    restoreGridFocus = true;
            }
        }
    }

    @Override
    public final void onClick(View view)
    {
        // Views are matched by identity against the stored fields, so a click from any other view
        // does nothing.
        if (view == notificationView)
        {
            // Sends the TV notifications-panel action as an implicit intent; startActivity throws
            // if no installed activity handles it.
            Intent intent = new Intent("com.android.tv.action.OPEN_NOTIFICATIONS_PANEL");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Clears the selected state of the notification view after the panel intent is sent.
            notificationView.setSelected(false);
        }
        else if (view == appsButton)
        {
            Intent intent = new Intent("android.intent.action.ALL_APPS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (view == settingsButton)
        {
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else if (view == systemSettingsButton)
        {
            // Unlike the other three launches, this intent is sent without FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivity(intent);
        }
    }
}
