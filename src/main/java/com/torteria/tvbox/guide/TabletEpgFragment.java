/*
 * Runs the tablet program guide screen with four linked lists: genres, channels, date tabs and
 * events. Picking a genre reloads its channels, picking a channel loads that channel's events, and
 * the events decide which date tab is selected. The selection lives in shared fields:
 * selectedGenreId, dayFilter (the selected channel id), selectedEventId/selectedEventPosition and
 * selectedDateKey. Changing a level resets the levels under it. While the date tabs are
 * resubmitted from code, suppressScrollSync keeps the events scroll listener from changing the
 * date. onResume attaches the listeners and decorations, and onPause detaches them.
 */
package com.torteria.tvbox.guide;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.guide.DateListAdapter;
import com.torteria.tvbox.core.guide.EpgUtils;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.widgets.CenteredSmoothScroll;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GenreDataModel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

/**
 * Gets the date arrow clicks through View.OnClickListener and date tab clicks through
 * DateListAdapter.OnDateClickListener; both are wired only between onResume and onPause.
 */
public class TabletEpgFragment extends CoreEpgFragment implements View.OnClickListener, DateListAdapter.OnDateClickListener {

    /**
     * Built once in onCreate and reused on each resume; genresDivider is added to both the genres
     * grid and the dates grid.
     */
    public RecyclerItemDivider genresDivider = null;
    public RecyclerItemDivider channelsDivider = null;
    public RecyclerItemDivider eventsDivider = null;

    /**
     * Looked up in onCreateView; every use checks for null.
     */
    public ImageView nextDateButton = null;
    public ImageView previousDateButton = null;

    public CenteredSmoothScroll smoothScroller = null;

    /**
     * The chosen event's id and adapter position; -1 and RecyclerView.NO_POSITION (also -1) mean
     * none, and the code resets them together.
     */
    public long selectedEventId = -1L;
    public int selectedEventPosition = -1;

    /**
     * Day offset of the selected date tab, on the same scale as DateDataModel.delta;
     * Integer.MIN_VALUE means none, and updateDates then derives the date from an event.
     */
    public int selectedDateKey = Integer.MIN_VALUE;

    /**
     * Set while the date tabs are being resubmitted from code, so the scroll listener cannot pick
     * a date in the middle of an update. The submit callbacks clear it, and onResume clears it too.
     */
    public boolean suppressScrollSync = false;

