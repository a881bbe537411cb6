/*
 * Phone host activity that hands TV devices to MainActivityTv, then drives a navigation graph with
 * a bottom navigation bar and a top toolbar. Each destination change recomputes the system UI
 * flags, the content top margin, toolbar state, bottom bar visibility and screen orientation, with
 * the player destination getting immersive full screen and user landscape. Listeners and the focus
 * subscription are attached in onResume and detached in onPause, while the profile observer and
 * the media route callback live from onResume or onStart until onStop. Toolbar updates wait until
 * onPrepareOptionsMenu has run, and onStop resets that gate. Player events end picture-in-picture
 * or forward playback end to the player screen, and volume changes mute or unmute playback.
 */
package com.torteria.tvbox;

import app.analytics.events.RunnableDispatcher;

import app.callbacks.ObserverCallback;

import app.util.CallbackDispatcher;

import compat.PictureInPictureCompat;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.NotificationUtils;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.player.TVBoxPlayer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import mv.medianet.app.android.R;

public class MainActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, NavController.OnDestinationChangedListener, NavigationBarView.OnItemSelectedListener, View.OnSystemUiVisibilityChangeListener, TVBoxPlayer.EventListener, View.OnClickListener {

    /**
     * Flags for the current destination; kept so onResume can apply them again after the window
     * was shown or hidden elsewhere.
     */
    public int systemUiFlags = 0;

    public BottomNavigationView bottomNavigation = null;
    public ImageView companyLogo = null;

    public Handler handler = null;

    public NavController navController = null;
    public MediaRouter mediaRouter = null;
    public AudioManager audioManager = null;

    /**
     * Orientation requested when the activity was created, restored whenever a destination other
     * than the player is shown.
     */
    public int originalOrientation = 0;

    /**
     * Holds the focus subscription only between onResume and onPause; null otherwise.
     */
    @Nullable
    public LambdaObserver subscription = null;

    /**
     * Zero margin for destinations laid out under the toolbar area; also the value of
     * toolbarRootHeight until onCreate reads the dimension.
     */
    public static final int default_nav_graph_top_margin = 0;

    public View activityContainer = null;
    public View navFragmentView = null;
    /**
     * Pixel height used as the content top margin on destinations that show a toolbar above the
     * content.
     */
    public int toolbarRootHeight = default_nav_graph_top_margin;

    public Fragment currentFragment = null;

    /**
     * Gate for updateTopBar: false until the options menu has been prepared, and reset to false in
     * onStop.
     */
    public boolean menuPrepared = false;
    public Toolbar topBar = null;
    public AppBarLayout appBarLayout = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final CoreApplication app = CoreApplication.instance;

        // On TV devices the activity finishes right after starting MainActivityTv and returns, so
        // none of the views or fields below are set on that path.
        if (CoreUtils.isTvDevice()) {
            CoreUtils.startIntent(new Intent(CoreApplication.instance.appContext, MainActivityTv.class), true);
            finish();
            return;
        }

        //Prevent screenshots and screen recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_main);
        // Main-thread handler used to delay hideSystemUiTask.
        handler = new Handler(Looper.getMainLooper());

        activityContainer = findViewById(R.id.activity_container);

        appBarLayout = findViewById(R.id.appTopBarLayout);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        topBar = findViewById(R.id.appTopBar);
        navFragmentView = findViewById(R.id.navFragment);
        companyLogo = findViewById(R.id.appTopBarCompanyLogo);

        toolbarRootHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_root_height);

        // Same three flags that onDestinationChanged uses for every destination except the player.
        systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

        mediaRouter = MediaRouter.getInstance(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Read before any destination change can force landscape, so the value is the orientation
        // the activity started with.
        originalOrientation = getRequestedOrientation();

        final TVBoxPlayer player = app.player;
        // The contains check keeps a single entry in the player's listener list; onDestroy removes
        // it again.
        if (player != null && !player.listeners.contains(this))
            player.listeners.add(this);

        app.config.getClass();
        DateUtils.initFormats(true);

        app.updateLocaleParams();
    }

    @Override
    public final void onDestinationChanged(@NonNull final NavController navController, @NonNull final NavDestination destination, @Nullable final Bundle arguments) {
        // For the player, hide-navigation and immersive flags are added to the base set of
        // layout-stable, layout-fullscreen and fullscreen.
        if (destination.getId() == R.id.playerFragment)
            systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        else
            systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);

        updateNavFragmentViewTopMargin(destination);

        updateTopBar(destination, arguments);

        // The bottom bar is hidden while any login graph destination is in the back stack and on
        // the player, and shown everywhere else.
        bottomNavigation.setVisibility(CoreUtils.hasDestinationInStack(this.navController, R.id.login_nav_graph) || destination.getId() == R.id.playerFragment ? View.GONE : View.VISIBLE);

        //Keep the home item selected while the home destination is shown
        if (destination.getId() == R.id.mainHomeFragment && bottomNavigation.getSelectedItemId() != R.id.mainHomeFragment)
            bottomNavigation.setSelectedItemId(R.id.mainHomeFragment);

        // Each branch calls setRequestedOrientation only when the value differs, so repeated
        // changes to the same kind of destination request nothing.
        if (destination.getId() == R.id.playerFragment) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        else {
            if (getRequestedOrientation() != originalOrientation)
                setRequestedOrientation(originalOrientation);
        }
    }

    private void updateNavFragmentViewTopMargin(@NonNull final NavDestination destination) {
        //Content is placed below the toolbar, except on destinations without a visible toolbar
        if (navFragmentView != null) {
            final int destinationId = destination.getId();
            // On home, vod and educlub the margin is left as it was, so these keep whatever value
            // the previous destination set.
            if (destinationId != R.id.mainHomeFragment && destinationId != R.id.vodFragment && destinationId != R.id.educlubFragment) {
                final int newTopMargin;
                // Login flow, event details, event list, VOD details and the player start at the
                // top of the screen with margin 0; any other destination uses toolbarRootHeight.
                if (CoreUtils.hasDestinationInStack(navController, R.id.login_nav_graph) || destinationId == R.id.eventDetailsFragment
                        || destinationId == R.id.eventListFragment || destinationId == R.id.vodItemDetails || destinationId == R.id.playerFragment)
                    newTopMargin = default_nav_graph_top_margin;
                else
                    newTopMargin = toolbarRootHeight;

                // The cast requires navFragmentView to sit in a CoordinatorLayout. Layout params
                // are written back only when the margin changes, so an unchanged margin triggers
                // no new layout.
                final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) navFragmentView.getLayoutParams();
                if (layoutParams.topMargin != newTopMargin) {
                    layoutParams.topMargin = newTopMargin;
                    navFragmentView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    public final void updateTopBar(@Nullable final NavDestination destination, @Nullable final Bundle arguments) {
        // Returns without effect before the menu is prepared or when there is no destination;
        // onPrepareOptionsMenu calls it again so the first destination is not skipped.
        if (menuPrepared && destination != null) {
            final boolean showTopBar;
            final String title;
            if (destination.getLabel() != null) //using android:label from fragment
                title = destination.getLabel().toString();
            else
                title = null;
            // The top bar is hidden in the login flow and on the player, the same cases that hide
            // the bottom bar.
            if (CoreUtils.hasDestinationInStack(navController, R.id.login_nav_graph) || destination.getId() == R.id.playerFragment) {
                showTopBar = false;
            } else
                showTopBar = true;

            final boolean showTitle;
            final int id = destination.getId();
            // The title is shown only on these destinations, and when CoreUtils.navigateTo returns
            // true for settings; elsewhere the title is cleared even when the destination has a
            // label.
            if (id == R.id.channelListFragment || id == R.id.dranotoFragment || id == R.id.tabletEpgFragment || id == R.id.searchFragment || id == R.id.vodFragment ||
                    id == R.id.educlubFragment || CoreUtils.navigateTo(navController, R.id.settingsFragment))
                showTitle = true;
            else
                showTitle = false;

            final boolean pinTopBar;
            // Event details, VOD details and home get the scroll, enter-always and snap flags, so
            // the bar scrolls away with content; every other visible bar gets flags 0 and stays
            // pinned.
            if (id == R.id.eventDetailsFragment  || id == R.id.vodItemDetails || id == R.id.mainHomeFragment)
                pinTopBar = false;
            else
                pinTopBar = true;

            // Logo, settings icon and the selected state of the app bar are tied to the home
            // destination alone.
            final boolean showCompanyLogo = id == R.id.mainHomeFragment;

            final boolean showSettingsIcon = id == R.id.mainHomeFragment;

            final boolean navFragmentSelected = id == R.id.mainHomeFragment;

            final String recalculatedTitle;
            // For dranoto with arguments, the title comes only from parentGroupTitle. An empty
            // or missing value gives a null title, not the label. With null or empty arguments,
            // the label is used.
            if (id == R.id.dranotoFragment && arguments != null && !arguments.isEmpty()) {
                final String parentGroupTitle = arguments.getString("parentGroupTitle", null);
                if (!TextUtils.isEmpty(parentGroupTitle)) {
                    recalculatedTitle = parentGroupTitle;
                }
                else {
                    recalculatedTitle = null;
                }
            }
            else
                recalculatedTitle = title;

            final boolean showBackArrow;
            // The back arrow appears everywhere except the login flow and the top-level screens
            // home, channel list, VOD, player, tablet EPG and educlub.
            if (!CoreUtils.hasDestinationInStack(navController, R.id.login_nav_graph) && id != R.id.mainHomeFragment && id != R.id.channelListFragment && id != R.id.vodFragment && id != R.id.playerFragment &&
                    id != R.id.tabletEpgFragment && id != R.id.educlubFragment)
                showBackArrow = true;
            else
                showBackArrow = false;

            if (showTopBar) {
                appBarLayout.setSelected(navFragmentSelected);
                // The bar is expanded on each visible update, so a bar collapsed by scrolling on
                // one screen reappears on the next.
                appBarLayout.setExpanded(true);

                topBar.setTitle(showTitle ? recalculatedTitle : null);

                if (companyLogo != null)
                    companyLogo.setVisibility(showCompanyLogo ? View.VISIBLE : View.GONE);

                if (showBackArrow) {
                    topBar.setNavigationIcon(R.drawable.ic_navigation_back);
                } else {
                    topBar.setNavigationIcon(null);
                }

                // The settings item may be missing from the menu, so its visibility is set only
                // when it is found.
                final MenuItem settingsMenuItem = topBar.getMenu().findItem(R.id.settings);
                if (settingsMenuItem != null) {
                    settingsMenuItem.setVisible(showSettingsIcon);
                }

                final int appBarScrollFlags;
                if (pinTopBar)
                    appBarScrollFlags = 0;
                else
                    appBarScrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP;

                final AppBarLayout.LayoutParams topBarLayoutParams = (AppBarLayout.LayoutParams) topBar.getLayoutParams();
                if (topBarLayoutParams.getScrollFlags() != appBarScrollFlags) {
                    topBarLayoutParams.setScrollFlags(appBarScrollFlags);
                    topBar.setLayoutParams(topBarLayoutParams);
                }
            }
            else {
                // Hidden case: scroll flags are set so the bar is able to collapse, then
                // setExpanded(false) collapses it off screen.
                final int appBarScrollFlags;
                appBarScrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP;

                final AppBarLayout.LayoutParams topBarLayoutParams = (AppBarLayout.LayoutParams) topBar.getLayoutParams();
                if (topBarLayoutParams.getScrollFlags() != appBarScrollFlags) {
                    topBarLayoutParams.setScrollFlags(appBarScrollFlags);
                    topBar.setLayoutParams(topBarLayoutParams);
                }

                appBarLayout.setSelected(false);
                appBarLayout.setExpanded(false);
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Only VIEW intents change state: inForeground is set false, and with a selected profile
        // the app returns to home unless home is already shown. The navController check covers
        // intents that arrive before the first onResume.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            final CoreApplication app = CoreApplication.instance;

            app.inForeground = false;

            if (app.profileManager.isProfileSelected())
                if (navController != null && navController.getCurrentDestination().getId() != R.id.mainHomeFragment)
                    navController.navigate(R.id.action_top_to_main, null, null);
        }
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public final void onStart() {
        //Custom user route selector
        final MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        // Route callbacks are limited to routes offering live audio, live video or remote
        // playback.
        builder.addControlCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO);
        builder.addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO);
        builder.addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        final MediaRouteSelector selector = builder.build();

        mediaRouter.addCallback(selector, routeCallback, 0);
        // Makes topBar the action bar, so onCreateOptionsMenu and onPrepareOptionsMenu fill and
        // refresh its menu.
        setSupportActionBar(topBar);
        CoreApplication.instance.config.getClass();
        // Both notification channels are created on every start.
        NotificationUtils.createNotificationChannel(NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL, this);
        NotificationUtils.createNotificationChannel(NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL, this);
        super.onStart();
        if (CoreUtils.isTvDevice()) {
            CoreUtils.showSnackbarRes(R.string.hw_config_unsupported);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Applies the flags from the last destination change, since they may have been changed
        // while the activity was away.
        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);

        getSupportActionBar().show();

        topBar.setOnMenuItemClickListener(this);
        topBar.setNavigationOnClickListener(this);

        // The nav controller is first looked up here, so before the first onResume it is null; the
        // null checks in onNewIntent, onPrepareOptionsMenu, onClick and onUserLeaveHint depend on
        // this.
        navController = Navigation.findNavController(this, R.id.navFragment);
        // Adding the listener also reports the current destination, so flags, margins and the
        // toolbar are recomputed on each resume.
        navController.addOnDestinationChangedListener(this);

        bottomNavigation.setOnItemSelectedListener(this);

        activityContainer.setOnSystemUiVisibilityChangeListener(this);

        final CoreApplication app = CoreApplication.instance;
        // Removing first keeps one registration when onResume runs again without onStop in
        // between, as observeForever would otherwise add the observer twice.
        app.profileManager.hasActiveProfile.removeObserver(sessionObserver);
        app.profileManager.hasActiveProfile.observeForever(sessionObserver);

        // Focus events are delivered on the main thread; the returned disposable is kept so
        // onPause can end it.
        subscription = (LambdaObserver) app.focusSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new CallbackDispatcher(this, 22));
    }

    @Override
    public final void onPause() {
        // Undoes each registration made in onResume, so no callbacks reach the activity while
        // paused.
        bottomNavigation.setOnItemSelectedListener(null);
        navController.removeOnDestinationChangedListener(this);

        topBar.setOnMenuItemClickListener(null);
        topBar.setNavigationOnClickListener(null);

        activityContainer.setOnSystemUiVisibilityChangeListener(null);

        // When CoreUtils.navigateTo returns true for the player and the activity is not in
        // picture-in-picture, the player and everything above it are popped, so resuming does not
        // return to the player.
        if (CoreUtils.navigateTo(navController, R.id.playerFragment) && !isInPictureInPictureMode())
            navController.popBackStack(R.id.playerFragment, true);

        // The field is cleared before disposing, so a later onPause finds null and does nothing.
        if (subscription != null) {
            LambdaObserver current = subscription;
            subscription = null;
            DisposableHelper.dispose(current);
        }

        super.onPause();
    }

    @Override
    public final void onStop() {
        //Hide the player preview
        final CoreApplication app = CoreApplication.instance;
        final TVBoxPlayer player = app.player;
        if (player != null) {
            player.statsVisible = false;
            final View previewView = player.statsOverlay;
            if (previewView != null)
                previewView.setVisibility(View.INVISIBLE);
        }
        // Playback is stopped on every stop, including picture-in-picture being closed.
        app.stopCurrentPlayback();
        app.profileManager.hasActiveProfile.removeObserver(sessionObserver);
        mediaRouter.removeCallback(routeCallback);

        // The menu is prepared again after restart; until then updateTopBar does nothing.
        menuPrepared = false;

        super.onStop();
    }

    @Override
    public void onDestroy() {
        final TVBoxPlayer player = CoreApplication.instance.player;
        // Paired with the registration in onCreate; on the TV path nothing was added and the
        // remove has no effect.
        if (player != null)
            player.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public final void onUserLeaveHint() {
        final CoreApplication app = CoreApplication.instance;

        // Picture-in-picture is tried only when the player destination is shown and playback is
        // running; devices without the feature leave normally.
        if (navController != null && (navController.getCurrentDestination().getId() == R.id.playerFragment && app.isPlayerPlaying())) {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                return;
            }
            try {
                // API 26 and later use the params-based call through PictureInPictureCompat; older
                // versions use the no-argument call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    PictureInPictureCompat.enterPictureInPictureMode(this, PictureInPictureCompat.newParamsBuilder().build());
                else
                    enterPictureInPictureMode();
            } catch (Exception e) {
                //Failing to enter picture-in-picture mode is ignored
            }

            //Hide player preview image in PiP mode
            final TVBoxPlayer player = app.player;
            if (player != null) {
                player.statsVisible = false;
                final View previewView = player.statsOverlay;
                if (previewView != null)
                    previewView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        //Once the status bar shows up, schedule the system UI task again
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // Removing first keeps a single pending run, so each new change restarts the 5000 ms
            // countdown.
            handler.removeCallbacks(hideSystemUiTask);
            handler.postDelayed(hideSystemUiTask, 5000);
        }
    }

    @Override
    public final void onVideoFormatChanged(Format format) {
    }

    /**
     * Posted by onSystemUiVisibilityChange through the main-thread handler.
     */
    public final RunnableDispatcher hideSystemUiTask = new RunnableDispatcher(this, 18);

    @Override
    public final void onLowerQualityAvailable(boolean isAvailable) {
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onPlaybackEnded() {
        // The navigation host may be missing, so the shown fragment is looked up with a null check
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.navFragment);
        Fragment shown = (host == null) ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
        // In picture-in-picture the window has no controls, so the activity finishes instead.
        if (isInPictureInPictureMode())
            finish();
        // Otherwise the player screen plays the next episode it offers
        else if (shown instanceof BasePlayerFragment)
            ((BasePlayerFragment) shown).onPlaybackEnded();
    }

    @Override
    public final void onError(boolean isOpenGl, boolean offline, boolean restart, TVBoxPlayer.PlayerError error) {
    }

    @Override
    public final void onUnsupportedTracks() {
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    /**
     * Observes hasActiveProfile from onResume until onStop; observeForever keeps it receiving
     * while paused.
     */
    public final ObserverCallback sessionObserver = new ObserverCallback(this, 3);

    /**
     * Registered in onStart with the route selector and removed in onStop.
     */
    public final MediaRouter.Callback routeCallback = new MediaRouter.Callback() {
        @Override
        public final void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            final CoreApplication app = CoreApplication.instance;
            if (app.isPlayerPlaying()) {
                // Only while playing: a route volume below 1 mutes, and anything else unmutes.
                app.setMuted(route.getVolume() < 1);
            }
        }
    };

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Fills the menu of topBar, which is the support action bar after onStart.
        getMenuInflater().inflate(R.menu.top_bar_menu, menu);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        final boolean prepared = super.onPrepareOptionsMenu(menu);
        // Set before the call below so updateTopBar passes its gate.
        menuPrepared = true;

        if (navController != null) {
            // Arguments are null here, so a dranoto destination falls back to its label title.
            updateTopBar(navController.getCurrentDestination(), null);
        }
        return prepared;
    }

    public interface OnInterceptTopBarMenuItemClick {
        /**
         * Should be implemented by a Fragment which wants to intercept TopBar menu item click
         * @param item TopBar menu Item
         * @return true if item-click was handled, false otherwise
         */
        boolean onTopBarMenuItemClick(@NonNull MenuItem item);
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem item) {
        // A set fragment must implement OnInterceptTopBarMenuItemClick and gets the first chance
        // at the click; returning true skips the handling below.
        if (currentFragment != null)
            if (((OnInterceptTopBarMenuItemClick) currentFragment).onTopBarMenuItemClick(item)) {
                return true;
            }

        // Items are matched by their title string, not their id: the close title pops one back
        // stack entry and the settings title opens settings; any other item returns false.
        if (TextUtils.equals(item.getTitle(), getString(R.string.top_bar_menu_item_close_icon))) {
            navController.popBackStack();
            return true;
        }
        if (TextUtils.equals(item.getTitle(), getString(R.string.top_bar_menu_item_settings_icon))) {
            navController.navigate(R.id.action_global_to_settingsFragment, null, null);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Called by the toolbar navigation icon; pops one entry, and does nothing before the first
        // onResume.
        if (navController != null)
            navController.popBackStack();
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Menu item ids are used directly as navigation destination or action ids; returning true
        // marks the item as selected.
        navController.navigate(item.getItemId(), null);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Only while playing, a music stream volume below 1 mutes playback and any higher
                // volume unmutes it; other states are left alone.
                final CoreApplication app = CoreApplication.instance;
                if (app.isPlayerPlaying()) {
                    final int streamType = AudioManager.STREAM_MUSIC;
                    app.setMuted(audioManager.getStreamVolume(streamType) < 1);
                }
                break;
            default:
                break;
        }
        // The key is always passed on to super.onKeyDown, so volume keys are handled further as
        // usual.
        return super.onKeyDown(keyCode, event);
    }
}
