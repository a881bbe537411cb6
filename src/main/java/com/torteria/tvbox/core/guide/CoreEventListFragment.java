/*
 * Abstract fragment pairing one channel's EPG event list with an embedded player, with prev/next
 * switching by buttons or swipes. onCreate builds the adapter, divider and main-thread handler,
 * and onCreateView binds the views and controllers. onResume runs the onPrepareResume hook,
 * attachPlayer (player binding, first list build, LiveData observers) and then listener wiring.
 * onPause calls subscribeData to undo those registrations and possibly stop playback. Event rows
 * come from the application's bookmark list, converted by EpgUtils.toEpgCacList and submitted to
 * eventAdapter. Row clicks go back through handleEpgAction to the application's
 * resumeFromBookmark. channelId, playbackSuppressed and dataRequested are shared across these
 * steps.
 */
package com.torteria.tvbox.core.guide;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.TilePlayerViewController;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.core.widgets.SliderController;
import com.torteria.tvbox.core.widgets.SwipeGestureListener;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.tvbox.guide.EventListObserver;
import app.tvbox.guide.EventListUpdater;
import app.ui.listeners.ConsumeTouchListener;

import mv.medianet.app.android.R;

/**
 * Subclasses must implement onPlaybackBlocked and onEventsUnavailable. onEventsLoaded,
 * onActionClick, onScrolled and onPrepareResume are optional hooks that do nothing by default.
 */
public abstract class CoreEventListFragment extends Fragment implements EventListAdapter.OnEpgClickListener, NotificationDialog.ResultListener, View.OnClickListener, View.OnTouchListener, SwipeGestureListener.OnSwipeGestureListener {

    public RecyclerView eventsGrid = null;
    public EventListAdapter eventAdapter = null;

    /**
     * Layout manager used for RecyclerView.
     */
    public LinearLayoutManager layoutManager = null;
    /**
     * Divider used in RecyclerView grid.
     */
    public RecyclerItemDivider eventsDivider = null;

    public PlayerView playerView = null;
    public TextView loadingTitleView = null;
    public ImageView channelLogoView = null;
    public ImageView prevChannelButton = null;
    public ImageView nextChannelButton = null;
    public Slider volumeSlider = null;
    public Slider brightnessSlider = null;
    public View playerRootView = null;

    /**
     * Set to true on every list rebuild and every attachPlayer pass.
     */
    public boolean needsEpgRefresh = true;
    public long selectedEventId = -1;
    public long lastEventPosition = 0;
    /**
     * Only this id's events are shown; showEventsForChannel ignores requests for any other id.
     */
    public long channelId = -1;

    public ContentAccessControl.LockStatus lockStatus = ContentAccessControl.LockStatus.UNKNOWN;
    /**
     * Cleared in attachPlayer; if still false when subscribeData runs, current playback is
     * stopped.
     */
    public boolean dataRequested = false;
    /**
     * When true, the fragment neither starts, binds nor stops playback, and does not observe
     * player state.
     */
    public boolean playbackSuppressed = false;

    public Handler uiHandler = null;
    public NotificationDialog activeDialog = null;
    public TilePlayerViewController playerController = null;
    public SliderController sliderController = null;
    public GestureDetector gestureDetector = null;
    public SwipeGestureListener swipeGestureListener = null;

    public final EventListObserver channelIdObserver = new EventListObserver(this, 0);
    public final EventListObserver playableObserver = new EventListObserver(this, 1);
    public final EventListObserver epgListObserver = new EventListObserver(this, 2);
    public final EventListObserver playerStateObserver = new EventListObserver(this, 3);

    /**
     * epgUpdateCallback is handed to submitList in showEventsForChannel. refreshTask is what
     * scheduleEventsRefresh posts and onPause cancels.
     */
    public final EventListUpdater epgUpdateCallback = new EventListUpdater(this, 0);
    public final EventListUpdater refreshTask = new EventListUpdater(this, 1);