    /**
     * This listener's purpose is to keep the day tabs in sync if the user scrolls through EPG up or down
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(!suppressScrollSync) {
                EpgCacDataModel item = getFirstVisibleEpg();
                // selectEvent returns early when the first visible event is on the day already
                // selected, so scrolling within one day does not resubmit the tabs.
                selectEvent(item, true);
            }
        }
    };

    @Override
    public final void initEventAdapter() {
        super.initEventAdapter();
        // Switches event rows to the tablet layout; set after super.initEventAdapter() so anything
        // the base call writes cannot replace them.
        eventAdapter.useCustomLayout = true;
        eventAdapter.customLayoutId = R.layout.adapter_item_epg_event_tablet_cgates;
    }

    @Override
    public final List buildEventMenu(EpgDataModel item) {
        return null;
    }

    @Override
    public final int getSelectedEventPosition() {
        // The first visible row counts as the selected event; NO_POSITION when the grid does not
        // exist or is not a LinearLayoutManager.
        if(eventsGrid == null) {
            return RecyclerView.NO_POSITION;
        }

        if(!(eventsGrid.getLayoutManager() instanceof LinearLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }

        return ((LinearLayoutManager)eventsGrid.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Override
    public final ChannelDataModel getSelectedChannel() {
        // dayFilter holds the selected channel id; -1 means no channel is chosen.
        if(channelAdapter == null || channelAdapter.getCurrentList().isEmpty() || dayFilter == -1L) {
            return null;
        }

        // Linear search by id; if ids repeat, the first match is returned.
        return channelAdapter.getCurrentList().stream().filter(item -> item.id == dayFilter).findFirst().orElse(null);
    }

    @Override
    public final EpgCacDataModel getSelectedEvent() {
        int selectedEventPosition = getSelectedEventPosition();
        // The position comes from the viewport, not from selectedEventPosition, so the result
        // follows the user's scrolling.
        if(selectedEventPosition == RecyclerView.NO_POSITION || eventAdapter.getCurrentList().isEmpty()) {
            return null;
        }

        return eventAdapter.getModelAt(selectedEventPosition);
    }

    @Override
    public final void openPlayer() {
        Navigation.findNavController(getView()).navigate(R.id.playerFragment, null, null);
    }

    @Override
    public final void reloadChannels() {
        loadChannels();
    }

    @Override
    public final void onGenresLoaded(List items) {
        updateGenres(items);
    }

    @Override
    public final void showLoginRequired() {

    }

    @Override
    public final void updateEvents(List items, boolean restartClock) {
        // No EPG data for the selected channel, nothing to do here
        if(items.isEmpty()) {
            // Clears all three selection fields and empties the adapter so rows from the previous
            // channel do not stay on screen.
            selectedEventId = -1L;
            selectedEventPosition = RecyclerView.NO_POSITION;
            selectedDateKey = Integer.MIN_VALUE;

            eventAdapter.submitList(null);

            return;
        }

        // Without restartClock, the helper gets time -1 and the current selectedEventId; its
        // returned position becomes selectedEventPosition and the grid is not scrolled.
        if(!restartClock) {
            Pair<List<EpgCacDataModel>, Integer> result = EpgUtils.toEpgCacList(
                items,
                getContext(),
                filterEnabled,
                -1L,
                selectedEventId
            );

            eventAdapter.submitList(result.first);
            selectedEventPosition = result.second;
        }
        else {
            // The playback position is used only for the channel that is currently played
            long time = System.currentTimeMillis();
            if (dayFilter == CoreApplication.instance.getCurrentItemId()) {
                time = CoreApplication.instance.getPlaybackPosition();
            }

            Pair<List<EpgCacDataModel>, Integer> eventsData = EpgUtils.toEpgCacList(
                items,
                getContext(),
                filterEnabled,
                time,
                -1L
            );

            // A found position also updates selectedEventId, so a later call without restartClock
            // passes that id to the helper.
            if(eventsData.second != RecyclerView.NO_POSITION) {
                selectedEventPosition = eventsData.second;
                selectedEventId = eventsData.first.get(selectedEventPosition).id;
            }
            // No event matches the time => select the beginning of this EPG
            else {
                selectedEventId = eventsData.first.get(0).id;
                selectedEventPosition = 0;

                eventsData.first.get(0).favorite = true;
            }

            // Copied to a final local for the lambda; the scroll runs in the submit callback,
            // after the new list is committed, so the row exists.
            int position = selectedEventPosition;
            eventAdapter.submitList(eventsData.first, () -> {
                if(eventsGrid != null) {
                    eventsGrid.scrollToPosition(position);
                }
            });
        }
    }

    @Override
    public final void selectEventAtTime(long time) {
    }

    @Override
    public final void updateDates(List epgData) {
        // Nothing to do until the dates grid exists.
        if(datesGrid == null) {
            return;
        }

        // Without a chosen date, it is taken from the selected or the first visible event
        int date;
        if(selectedDateKey == Integer.MIN_VALUE) {
            EpgCacDataModel selectedEvent;
            if(selectedEventPosition != RecyclerView.NO_POSITION) {
                selectedEvent = eventAdapter.getModelAt(selectedEventPosition);
            }
            else {
                selectedEvent = getFirstVisibleEpg();
            }

            // With no event to take a day from, the tabs are built with no selection;
            // selectedDateKey stays MIN_VALUE and suppressScrollSync is not touched on this path.
            if(selectedEvent == null) {
                Pair<List<DateDataModel>, Integer> dates = CoreUtils.buildDateTabs(Integer.MIN_VALUE, epgData);

                dateAdapter.submitList(dates.first);

                return;
            }

            date = EpgUtils.daysUntil(selectedEvent);
        }
        else {
            date = selectedDateKey;
        }

        // Raised before the submit and lowered only in the callbacks below, so scrolling the
        // events cannot pick a date while the tabs change.
        suppressScrollSync = true;

        Pair<List<DateDataModel>, Integer> dates = CoreUtils.buildDateTabs(date, epgData);
        // A MIN_VALUE or out-of-range index means the date has no tab, so the selection is dropped
        // instead of indexing past the list; with five tabs, index 5 lands here.
        if(dates.second == Integer.MIN_VALUE || dates.second >= dates.first.size()) {
            selectedDateKey = Integer.MIN_VALUE;

            dateAdapter.submitList(dates.first, () -> {
                suppressScrollSync = false;
            });
        }
        else {
            // The key is read back from the tab so that it matches the list just built.
            selectedDateKey = dates.first.get(dates.second).delta;

            int position = dates.second;
            dateAdapter.submitList(dates.first, () -> {
                if(datesGrid != null) {
                    datesGrid.scrollToPosition(position);
                }
                suppressScrollSync = false;
            });
        }
    }

    @Override
    public final void onDateClicked(DateDataModel item) {
        // Start of the tab's day in the device time zone: with delta 1 this is local midnight
        // tomorrow, in epoch milliseconds.
        long newTime = LocalDate.now().plusDays(item.delta).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        // The first row in adapter order that starts at or after that midnight is chosen; if no
        // row qualifies, nothing changes.
        for(int i=0; i<eventAdapter.getItemCount(); i++) {
            EpgCacDataModel model = eventAdapter.getModelAt(i);
            if(model == null) {
                continue;
            }

            if(model.startTime < newTime) {
                continue;
            }

            // false, so selectEvent resubmits the date tabs without scrolling the dates grid.
            selectEvent(model,false);

            if(eventsGrid != null) {
                eventsGrid.scrollToPosition(i);
            }

            break;
        }
    }

    @Override
    public final void onChannelClick(ChannelDataModel item) {
        // Clicking the channel that is already selected does nothing and starts no reload.
        if(dayFilter == item.id) {
            return;
        }

        // The event and date selection belong to the old channel, so they reset with it.
        dayFilter = item.id;

        selectedEventId = -1L;
        selectedEventPosition = RecyclerView.NO_POSITION;
        selectedDateKey = Integer.MIN_VALUE;

        List<ChannelDataModel> channels = channelAdapter.getCurrentList();
        // With no channels there is nothing to mark; every selection goes back to -1 or MIN_VALUE.
        if(channels == null || channels.isEmpty()) {
            channelAdapter.submitList(null);

            dayFilter = -1L;

            selectedEventId = -1L;
            selectedEventPosition = RecyclerView.NO_POSITION;
            selectedDateKey = Integer.MIN_VALUE;
        }
        else {
            int newScrollPosition = 0;
            boolean selectionPresent = false;

            List<ChannelDataModel> newChannels = new ArrayList<>();

            for(int i=0; i<channels.size(); i++) {
                // A new model is built for each row, so the items of the current list keep their
                // archived value and the diff can compare against them.
                ChannelDataModel model = new ChannelDataModel(channels.get(i));

                // Only the first row with the matching id is marked; later rows with the same id
                // are left unmarked.
                if(!selectionPresent && model.id == dayFilter) {
                    model.archived = true;
                    newScrollPosition = i;

                    selectionPresent = true;
                }
                else {
                    model.archived = false;
                }

                newChannels.add(model);
            }

            // If the id is not in the list, the first channel becomes selected and the scroll
            // position stays 0.
            if(!selectionPresent) {
                newChannels.get(0).archived = true;
                dayFilter = newChannels.get(0).id;
            }

            int scrollPosition = newScrollPosition;
            channelAdapter.submitList(newChannels, () -> {
                if(channelsGrid != null) {
                    channelsGrid.scrollToPosition(scrollPosition);
                }
            });
        }

        // Called right away here, unlike loadChannels, which waits for the submit callback.
        loadChannelEvents(true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here, before onCreateView runs in the fragment lifecycle.
        layoutRes = R.layout.fragment_tablet_epg;
        genreAdapter.highlightSelection = true;

        genresDivider = new RecyclerItemDivider(0, getResources().getDimensionPixelOffset(R.dimen.epg_genres_grid_decorator_spacing), null);
        channelsDivider = new RecyclerItemDivider(1, getResources().getDimensionPixelOffset(R.dimen.epg_channels_grid_decorator_spacing), null);
        eventsDivider = new RecyclerItemDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_grid_epg_event_default, null), ResourcesCompat.getDrawable(getResources(), R.drawable.divider_grid_epg_event_smart, null));

        smoothScroller = new CenteredSmoothScroll(getContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, parent, savedInstanceState);

        // Date arrow buttons; onResume sets their click listeners.
        nextDateButton = root.findViewById(R.id.epgDatesNext);
        previousDateButton = root.findViewById(R.id.epgDatesPrevious);

        return root;
    }

    public final void loadChannels() {
        // Unchecked cast of the app-wide filtered channel list; only its emptiness is checked, and
        // the rows come from getChannelsInGroup.
        List<ChannelDataModel> allChannels = (List<ChannelDataModel>) CoreApplication.instance.filteredChannels.getValue();

        if(allChannels == null || allChannels.isEmpty()) {
            channelAdapter.submitList(null);

            dayFilter = -1L;

            selectedEventId = -1L;
            selectedEventPosition = RecyclerView.NO_POSITION;
            selectedDateKey = Integer.MIN_VALUE;
        }
        else {
            List<ChannelDataModel> items = CoreApplication.getChannelsInGroup(selectedGenreId, dayFilter);
            if(items.isEmpty()) {
                dayFilter = -1L;

                selectedEventId = -1L;
                selectedEventPosition = RecyclerView.NO_POSITION;
                selectedDateKey = Integer.MIN_VALUE;

                channelAdapter.submitList(null);
            }
            else {
                // With no channel chosen, the first channel of the genre is selected and marked
                // through archived, on the returned item itself.
                if(dayFilter == -1L) {
                    dayFilter = items.get(0).id;
                    items.get(0).archived = true;
                }

                // Events load only after the channel list is committed, so the selection mark is
                // already in place.
                channelAdapter.submitList(items, () -> loadChannelEvents(true));
            }
        }
    }

    @Override
    public final void onActionClick(EpgCacDataModel item) {
        if(item == null) {
            return;
        }

        TabletEpgFragmentDirections.ActionTabletEpgFragmentToEpgEventDetails action = new TabletEpgFragmentDirections.ActionTabletEpgFragmentToEpgEventDetails(item);

        Navigation.findNavController(getView()).navigate(action);
    }

    @Override
    public final void onClick(View v) {
        List<DateDataModel> dates = dateAdapter.getCurrentList();

        // The arrows act only when there are dates, a selected date key and an events grid.
        if(!dates.isEmpty() && selectedDateKey != Integer.MIN_VALUE && eventsGrid != null) {
            // v == previousDateButton picks the direction: true for the previous date, false for
            // the next one.
            int newDatePosition = EpgUtils.findAdjacentDatePosition(dates, v == previousDateButton, selectedDateKey);
            // A MIN_VALUE result from the helper ends the click with no change.
            if(newDatePosition == Integer.MIN_VALUE) {
                return;
            }

            // The target tab and a tab built from the current key are passed in; a NO_POSITION
            // result ends the click.
            int newEventPosition = selectEventByDate(dates.get(newDatePosition), new DateDataModel(selectedDateKey, false));
            if(newEventPosition == RecyclerView.NO_POSITION) {
                return;
            }

            EpgCacDataModel item = eventAdapter.getModelAt(newEventPosition);
            if(item == null) {
                return;
            }

            // selectEvent moves the date tab and scrolls the dates grid; after that the events
            // grid is scrolled to the event.
            selectEvent(item, true);

            eventsGrid.scrollToPosition(newEventPosition);
        }
    }

    public final EpgCacDataModel getFirstVisibleEpg() {
        if(eventsGrid == null) {
            return null;
        }

        if(!(eventsGrid.getLayoutManager() instanceof LinearLayoutManager)) {
            return null;
        }

        int newScrollPosition = ((LinearLayoutManager)eventsGrid.getLayoutManager()).findFirstVisibleItemPosition();

        if (newScrollPosition == RecyclerView.NO_POSITION) {
            return null;
        }

        // Returns the model at the top visible row, the same row that getSelectedEventPosition
        // reports.
        return eventAdapter.getModelAt(newScrollPosition);
    }

    /**
     * Moves the date tab selection to the event's day and returns early when that day is already
     * selected; needsScrollUpdate decides whether the dates grid scrolls to the new tab.
     */
    public final void selectEvent(EpgCacDataModel item, boolean needsScrollUpdate) {
        if(item == null) {
            return;
        }

        int newDate = EpgUtils.daysUntil(item);
        if(newDate == selectedDateKey) {
            return;
        }

        // Rebuilt from the tabs currently shown; second is the new tab's index, or MIN_VALUE when
        // the day has no tab.
        Pair<ArrayList<DateDataModel>, Integer> dates = EpgUtils.buildDateList(newDate, dateAdapter.getCurrentList());

        if(dates.second != Integer.MIN_VALUE) {
            selectedDateKey = newDate;
        }
        else {
            // For a day without a tab, the selection is cleared and there is no scroll, because
            // there is no index to scroll to.
            selectedDateKey = Integer.MIN_VALUE;
            needsScrollUpdate = false;
        }

        int position = dates.second;
        // Raised before the submit and cleared in both callbacks, so the events scroll listener
        // cannot start another date change during the update.
        suppressScrollSync = true;

        if(needsScrollUpdate) {
            dateAdapter.submitList(dates.first, () -> {
                if(datesGrid != null) {
                    datesGrid.scrollToPosition(position);
                }
                suppressScrollSync = false;
            });
        }
        else {
            dateAdapter.submitList(dates.first, () -> {
                suppressScrollSync = false;
            });
        }
    }

