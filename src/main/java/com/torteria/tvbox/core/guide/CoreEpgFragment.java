/*
 * Runs a TV program guide as linked grids: genres, channels, events, dates and an action menu,
 * plus a details panel. Selecting a genre queries its channels. Selecting a channel loads that
 * channel's events and date tabs. Selecting an event fills the details panel, moves the date grid
 * and, after a delay, rebuilds the action menu. Adapters are created in onCreate, views and
 * LiveData observers are bound in onCreateView and released in onDestroyView, and selection
 * listeners, key interceptors and adapter back-references are attached in onResume and detached in
 * onPause. Subclasses supply the player, the login prompt and the event menu.
 */
package com.torteria.tvbox.core.guide;

import app.player.ui.ModelTrackPredicate;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.ChannelListAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GenreDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.models.ReminderDataModel;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.tvbox.guide.EpgKeyHandler;
import app.tvbox.guide.EpgGenreSelector;
import app.tvbox.guide.EpgUpdateObserver;

import mv.medianet.app.android.R;

/**
 * Acts as the click target for the genre, channel, event and menu adapters; onResume points each
 * adapter's fragment or listener field at this instance, and onPause clears those fields again.
 */
public abstract class CoreEpgFragment extends Fragment
        implements GenreListAdapter.OnGenreClickListener, ChannelListAdapter.OnChannelActionsListener,
        EventListAdapter.OnEpgClickListener, MenuItemAdapter.OnMenuClickListener
{
    /**
     * Optional stub in the outer layout; onCreateView inflates the guide content into it before
     * looking up the grids.
     */
    public ViewStub contentStub = null;

    public RecyclerView genresGrid = null;
    public GenreListAdapter genreAdapter = null;
    public GenreListAdapter.GenreViewHolder selectedGenreHolder = null;

    public RecyclerView channelsGrid = null;
    public ChannelListAdapter channelAdapter = null;
    public ChannelListAdapter.ChannelViewHolder selectedChannelHolder = null;

    /**
     * Passed to CoreApplication.getChannelsInGroup together with the genre id whenever the channel
     * list is rebuilt.
     */
    public long dayFilter = -1;

    public RecyclerView eventsGrid = null;
    public EventListAdapter eventAdapter = null;
    public EventListAdapter.EventViewHolder selectedEventHolder = null;

    public RecyclerView datesGrid = null;
    public DateListAdapter dateAdapter = null;
    public DateListAdapter.DateViewHolder selectedDateHolder = null;

    public BaseGridView actionsGrid = null;
    public MenuItemAdapter menuAdapter = null;
    public TextView selectedActionView = null;
    public ShapeableImageView screenshotView = null;

    /**
     * Read only in onCreateView, so a different layout has to be assigned before the view is
     * created.
     */
    public int layoutRes = R.layout.fragment_epg;
    /**
     * Taken from CoreApplication.isAccessRestricted in onCreate and passed to
     * EpgUtils.toEpgCacList when events are converted.
     */
    public boolean filterEnabled = false;
    public final boolean autoSelect = true;
    public PlayableItemInfoController infoController = null;

    /**
     * Starts at -1, so the first event shown always takes the delayed menu path in updateDetails.
     */
    public long lastShownEventId = -1;
    /**
     * 65535 is the id given to the synthetic all-genres entry in onGenresLoaded, and it is also
     * the value used when no genre holder is selected.
     */
    public long selectedGenreId = 65535;
    public long lastGenreId = -1;
    public boolean isFirstLoad = true;

    /**
     * Created on the main looper in onCreate; it carries the delayed detailsUpdateTask.
     */
    public Handler uiHandler;

    /**
     * Posted by updateDetails with a 500 ms delay, and removed again by each updateDetails, by
     * clearDetails and by onPause.
     */
    public final EpgGenreSelector detailsUpdateTask = new EpgGenreSelector(this, 1);
    /**
     * Handed to channelAdapter.submitList together with each channel list built from a genre
     * selection.
     */
    public final EpgGenreSelector onChannelsLoaded = new EpgGenreSelector(this, 2);

    /**
     * These observers are registered with observeForever in onCreateView, so they stay active
     * until onDestroyView removes them; menuChangeListener watches both reminders and npvrs.
     */
    public final EpgUpdateObserver genreChangeListener = new EpgUpdateObserver(this, 0);
    public final EpgUpdateObserver channelChangeListener = new EpgUpdateObserver(this, 1);
    public final EpgUpdateObserver eventChangeListener = new EpgUpdateObserver(this, 2);
    public final EpgUpdateObserver menuChangeListener = new EpgUpdateObserver(this, 3);
    /**
     * Set in onResume and disposed and cleared in onPause.
     */
    public LambdaObserver dataSubscription = null;

    /**
     * Fires when the genre grid's selection changes, moves the selected look to the new holder,
     * saves the genre and rebuilds the channel list for it.
     */
    public final OnChildViewHolderSelectedListener genreSelectionListener = new OnChildViewHolderSelectedListener()
    {
        @Override
        public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition)
        {
            if (selectedGenreHolder != null)
                selectedGenreHolder.itemView.setSelected(false);

            selectedGenreHolder = (GenreListAdapter.GenreViewHolder) child;

            if (selectedGenreHolder != null)
            {
                selectedGenreId = selectedGenreHolder.genre.id;
                selectedGenreHolder.itemView.setSelected(true);
            }
            else
                selectedGenreId = 65535;

            CoreApplication app = CoreApplication.instance;
            PCSettings settings = app.settings;
            // The stored value is written only when it differs; Long.MAX_VALUE is the default when
            // nothing has been saved yet.
            if (selectedGenreId != settings.storage.getLong("lastGenre", Long.MAX_VALUE))
            {
                Long genreId = selectedGenreId;
                settings.storage.put(genreId, "lastGenre");
            }

            List<ChannelDataModel> channels =
                    CoreApplication.getChannelsInGroup(selectedGenreId, dayFilter);

            // A genre with no channels leaves no channel to select, so the events of the previous
            // channel are cleared here directly.
            if (channels.isEmpty())
                eventAdapter.submitList(null);

            channelAdapter.submitList(channels, onChannelsLoaded);
        }
    };

    /**
     * Keeps exactly one channel holder focused; a null child (empty list) clears the events,
     * otherwise the events are reloaded with a fresh adapter.
     */
    public final OnChildViewHolderSelectedListener channelSelectionListener = new OnChildViewHolderSelectedListener()
    {
        @Override
        public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition)
        {
            if (selectedChannelHolder != null)
            {
                selectedChannelHolder.unfocus();
                selectedChannelHolder = null;
            }

            if (child == null)
            {
                eventAdapter.submitList(null);
                return;
            }

            selectedChannelHolder = (ChannelListAdapter.ChannelViewHolder) child;
            selectedChannelHolder.focus();

            loadChannelEvents(true);
        }
    };

    /**
     * Updates the details panel for the new event, then moves the date grid so that it matches the
     * event's day.
     */
    public final OnChildViewHolderSelectedListener eventSelectionListener = new OnChildViewHolderSelectedListener()
    {
        @Override
        public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition)
        {
            if (selectedEventHolder != null)
                selectedEventHolder.setSelectedState(false);

            selectedEventHolder = (EventListAdapter.EventViewHolder) child;

            if (selectedEventHolder != null)
                selectedEventHolder.setSelectedState(true);

            updateDetails();

            if (datesGrid == null)
                return;

            EpgCacDataModel eventModel = eventAdapter.getModelAt(position);
            if (eventModel == null)
                return;

            // Example: with date tabs whose delta values are 0, 1, 2 and an event whose daysUntil
            // is 1, the loop skips index 0 and selects index 1; when no tab has a delta that is
            // large enough, the date selection stays as it is.
            int deltaDays = EpgUtils.daysUntil(eventModel);

            // select the first date that is not before the event's day
            DateDataModel dateModel;
            for (int i = 0; i < dateAdapter.getItemCount(); i++)
            {
                dateModel = dateAdapter.getDateItem(i);
                if ((dateModel == null) || (dateModel.delta < deltaDays))
                    continue;

                // Setting the position only when it differs avoids firing the date selection
                // listener again for a tab that is already selected.
                if (((BaseGridView)datesGrid).getSelectedPosition() != i)
                    ((BaseGridView)datesGrid).setSelectedPosition(i);

                break;
            }
        }
    };

    /**
     * Moves the selected state and the optional side line from the previous date holder to the new
     * one; a null child just clears the old holder.
     */
    public final OnChildViewHolderSelectedListener dateSelectionListener = new OnChildViewHolderSelectedListener()
    {
        @Override
        public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition)
        {
            if (selectedDateHolder != null)
            {
                selectedDateHolder.itemView.setSelected(false);
                if (selectedDateHolder.sideLine != null)
                    selectedDateHolder.sideLine.setVisibility(View.GONE);
            }

            selectedDateHolder = (DateListAdapter.DateViewHolder)child;

            if (selectedDateHolder != null)
            {
                selectedDateHolder.itemView.setSelected(true);
                if (selectedDateHolder.sideLine != null)
                    selectedDateHolder.sideLine.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Installed as key intercept listeners on the grids in onResume and removed in onPause.
     */
    public final EpgKeyHandler genreKeyInterceptor = new EpgKeyHandler(this, 4);
    public final EpgKeyHandler channelKeyInterceptor = new EpgKeyHandler(this, 5);

    public final EpgKeyHandler eventKeyInterceptor = new EpgKeyHandler(this, 1);
    public final EpgKeyHandler dateKeyInterceptor = new EpgKeyHandler(this, 2);
    public final EpgKeyHandler actionKeyInterceptor = new EpgKeyHandler(this, 3);

    /**
     * Builds a new event adapter with no stable ids and state restoration turned off; it is called
     * from onCreate and again each time loadChannelEvents runs as a first load, where the caller
     * has to attach the result to eventsGrid itself.
     */
    public void initEventAdapter()
    {
        eventAdapter = new EventListAdapter();
        eventAdapter.setHasStableIds(false);
        RecyclerView.Adapter adapter = eventAdapter;
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);
        eventAdapter.fragment = this;
    }

    /**
     * Returns -1 when there is no events grid or it is not a leanback BaseGridView; otherwise
     * returns the grid's own selected position, which may itself be -1.
     */
    public int getSelectedEventPosition()
    {
        int resId = -1;
        if (eventsGrid == null || !(eventsGrid instanceof BaseGridView))
            return resId;
        return ((BaseGridView)eventsGrid).getSelectedPosition();
    }

    /**
     * Resolves the selected channel through the channel adapter; gives null when the grid is
     * missing, is not a BaseGridView or has no selection.
     */
    public ChannelDataModel getSelectedChannel()
    {
        if (channelsGrid == null || !(channelsGrid instanceof BaseGridView))
            return null;

        BaseGridView grid = (BaseGridView)channelsGrid;
        int position = grid.getSelectedPosition();
        if (position < 0)
            return null;

        return channelAdapter.getChannel(position);
    }

    /**
     * Same lookup as getSelectedChannel but for events; eventAdapter.getModelAt decides what an
     * out-of-range position yields.
     */
    public EpgCacDataModel getSelectedEvent()
    {
        if (eventsGrid == null || !(eventsGrid instanceof BaseGridView))
            return null;

        BaseGridView grid = (BaseGridView)eventsGrid;
        int position = grid.getSelectedPosition();
        if (position == -1)
            return null;

        return eventAdapter.getModelAt(position);
    }

    /**
     * Only at the first action does the back key leave the menu for the events grid; every other
     * key returns false so the grid handles it normally.
     */
    public boolean onActionsKey(@NonNull KeyEvent event)
    {
        // left and right are swapped in right-to-left layouts
        int direction = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        if (actionsGrid.getSelectedPosition() == 0)
        {
            if (event.getKeyCode() == direction)
            {
                eventsGrid.requestFocus();
                return true;
            }
        }

        return false;
    }

    /**
     * The forward key moves focus from the genres to the channels when the channel grid exists;
     * all other keys fall through.
     */
    public boolean onGenresKey(@NonNull KeyEvent event)
    {
        // forward goes to the channels
        int direction = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        if ((event.getKeyCode() == direction) && (channelsGrid != null))
        {
            channelsGrid.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * The back key (right in RTL) moves focus from the channels back to the genres.
     */
    public boolean onChannelsKey(@NonNull KeyEvent event)
    {
        int direction = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        if (event.getKeyCode() == direction)
        {
            if (genresGrid != null)
            {
                genresGrid.requestFocus();
                return true;
            }
        }

        return false;
    }

    /**
     * The events grid sits between dates and actions: the back key goes to the dates, the forward
     * key to the actions, each only if that grid exists.
     */
    public boolean onEventsKey(@NonNull KeyEvent event)
    {
        int direction = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        if (event.getKeyCode() == direction)
        {
            if (datesGrid != null)
            {
                datesGrid.requestFocus();
                return true;
            }
        }

        direction = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        if (event.getKeyCode() == direction)
        {
            if (actionsGrid != null)
            {
                actionsGrid.requestFocus();
                return true;
            }
        }

        return false;
    }

    /**
     * Re-runs the channel query for the current genre and day filter; unlike the genre listener,
     * it passes no callback to submitList.
     */
    public void reloadChannels()
    {
        List<ChannelDataModel> allChannels = new ArrayList<>();

        allChannels = CoreApplication.getChannelsInGroup(selectedGenreId, dayFilter);
        channelAdapter.submitList(allChannels);
    }

    /**
     * The clicked genre is already the selected one, so a click only hands focus to the channel
     * grid.
     */
    @Override
    public void onGenreClick(GenreDataModel genre)
    {
        if (channelsGrid != null)
        {
            channelsGrid.requestFocus();
        }
    }

    /**
     * Works on copies of the genres so that prepending an entry does not change the caller's list.
     */
    public void onGenresLoaded(List<GenreDataModel> genres)
    {
        List<GenreDataModel> sorted = new ArrayList<>();

        for (GenreDataModel item : genres)
            sorted.add(new GenreDataModel(item));

        Optional<GenreDataModel> optGenre = sorted.stream().filter(new ModelTrackPredicate(1)).findFirst();
        GenreDataModel genreFav = optGenre.orElse(null);
        // When no genre matches the predicate, a synthetic all-genres entry with id 65535 is put
        // first; when one matches, the list is submitted without it.
        if (genreFav == null)
        {
            String title = getString(R.string.epg_genres_all);
            genreFav = new GenreDataModel(R.drawable.ic_genres_all,
                    65535, title, Color.parseColor("#F2B702"));

            sorted.add(0, genreFav);
        }

        lastGenreId = 65535;

        genreAdapter.submitList(sorted, new EpgGenreSelector(this, 0));
    }

    /**
     * Moves the event selection with EpgUtils.findNextEpgPosition, starting from the current event
     * and position, and returns the new position.
     */
    public final int selectEventByDate(DateDataModel to, DateDataModel from)
    {
        int selected = -1;
        if (eventAdapter == null || eventsGrid == null)
            return selected;

        int position = getSelectedEventPosition();
        if (position == -1)
            return selected;

        EpgCacDataModel model = getSelectedEvent();
        if (model == null)
            return selected;

        // The arguments reach findNextEpgPosition in from, to order, the reverse of this method's
        // own parameters.
        selected = EpgUtils.findNextEpgPosition((List) eventAdapter.getCurrentList(),
                model, position, from, to);
        // Integer.MIN_VALUE from findNextEpgPosition means no match. Every failure path returns -1
        // and leaves the selection unchanged.
        if (selected == Integer.MIN_VALUE)
            return (selected = -1);

        if (eventsGrid instanceof BaseGridView)
            ((BaseGridView)eventsGrid).setSelectedPosition(selected);

        return selected;
    }

    /**
     * Chooses between playing the channel live and playing a stored event, then opens the player
     * only if CoreApplication now has a current item; a null channel does nothing and a demo user
     * gets the login prompt instead.
     */
    public final void playChannelOrEvent(ChannelDataModel channel, EpgDataModel event, boolean live, boolean proposeResume)
    {
        if (channel == null)
            return;

        CoreApplication app = CoreApplication.instance;
        if (app.isDemoUser())
        {
            showLoginRequired();
            return;
        }

        if (event != null)
        {
            long now = System.currentTimeMillis();
            // The channel plays live when the event is in the future, is not flagged live, started
            // before now minus channel.index, or is running now while live is requested. Example:
            // with now 1,000,000, channel.index 600,000 and an event that started at 500,000 and
            // is still running, live true plays the channel, while live false plays the event.
            if ((event.startTime >= now) || !event.live || (event.startTime < now - channel.index) ||
                    (DateUtils.isInRange(now, event.startTime, event.endTime) && live))
            {
                app.resumeFromBookmark(new PlayableItemDataModel(channel), false);
            }
            else
            {
                app.resumeFromBookmark(new PlayableItemDataModel(event), proposeResume);
            }
        }
        else
            app.resumeFromBookmark(new PlayableItemDataModel(channel), false);

        if (app.hasCurrentItem())
            openPlayer();
    }

    /**
     * Plays the channel selected in the grid, live, without offering to resume.
     */
    @Override
    public void onChannelClick(ChannelDataModel channel)
    {
        playChannelOrEvent(getSelectedChannel(), null, true, false);
    }

    /**
     * The resume prompt is offered only when the click action is CONTINUE_BOOKMARK.
     */
    @Override
    public final void onItemClick(EpgCacDataModel event, EpgCacDataModel.ClickAction clickAction)
    {
        ChannelDataModel channel = getSelectedChannel();
        playChannelOrEvent(channel, event, true, clickAction == EpgCacDataModel.ClickAction.CONTINUE_BOOKMARK);
    }

    @Override
    public void onActionClick(EpgCacDataModel event)
    {
    }

    @Override
    public final void onStatusClick(EpgCacDataModel event, EpgCacDataModel.ClickAction clickAction) {
    
    }

    /**
     * Dispatches on the menu item's title resource: both watch actions play live with a resume
     * prompt, watch-from-start passes live false, and the reminder and similar actions need a
     * selected event.
     */
    @Override
    public void onMenuClick(MenuItemDataModel menuItem)
    {
        ChannelDataModel channel = getSelectedChannel();
        EpgDataModel event = getSelectedEvent();

        CoreApplication app = CoreApplication.instance;

        ReminderDataModel reminder;
        int actionId = menuItem.titleRes;

        if ((actionId == R.string.action_watch) ||
                (actionId == R.string.action_continue_watching))
        {
            playChannelOrEvent(channel, event, true, true);
        }
        else if (actionId == R.string.action_watch_from_start) {
            playChannelOrEvent(channel, event, false, false);
        }
        else if ((actionId == R.string.action_add_reminder) && (event != null))
        {
            app.addReminder(event.channelId, event.id);
        }
        else if ((actionId == R.string.action_rm_reminder) && (event != null))
        {
            // Removal looks up the reminder by channel and event id and deletes it by its name;
            // when nothing is found, nothing happens.
            reminder = app.findReminder(event.channelId, event.id);
            if (reminder != null)
                app.deleteReminder(reminder.name);
        }
        else if (actionId == R.string.action_show_similar)
        {
            if (event == null)
                return;

            onShowSimilar(event.metadata.getTitle());
        }
    }

    /**
     * Does nothing here; onMenuClick calls it with the selected event's title.
     */
    public void onShowSimilar(String title) {
    
    }

    /**
     * Empties the details panel and the menu, and cancels a pending delayed menu rebuild so that
     * an old event's menu cannot show up afterwards.
     */
    public void clearDetails()
    {
        if (selectedActionView != null)
            selectedActionView.setText(null);

        if (screenshotView != null)
            screenshotView.setImageDrawable(null);

        if (infoController != null)
            infoController.clear();

        menuAdapter.submitList(null);
        uiHandler.removeCallbacks(detailsUpdateTask);
    }

    public abstract void openPlayer();

    public abstract void showLoginRequired();

    public abstract List<MenuItemDataModel> buildEventMenu(EpgDataModel event);

    /**
     * Asks the subclass for the menu of the selected event; with no event, the current menu stays
     * as it is.
     */
    public void updateMenu()
    {
        EpgCacDataModel model = getSelectedEvent();
        if (model == null)
            return;

        List<MenuItemDataModel> menu = buildEventMenu(model);
        if (menuAdapter != null)
            menuAdapter.submitList(menu);
    }

    /**
     * Shows the selected event in the info controller and the screenshot, then clears the menu and
     * schedules its rebuild. With no event, it falls back to clearDetails.
     */
    public void updateDetails()
    {
        ShapeableImageView thumbnailView = screenshotView;

        EpgDataModel event = getSelectedEvent();
        if (event == null)
        {
            clearDetails();
            return;
        }

        PlayableItemDataModel item = new PlayableItemDataModel(event);
        TileData td = new TileData(item, true, getContext());

        if (infoController != null)
            infoController.updateInfo(item,
                    PlayableItemInfoController.UiStatus.FULL, -2147483648L);

        if (thumbnailView != null)
        {
            // Cancelling the earlier Picasso request stops an image for the previous event from
            // landing in the view after this one.
            Picasso.get().cancelRequest(thumbnailView);

            String thumbnailUrl = td.imageUrl;
            // INVISIBLE rather than GONE keeps the screenshot's space in the layout when there is
            // no image.
            thumbnailView.setVisibility(
                    TextUtils.isEmpty(thumbnailUrl) ?
                            View.INVISIBLE : View.VISIBLE);

            if (!TextUtils.isEmpty(thumbnailUrl))
                UiUtils.loadImage(thumbnailUrl, thumbnailView);
        }

        if (actionsGrid != null)
        {
            // The actions grid cannot take focus while its menu is empty, until the menu is
            // rebuilt.
            actionsGrid.setFocusable(false);
            menuAdapter.submitList(null);
        }

        if (selectedActionView != null)
            selectedActionView.setText(null);

        // the menu is rebuilt with a delay when another event got selected
        uiHandler.removeCallbacks(detailsUpdateTask);
        // Moving quickly through events keeps removing and re-posting the task, so the menu is
        // built once selection has stayed on one event for 500 ms; reselecting the same event
        // rebuilds it at once.
        if (lastShownEventId != event.id)
            uiHandler.postDelayed(detailsUpdateTask, 500);
        else
            updateMenu();

        lastShownEventId = event.id;
    }

    /**
     * Fits the actions grid width to its item count, capped at the screenshot width.
     */
    public final void resizeActionsGrid(int totalActions)
    {
        if (actionsGrid == null)
            return;

        Resources res = getResources();
        int topPanelMaxWidth = res.getDimensionPixelOffset(R.dimen.epg_content_details_screenshot_width);
        int actionMarginWidth = res.getDimensionPixelOffset(R.dimen.epg_content_details_action_long_horizontal_margin);
        int actionWidth = res.getDimensionPixelOffset(R.dimen.epg_content_action_size);

        // Example: 3 actions of 60 px with 10 px margins give 3*60 + 2*10 = 200 px; if the
        // screenshot width is 180, 180 is used. With 0 actions the formula would give minus one
        // margin, so the width is set to 0 below.
        int topPanelWidth = (totalActions * actionWidth) + ((totalActions - 1) * actionMarginWidth);
        if (topPanelWidth >= topPanelMaxWidth)
            topPanelWidth = topPanelMaxWidth;

        ViewGroup.LayoutParams lp = actionsGrid.getLayoutParams();
        lp.width = (totalActions > 0
                ? topPanelWidth
                : 0
        );

        actionsGrid.setLayoutParams(lp);
    }

    /**
     * Converts the raw events with the access filter and submits the first part of the pair
     * returned by EpgUtils.toEpgCacList.
     */
    public void updateEvents(List<EpgDataModel> events, boolean firstLoad)
    {
        eventAdapter.submitList((List) EpgUtils.toEpgCacList(events, getContext(), filterEnabled, -1, -1).first);
    }

    /**
     * Date tabs are rebuilt from the same event list, but only when a date grid exists.
     */
    public void updateDates(List<EpgDataModel> events)
    {
        if (datesGrid == null)
            return;

        List dates = (List) CoreUtils.buildDateTabs(Integer.MIN_VALUE, events).first;
        dateAdapter.submitList(dates);
    }

    /**
     * An empty event list is treated as a first load, so the adapter is rebuilt and the event for
     * the current time gets selected.
     */
    public final void refreshEventsForChannel()
    {
        if (eventAdapter.getItemCount() > 0)
            loadChannelEvents(false);
        else
            loadChannelEvents(true);
    }

    /**
     * Loads the selected channel's events through CoreApplication.getBookmarkList. A first load
     * attaches a new adapter and then picks the event for the current time, while a refresh only
     * resubmits the list and keeps the user's selection.
     */
    public final void loadChannelEvents(boolean firstLoad)
    {
        ChannelDataModel channel = getSelectedChannel();
        if (channel == null)
            return;

        CoreApplication app = CoreApplication.instance;
        List<EpgDataModel> events = app.getBookmarkList(channel.id);
        if (eventsGrid != null)
        {
            // With no events, the list is emptied and updateDetails finds no selection, so it
            // clears the details panel.
            if (events == null)
            {
                eventAdapter.submitList(null);
                updateDetails();
            }
            else if (firstLoad)
            {
                // The new adapter has to be attached to the grid before the list is submitted to
                // it.
                initEventAdapter();
                eventsGrid.setAdapter(eventAdapter);

                updateEvents(events, true);
            }
            else
                updateEvents(events, false);
        }

        updateDates(events);
        if (firstLoad)
            selectEventAtTime(channel.id);
    }

    /**
     * Selects the first event whose time range contains the reference time; a negative id or
     * Long.MAX_VALUE, which onResume also treats as having no channel, is ignored, and nothing
     * changes if no event matches.
     */
    public void selectEventAtTime(long channelId)
    {
        if (eventsGrid == null || eventAdapter.getCurrentList().isEmpty()
                || channelId < 0 || channelId == Long.MAX_VALUE)
            return;

        // the watched channel uses the playback position, any other the current time
        long time;
        if (channelId != CoreApplication.instance.getCurrentItemId())
            time = System.currentTimeMillis();
        else
            time = CoreApplication.instance.getPlaybackPosition();

        // select it
        for (int i = 0; i < eventAdapter.getItemCount(); i++)
        {
            EpgDataModel event = eventAdapter.getModelAt(i);
            if (event == null)
                continue;

            if (DateUtils.isInRange(time, event.startTime, event.endTime))
            {
                if (eventsGrid instanceof BaseGridView)
                    ((BaseGridView)eventsGrid).setSelectedPosition(i);
                break;
            }
        }
    }

    /**
     * Creates every adapter once per fragment instance; all except the event adapter use stable
     * ids, and none restores its own state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        CoreApplication app = CoreApplication.instance;
        filterEnabled = app.isAccessRestricted();

        genreAdapter = new GenreListAdapter();
        genreAdapter.setHasStableIds(true);
        // PREVENT keeps RecyclerView from restoring scroll state on its own. Selection is set by
        // code, as when onResume selects the current or last channel.
        genreAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

        channelAdapter = new ChannelListAdapter();
        channelAdapter.setHasStableIds(true);
        channelAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

        initEventAdapter();

        dateAdapter = new DateListAdapter();
        dateAdapter.setHasStableIds(true);
        dateAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

        menuAdapter = new MenuItemAdapter(CoreUtils.isTvDevice());
        menuAdapter.setHasStableIds(true);
        menuAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View sub;

        // The stub is inflated before the lookups below, so that grids inside the guide content
        // can be found; any grid missing from the layout stays null and is skipped from here on.
        View layout = inflater.inflate(layoutRes, container, false);
        contentStub = layout.findViewById(R.id.epgContentStub);
        if (contentStub != null)
        {
            contentStub.setLayoutResource(R.layout.ref_layout_tv_epg_content);
            contentStub.inflate();
        }

        genresGrid = layout.findViewById(R.id.epgGenresGrid);
        channelsGrid = layout.findViewById(R.id.epgChannelsGrid);
        eventsGrid = layout.findViewById(R.id.epgEventsGrid);
        datesGrid = layout.findViewById(R.id.epgDatesGrid);

        sub = layout.findViewById(R.id.epgContentDetailsActions);
        actionsGrid = (BaseGridView)sub;

        selectedActionView = layout.findViewById(R.id.epgContentDetailsSelectedAction);

        sub = layout.findViewById(R.id.epgContentDetailsScreenshot);
        screenshotView = (ShapeableImageView)sub;

        // The info controller is bound to this layout and is released in onDestroyView.
        infoController = new PlayableItemInfoController(layout, false);
        infoController.setExpanded(true);
        infoController.keepOpen = true;
        infoController.shownInType = PlayableItemInfoController.ShownIn.TV_EPG;

        CoreApplication app = CoreApplication.instance;
        if (genresGrid != null)
        {
            genresGrid.setAdapter(genreAdapter);
            // observeForever is not tied to a lifecycle, which is why onDestroyView has to remove
            // each of these observers.
            app.filteredGenres.observeForever(genreChangeListener);
        }

        if (channelsGrid != null)
        {
            channelsGrid.setAdapter(channelAdapter);
            app.filteredChannels.observeForever(channelChangeListener);
        }

        if (eventsGrid != null)
        {
            eventsGrid.setAdapter(eventAdapter);
            app.epgLoaded.observeForever(eventChangeListener);
        }

        if (datesGrid != null)
            datesGrid.setAdapter(dateAdapter);

        if (actionsGrid != null)
            actionsGrid.setAdapter(menuAdapter);

        app.reminders.observeForever(menuChangeListener);
        app.npvrs.observeForever(menuChangeListener);
        return layout;
    }

    /**
     * Runs after onDestroyView and drops the adapters, selected holders and handler created in
     * onCreate.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        genreAdapter = null;
        selectedGenreHolder = null;

        channelAdapter = null;
        selectedChannelHolder = null;

        eventAdapter = null;
        selectedEventHolder = null;

        dateAdapter = null;
        selectedDateHolder = null;

        menuAdapter = null;
        uiHandler = null;
    }

    /**
     * Undoes onCreateView: releases the info controller, detaches the adapters and removes every
     * observer that was added there.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (infoController != null)
        {
            infoController.release();
            infoController = null;
        }

        CoreApplication app = CoreApplication.instance;
        if (genresGrid != null)
        {
            genresGrid.setAdapter(null);
            app.filteredGenres.removeObserver(genreChangeListener);
        }

        if (channelsGrid != null)
        {
            channelsGrid.setAdapter(null);
            app.filteredChannels.removeObserver(channelChangeListener);
        }

        if (eventsGrid != null)
        {
            eventsGrid.setAdapter(null);
            app.epgLoaded.removeObserver(eventChangeListener);
        }

        if (datesGrid != null)
        {
            datesGrid.setAdapter(null);
        }

        if (actionsGrid != null)
            actionsGrid.setAdapter(null);

        app.reminders.removeObserver(menuChangeListener);
        app.npvrs.removeObserver(menuChangeListener);
    }

    /**
     * Detaches every listener and fragment back-reference set in onResume, so that paused grids
     * and adapters no longer call into this fragment.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        CoreApplication app = CoreApplication.instance;
        if (genresGrid != null)
        {
            if (genresGrid instanceof BaseGridView) {
                ((BaseGridView)genresGrid).setOnChildViewHolderSelectedListener(null);
                ((BaseGridView)genresGrid).setOnKeyInterceptListener(null);
            }

            genreAdapter.clickTargetFragment = null;
        }

        if (channelsGrid != null)
        {
            if (channelsGrid instanceof BaseGridView) {
                ((BaseGridView)channelsGrid).setOnChildViewHolderSelectedListener(null);
                ((BaseGridView)channelsGrid).setOnKeyInterceptListener(null);
            }

            channelAdapter.fragment = null;
        }

        if (eventsGrid != null)
        {
            if (eventsGrid instanceof BaseGridView) {
                ((BaseGridView)eventsGrid).setOnChildViewHolderSelectedListener(null);
                ((BaseGridView)eventsGrid).setOnKeyInterceptListener(null);
            }
            if (eventAdapter != null)
                eventAdapter.fragment = null;

            // The events grid also loses its adapter and EPG observer here; the adapter is
            // attached again when loadChannelEvents runs as a first load.
            eventsGrid.setAdapter(null);
            app.epgLoaded.removeObserver(eventChangeListener);
        }

        if (datesGrid != null)
        {
            if (datesGrid instanceof BaseGridView)
            {
                ((BaseGridView) datesGrid).setOnKeyInterceptListener(null);
                ((BaseGridView) datesGrid).setOnChildViewHolderSelectedListener(null);
            }
            dateAdapter.clickFragment = null;
            dateAdapter.epgFragment = null;
        }

        if (actionsGrid != null) {
            actionsGrid.setOnKeyInterceptListener(null);
            menuAdapter.menuClickListener = null;
            menuAdapter.epgFragment = null;
        }

        if (screenshotView != null)
            Picasso.get().cancelRequest(screenshotView);

        // The field is cleared after disposal, so a second call skips it and onResume can store a fresh
        // subscription.
        if (dataSubscription != null) {
            DisposableHelper.dispose(dataSubscription);
            dataSubscription = null;
        }

        // A menu rebuild still pending from updateDetails must not run while the fragment is
        // paused.
        uiHandler.removeCallbacks(detailsUpdateTask);
    }

    /**
     * Attaches the listeners and subscriptions, then selects the channel that is playing, or the
     * profile's last viewed channel.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        CoreApplication app = CoreApplication.instance;
        if (genresGrid != null) {
            // Item animators are turned off on each grid.
            genresGrid.setItemAnimator(null);
            if (genresGrid instanceof BaseGridView) {
                ((BaseGridView)genresGrid).setOnKeyInterceptListener(genreKeyInterceptor);
                ((BaseGridView)genresGrid).setOnChildViewHolderSelectedListener(genreSelectionListener);
            }
            genreAdapter.clickTargetFragment = this;
        }

        if (channelsGrid != null) {
            channelsGrid.setItemAnimator(null);
            if (channelsGrid instanceof BaseGridView) {
                ((BaseGridView)channelsGrid).setOnKeyInterceptListener(channelKeyInterceptor);
                ((BaseGridView)channelsGrid).setOnChildViewHolderSelectedListener(channelSelectionListener);
            }
            channelAdapter.fragment = this;
        }

        if (eventsGrid != null) {
            eventsGrid.setItemAnimator(null);
            if (eventsGrid instanceof BaseGridView) {
                ((BaseGridView)eventsGrid).setOnKeyInterceptListener(eventKeyInterceptor);
                ((BaseGridView)eventsGrid).setOnChildViewHolderSelectedListener(eventSelectionListener);
            }
            eventAdapter.fragment = this;
            // Registering the same observer again with observeForever while it is still registered
            // is ignored by LiveData, so this pairs with the removal in onPause.
            app.epgLoaded.observeForever(eventChangeListener);
        }

        if (datesGrid != null) {
            datesGrid.setItemAnimator(null);
            if (datesGrid instanceof BaseGridView) {
                ((BaseGridView)datesGrid).setOnKeyInterceptListener(dateKeyInterceptor);
                ((BaseGridView)datesGrid).setOnChildViewHolderSelectedListener(dateSelectionListener);
            }
            dateAdapter.clickFragment = this;
            dateAdapter.epgFragment = this;
        }

        if (actionsGrid != null) {
            actionsGrid.setOnKeyInterceptListener(actionKeyInterceptor);
            menuAdapter.menuClickListener = this;
            menuAdapter.epgFragment = this;
        }

        // The subscription delivers on the Android main thread and is kept so onPause can dispose it.
        dataSubscription = (LambdaObserver) app.epgSelectSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EpgKeyHandler(this, 0));

        if (channelAdapter != null)
        {
            app = CoreApplication.instance;

            // fall back to the profile's last channel when nothing is playing
            long channelId = app.getCurrentItemId();
            // Long.MAX_VALUE means nothing is playing; the active profile is read under the
            // profile manager's lock, and the lock is released right after the read.
            if (channelId == Long.MAX_VALUE)
            {
                ProfileManager pm = app.profileManager;
                pm.lock.lock();

                ProfileDataModel profile = pm.activeProfile;
                pm.lock.unlock();

                if (profile != null)
                    channelId = app.settings.getLastViewedChannel(profile.profileId);
            }

            // The selection listener was attached above, so selecting the matching channel also
            // loads its events; if the channel is not in the current list, nothing is selected.
            if (channelId != Long.MAX_VALUE)
            {
                ChannelDataModel channel;
                for (int i = 0; i < channelAdapter.getItemCount(); i++)
                {
                    channel = channelAdapter.getChannel(i);
                    if ((channel == null) || (channel.id != channelId))
                        continue;

                    if (channelsGrid instanceof BaseGridView)
                        ((BaseGridView)channelsGrid).setSelectedPosition(i);

                    break;
                }
            }
        }
    }
}