    /**
     * Looks up this channel's event at a point in time. Playback position is used only when the
     * current item id equals channelId and neither it nor playbackStart is Long.MAX_VALUE;
     * otherwise wall-clock time is used. Returns null when the channel is not found.
     */
    public final EpgDataModel getCurrentEpg()
    {
        final CoreApplication app = CoreApplication.instance;
        EpgDataModel currentEpg = null;
        final ChannelDataModel channel = app.findChannel(channelId);
        if (channel != null)
        {
            long currentPosition = System.currentTimeMillis();
            final long currentPlayableId = app.getCurrentItemId();
            if (currentPlayableId != Long.MAX_VALUE && currentPlayableId == channelId && app.playbackStart != Long.MAX_VALUE)
                currentPosition = app.getPlaybackPosition();
            currentEpg = app.findEpg(channelId, currentPosition);
        }

        return currentEpg;
    }

    /**
     * For example, a request for channel 12 while channelId is 7 returns immediately without
     * touching the list.
     */
    public final void showEventsForChannel(long selectedChannelId)
    {
        if (channelId != selectedChannelId)
            return;

        final CoreApplication app = CoreApplication.instance;
        final List bookmarksList = app.getBookmarkList(channelId);
        final EpgDataModel currentEpg = app.getCurrentEpg();
        final boolean hasBookmarks = bookmarksList != null && !bookmarksList.isEmpty();
        // The loading title stays visible while the bookmark list is null or empty.
        if (hasBookmarks)
            loadingTitleView.setVisibility(View.GONE);
        else
            loadingTitleView.setVisibility(View.VISIBLE);

        final Pair epgList;
        // With a known current event its id is passed and the position argument is -1; without one
        // the playback position is passed and the id is -1.
        if (currentEpg != null)
            epgList = EpgUtils.toEpgCacList(bookmarksList, getContext(), app.isAccessRestricted(), -1, currentEpg.id);
        else
            epgList = EpgUtils.toEpgCacList(bookmarksList, getContext(), app.isAccessRestricted(), app.getPlaybackPosition(), -1);

        //updates the adapter
        eventAdapter.submitList((List) epgList.first, epgUpdateCallback);
        needsEpgRefresh = true;

        // The hook receives the raw bookmark list, which may be null.
        onEventsLoaded(bookmarksList);

        //process the EPG list
        scheduleEventsRefresh();
    }

    @Override
    public final void onItemClick(EpgCacDataModel epgItem, EpgCacDataModel.ClickAction clickAction)
    {
        handleEpgAction(epgItem, clickAction);
    }

    @Override
    public final void onStatusClick(EpgCacDataModel epgItem, EpgCacDataModel.ClickAction clickAction)
    {
        handleEpgAction(epgItem, clickAction);
    }

    /**
     * Demo users may only open details; any other action calls onPlaybackBlocked and returns
     * before playback or list changes.
     */
    public void handleEpgAction(EpgCacDataModel epgItem, EpgCacDataModel.ClickAction clickAction)
    {
        if (epgItem == null || clickAction == EpgCacDataModel.ClickAction.NONE)
            return;

        final CoreApplication app = CoreApplication.instance;
        final boolean isDemoUser = app.isDemoUser();
        final EpgCacDataModel.ClickAction emptyAction = EpgCacDataModel.ClickAction.GO_TO_DETAILS;
        if (isDemoUser && clickAction != emptyAction)
        {
            onPlaybackBlocked();
            return;
        }

        if (clickAction == EpgCacDataModel.ClickAction.PLAY_LIVE)
        {
            // PLAY_LIVE plays the channel itself; if the channel is not found nothing plays, but
            // the list below is still rebuilt.
            final ChannelDataModel channel = app.findChannel(epgItem.channelId);
            if (channel != null)
                app.resumeFromBookmark(new PlayableItemDataModel(channel), false);
        }
        else if (clickAction == EpgCacDataModel.ClickAction.PLAY_FROM_START)
        {
            // PLAY_FROM_START and CONTINUE_BOOKMARK both play the event item and differ only in
            // the boolean passed to resumeFromBookmark.
            app.resumeFromBookmark(new PlayableItemDataModel(epgItem), false);
        }
        else if (clickAction == EpgCacDataModel.ClickAction.CONTINUE_BOOKMARK)
        {
            app.resumeFromBookmark(new PlayableItemDataModel(epgItem), true);
        }
        else if (clickAction == emptyAction)
        {
            onActionClick(epgItem);
        }

        // After any playback action the list is rebuilt with the clicked item's id and position
        // -1, and without the commit callback. The details action leaves the list unchanged.
        if (clickAction != emptyAction)
        {
            final Pair updatedEpgList = EpgUtils.toEpgCacList(app.getBookmarkList(channelId), getContext(), app.isAccessRestricted(), -1, epgItem.id);
            eventAdapter.submitList((List) updatedEpgList.first);
        }
    }