    /**
     * Rebuilds the genre list with one row marked through visible and an 'all genres' entry at the
     * front if missing; empty input clears the genre, channel, event and date selection.
     */
    public final void updateGenres(List<GenreDataModel> genres) {
        if(genres == null || genres.isEmpty()) {
            genreAdapter.submitList(null);

            selectedGenreId = -1L;

            dayFilter = -1L;

            selectedEventId = -1L;
            selectedEventPosition = RecyclerView.NO_POSITION;
            selectedDateKey = Integer.MIN_VALUE;

            return;
        }

        int newScrollPosition = 0;
        boolean selectionPresent = false;
        boolean allGenresPresent = false;

        List<GenreDataModel> newGenres = new ArrayList<>();

        for(int i=0; i<genres.size(); i++) {
            GenreDataModel model = new GenreDataModel(genres.get(i));

            if(!selectionPresent && model.id == selectedGenreId) {
                model.visible = true;
                newScrollPosition = i;

                selectionPresent = true;
            }
            else {
                model.visible = false;
            }

            // 65535 is the id the code gives the 'all genres' entry below; it is used here to
            // detect that entry in the incoming list.
            if(model.id == 65535L) {
                allGenresPresent = true;
            }

            newGenres.add(model);
        }

        // Add the "all genres" entry if it is not already in the list
        if(!allGenresPresent) {
            newGenres.add(0, new GenreDataModel(
                R.drawable.ic_genres_all,
                65535L,
                getString(R.string.epg_genres_all),
                Color.parseColor("#F2B702")
            ));

            // Inserting at index 0 moves the selected row down by one: a selection found at 2
            // scrolls to 3.
            if(selectionPresent) {
                newScrollPosition++;
            }
        }

        // With no match, the first row is selected; this is 'all genres' when it was just
        // inserted.
        if(!selectionPresent) {
            newGenres.get(0).visible = true;
            selectedGenreId = newGenres.get(0).id;
        }

        int scrollPosition = newScrollPosition;
        genreAdapter.submitList(newGenres, () -> {
            if(genresGrid != null) {
                genresGrid.scrollToPosition(scrollPosition);
            }
        });
    }

    @Override
    public final void onGenreClick(GenreDataModel item) {
        // Clicking the genre that is already selected does nothing.
        if(selectedGenreId == item.id) {
            return;
        }

        selectedGenreId = item.id;

        // A new genre makes the channel and everything under it invalid.
        dayFilter = -1L;

        selectedEventId = -1L;
        selectedEventPosition = RecyclerView.NO_POSITION;
        selectedDateKey = Integer.MIN_VALUE;

        // The genres are rebuilt first so the highlight moves, then the channels of the new genre
        // are loaded.
        updateGenres(genreAdapter.getCurrentList());
        loadChannels();
    }

    /**
     * Undoes everything onResume adds, so that running onResume again does not stack decorations or listeners.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if(channelsGrid != null) {
            channelsGrid.removeItemDecoration(channelsDivider);
        }

        if(genresGrid != null) {
            genresGrid.removeItemDecoration(genresDivider);
        }

        if(datesGrid != null) {
            datesGrid.removeItemDecoration(genresDivider);

            // Unregister this fragment as the click listener of the dates adapter
            dateAdapter.clickFragment = null;
        }

        if(eventsGrid != null) {
            eventsGrid.removeOnScrollListener(scrollListener);
            eventsGrid.removeItemDecoration(eventsDivider);
        }

        if(nextDateButton != null) {
            nextDateButton.setOnClickListener(null);
        }

        if(previousDateButton != null) {
            previousDateButton.setOnClickListener(null);
        }
    }

    /**
     * Attaches decorations and listeners, and onPause removes them. The dates grid shares the genres
     * divider.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if(channelsGrid != null) {
            channelsGrid.addItemDecoration(channelsDivider);
        }

        if(genresGrid != null) {
            genresGrid.addItemDecoration(genresDivider);
        }

        if(datesGrid != null) {
            datesGrid.addItemDecoration(genresDivider);

            // Register this fragment for dates adapter user input purposes
            dateAdapter.clickFragment = this;
        }

        if(eventsGrid != null) {
            eventsGrid.addOnScrollListener(scrollListener);
            eventsGrid.addItemDecoration(eventsDivider);
        }

        if(nextDateButton != null) {
            nextDateButton.setOnClickListener(this);
        }

        if(previousDateButton != null) {
            previousDateButton.setOnClickListener(this);
        }

        suppressScrollSync = false;
    }
}