    //called every time after adapter rebuilds
    public void onEventsLoaded(List channelBookmarks)
    {
    }
    //called when playback is not available for the current user
    public abstract void onPlaybackBlocked();

    public abstract void onEventsUnavailable();
    //called when the details action is chosen
    @Override
    public void onActionClick(EpgCacDataModel epgItem)
    {
    }

    @Override
    public void onClick(View view)
    {
        // Every click is routed to switchChannel, which ignores views other than the two arrow
        // buttons.
        switchChannel(view);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        // The player controller's detector sees each event first. The swipe detector then also
        // gets it, and the event is consumed. On TV devices gestureDetector stays null, so false
        // is returned.
        if (playerController != null && playerController.gestureDetector != null)
            playerController.gestureDetector.onTouchEvent(motionEvent);

        if (gestureDetector != null)
        {
            gestureDetector.onTouchEvent(motionEvent);
            return true;
        }

        return false;
    }

    @Override
    public final void onSwipePrevious()
    {
        switchChannel(prevChannelButton);
    }

    @Override
    public final void onSwipeNext()
    {
        switchChannel(nextChannelButton);
    }

    public final void switchChannel(View source)
    {
        if (source != prevChannelButton && source != nextChannelButton)
            return;

        final CoreApplication app = CoreApplication.instance;
        final ChannelDataModel currentChannel = app.findChannel(channelId);
        if (currentChannel == null)
            return;

        // In right-to-left layouts the arrows are mirrored. For example, pressing
        // nextChannelButton under RTL gives next = false.
        final boolean isRtl = CoreUtils.isRtl();
        final boolean next;
        if (isRtl)
            next = source != nextChannelButton;
        else
            next = source == nextChannelButton;

        final ChannelDataModel switchedChannel = app.getAdjacentChannel((List) app.channels.getValue(), currentChannel, next);
        // When no adjacent channel is returned, channel, list and playback stay unchanged.
        if (switchedChannel == null)
            return;

        app.onEpgVisibilityChanged(switchedChannel, CoreApplication.EpgVisibility.FOCUSED);
        // channelId must be updated before showEventsForChannel, which drops any id that differs
        // from it.
        channelId = switchedChannel.id;
        selectedEventId = -1;
        if (channelLogoView != null)
            channelLogoView.setImageDrawable(null);
        showEventsForChannel(channelId);

        if (!playbackSuppressed)
        {
            // Demo users keep current playback running. For others the old playback is stopped,
            // and the new channel starts only if getChannelOverride returns true.
            if (!app.isDemoUser())
            {
                app.stopCurrentPlayback();
                if (app.contentAccessControl.getChannelOverride(switchedChannel))
                    app.resumeFromBookmark(new PlayableItemDataModel(switchedChannel), false);
            }
            app.setPlayerViews(playerView, null);
        }

        // showEventsForChannel already scheduled a refresh; because each call removes the pending
        // task before posting, this leaves a single pending refresh.
        scheduleEventsRefresh();
    }

    public final void showDialog(NotificationDialog dialog)
    {
        // The dialog is recorded so onConfirm can tell which kind answered; it requires the
        // fragment to be attached to an activity.
        activeDialog = dialog;
        dialog.resultListener = this;
        dialog.showDialog(getActivity().getSupportFragmentManager());
    }

    @Override
    public final void onDismiss()
    {
        activeDialog = null;
    }

    @Override
    public final void onConfirm()
    {
        if (activeDialog == null)
            return;

        // Only confirmation and PIN dialogs unlock access control temporarily; confirming any
        // other dialog has no effect here. activeDialog is cleared only by onDismiss.
        if (activeDialog instanceof NeedsConfirmationDialog || activeDialog instanceof ContentNeedsPin)
            CoreApplication.instance.contentAccessControl.unlockTemporarily();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Bound to the main looper, so refreshTask always runs on the UI thread.
        uiHandler = new Handler(Looper.getMainLooper());

        eventAdapter = new EventListAdapter();
        eventAdapter.setHasStableIds(false);

        final Resources resources = getResources();
        // The divider receives both a default and a smart drawable.
        eventsDivider = new RecyclerItemDivider(ResourcesCompat.getDrawable(resources, R.drawable.divider_grid_epg_event_default, null), ResourcesCompat.getDrawable(resources, R.drawable.divider_grid_epg_event_smart, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.ref_layout_fragment_event_list, container, false);

        eventsGrid = view.findViewById(R.id.epgEventsGrid);
        playerView = view.findViewById(R.id.video_view);
        loadingTitleView = view.findViewById(R.id.epgEventContentLoadingTitle);
        channelLogoView = view.findViewById(R.id.epgContentCurrentChannelLogo);
        prevChannelButton = view.findViewById(R.id.epgContentPrevChannel);
        nextChannelButton = view.findViewById(R.id.epgContentNextChannel);
        volumeSlider = view.findViewById(R.id.tilePlayerVolumeSlider);
        brightnessSlider = view.findViewById(R.id.tileBrightnessSlider);
        playerRootView = view.findViewById(R.id.tilePlayerViewRoot);

        // The cast requires eventsGrid to exist in the layout with a LinearLayoutManager.
        layoutManager = (LinearLayoutManager) eventsGrid.getLayoutManager();

        // A new controller is built for each view, since it wraps views from this inflation.
        playerController = new TilePlayerViewController(view);
        // The slider controller outlives view recreation until onDestroyView clears it.
        if (sliderController == null)
            sliderController = new SliderController(volumeSlider, brightnessSlider, getLifecycle());

        // Swipe detection is set up only on non-TV devices.
        if (!CoreUtils.isTvDevice())
        {
            swipeGestureListener = new SwipeGestureListener(this, false);
            gestureDetector = new GestureDetector(getContext(), swipeGestureListener);
        }

        return view;
    }

    @Override
    public void onResume()
    {
        // Order: the subclass hook runs first, then the player and data attach, then listeners are
        // wired; super.onResume runs last.
        onPrepareResume();

        // attachPlayer runs before the listeners below, so the list and player binding exist when
        // input can first arrive.
        attachPlayer();

        if (playerController != null)
        {
            playerController.eventListFragment = this;
            if (playerController.fullScreen != null)
                playerController.fullScreen.setOnClickListener(playerController);

            if (playerController.mute != null)
                playerController.mute.setOnClickListener(playerController);

            if (playerController.unmute != null)
                playerController.unmute.setOnClickListener(playerController);

            // Registered here and removed in onPause, pairing with each resume.
            CoreApplication.instance.playbackStatus.observeForever(playerController.observer);
            if (playerController.fullScreen != null)
                playerController.fullScreen.setVisibility(CoreApplication.instance.hasCurrentItem() ? View.VISIBLE : View.INVISIBLE);

            if (playerController.touchOverlay != null)
                playerController.touchOverlay.setOnTouchListener(new ConsumeTouchListener(1));
        }

        if (eventsGrid != null)
        {
            // Unlike the adapter's creation in onCreate, attaching it happens on each resume and
            // is undone on each pause.
            eventsGrid.setAdapter(eventAdapter);
            if (eventsDivider != null)
                eventsGrid.addItemDecoration(eventsDivider);

            eventAdapter.fragment = this;
        }

        if (prevChannelButton != null)
            prevChannelButton.setOnClickListener(this);

        if (nextChannelButton != null)
            nextChannelButton.setOnClickListener(this);

        if (playerRootView != null)
            playerRootView.setOnTouchListener(this);

        super.onResume();
    }

    public void onScrolled()
    {
    }

    /**
     * The scroll listener added here is removed in subscribeData, so resume/pause cycles never
     * stack duplicates.
     */
    public void attachPlayer()
    {
        if (eventsGrid != null)
        {
            eventsGrid.setItemAnimator(null);
            eventsGrid.addOnScrollListener(scrollListener);
        }

        final CoreApplication app = CoreApplication.instance;
        final ChannelDataModel channel = app.findChannel(channelId);
        if (!playbackSuppressed)
        {
            dataRequested = false;

            if (channel != null)
            {
                app.onEpgVisibilityChanged(channel, CoreApplication.EpgVisibility.FOCUSED);

                // The channel starts playing only for non-demo users with nothing already current,
                // and only when getChannelOverride allows it.
                if (!(app.isDemoUser() || app.hasCurrentItem()) && app.contentAccessControl.getChannelOverride(channel))
                    app.resumeFromBookmark(new PlayableItemDataModel(channel), false);

                if (playerView != null)
                    playerView.setResizeMode(3);

                app.setPlayerViews(playerView, null);
            }

            app.playerState.observeForever(playerStateObserver);
        }

        //initiate EPG events refresh
        needsEpgRefresh = true;
        final LiveData current = app.epgLoaded;
        final Long currentChannelId = (Long) current.getValue();
        // The list is rebuilt at once only when epgLoaded is null or holds another channel. For
        // example, epgLoaded at 7 with channelId 7 skips this rebuild.
        if (currentChannelId == null || currentChannelId != channelId)
            showEventsForChannel(channelId);

        // Observers are registered after the initial rebuild; subscribeData removes the same
        // three.
        CoreApplication.instance.playbackStatus.observeForever(playableObserver);
        current.observeForever(channelIdObserver);
        app.lockStatus.observeForever(epgListObserver);
    }

    @Override
    public void onPause()
    {
        // Observers and playback are released first. The pending refresh is then cancelled so none
        // runs while paused.
        subscribeData();

        uiHandler.removeCallbacks(refreshTask);

        if (playerController != null)
        {
            playerController.eventListFragment = null;

            if (playerController.fullScreen != null)
                playerController.fullScreen.setOnClickListener(null);

            if (playerController.mute != null)
                playerController.mute.setOnClickListener(null);

            if (playerController.unmute != null)
                playerController.unmute.setOnClickListener(null);

            if (playerController.touchOverlay != null)
                playerController.touchOverlay.setOnTouchListener(null);

            if (playerController.screenshot != null)
                Picasso.get().cancelRequest(playerController.screenshot);

            CoreApplication.instance.playbackStatus.removeObserver(playerController.observer);
        }

        if (eventsGrid != null)
        {
            eventsGrid.setAdapter(null);
            if (eventsDivider != null)
                eventsGrid.removeItemDecoration(eventsDivider);

            eventAdapter.fragment = null;
        }

        if (prevChannelButton != null)
            prevChannelButton.setOnClickListener(null);

        if (nextChannelButton != null)
            nextChannelButton.setOnClickListener(null);

        if (channelLogoView != null)
            Picasso.get().cancelRequest(channelLogoView);

        if (playerRootView != null)
            playerRootView.setOnTouchListener(null);

        super.onPause();
    }

    /**
     * Undoes attachPlayer. It removes the three data observers and, unless playback is suppressed,
     * detaches the player view and player-state observer. It also removes the scroll listener.
     */
    public void subscribeData()
    {
        final CoreApplication app = CoreApplication.instance;
        app.lockStatus.removeObserver(epgListObserver);
        app.epgLoaded.removeObserver(channelIdObserver);
        CoreApplication.instance.playbackStatus.removeObserver(playableObserver);

        // Playback is stopped unless it is suppressed or dataRequested was set after attachPlayer
        // cleared it.
        if (!dataRequested && !playbackSuppressed)
            app.stopCurrentPlayback();

        if (!playbackSuppressed)
        {
            if (!dataRequested)
                app.stopCurrentPlayback();

            app.togglePlayerView(playerView);
            app.playerState.removeObserver(playerStateObserver);
        }

        if (eventsGrid != null)
            eventsGrid.removeOnScrollListener(scrollListener);
    }

    /**
     * Kept in a field so the same instance can be removed later; it forwards each scroll to the
     * overridable onScrolled hook.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrolled(final RecyclerView recyclerView, int dx, int dy)
        {
            CoreEventListFragment.this.onScrolled();
        }
    };

    /**
     * Runs before anything else in onResume.
     */
    public void onPrepareResume()
    {
    }

    //EPG events scheduler
    public final void scheduleEventsRefresh()
    {
        //invalidate any scheduled tasks
        uiHandler.removeCallbacks(refreshTask);
        //issue an immediate refresh request
        uiHandler.post(refreshTask);
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();

        // Cleared so the next onCreateView builds a controller bound to the new slider views.
        sliderController = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The adapter and layout manager are released only when the fragment itself is destroyed,
        // not on view destruction.
        eventAdapter = null;
        layoutManager = null;
    }
}
