/*
 * Shows a channel's programme guide as a scrolling event list with a row of date tabs above it,
 * and keeps the highlighted tab in step with the first visible event. When events load, the tabs
 * are rebuilt with CoreUtils.buildDateTabs. Scrolling calls applyEpgPosition, which asks EpgUtils
 * for a refreshed tab list and position and then centres that tab. Tapping a tab jumps the list to
 * that day, and the next and previous buttons move to the adjacent date. The pendingScroll flag is
 * shared by applyEpgPosition, onScrolled and the submit callbacks, so a tab update already in
 * flight is not recomputed. The date adapter is attached in attachPlayer and detached in
 * subscribeData, while the divider and button listeners are added in onResume and removed in
 * onPause.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.MainNavGraphDirections.ActionGlobalToPlayerFragment;
import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.guide.CoreEventListFragment;
import com.torteria.tvbox.core.guide.DateListAdapter;
import com.torteria.tvbox.core.guide.EpgUtils;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.widgets.CenteredSmoothScroll;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

public class EventListFragment extends CoreEventListFragment implements DateListAdapter.OnDateClickListener, View.OnClickListener {

  /**
   * Created in onCreate and set to null in onDestroy, so it is usable only between those two
   * calls.
   */
  public DateListAdapter dateAdapter = null;
  public RecyclerView datesGrid = null;
  /**
   * Holds the EpgUtils.daysUntil value of the highlighted tab; Integer.MIN_VALUE means no tab is
   * selected, and the date buttons then do nothing.
   */
  public int selectedDate = Integer.MIN_VALUE;
  public ImageView nextButton = null, previousButton = null;
  public RecyclerItemDivider itemDivider = null;
  /**
   * True while a date list submitted by applyEpgPosition has not yet committed; onScrolled skips
   * work and onEventListUpdated only clears the flag.
   */
  public boolean pendingScroll = false;
  public CenteredSmoothScroll smoothScroller = null;

  @Override
  public final void subscribeData() {
    super.subscribeData();

    CoreApplication application = CoreApplication.instance;

    // Dropping the click target and the adapter means taps during resubscription never reach this
    // fragment; attachPlayer restores both.
    dateAdapter.clickFragment = null;
    dateAdapter.submitList(null);
    datesGrid.setAdapter(null);

    //Clearing EPG visibility
    ChannelDataModel channel = application.findChannel(channelId);
    // The channel lookup can fail, so visibility is reset only for a channel that was found.
    if (channel != null) application.onEpgVisibilityChanged(channel, CoreApplication.EpgVisibility.INVISIBLE);
  }

  //------------------------------------
  // DateTab
  //------------------------------------

  @Override
  public final void attachPlayer() {
    super.attachPlayer();

    dateAdapter.clickFragment = this;
    datesGrid.setItemAnimator(null);
    datesGrid.setAdapter(dateAdapter);

  }

  @Override
  public final void onDateClicked(DateDataModel dateItem) {
    // Local midnight of the tapped day in epoch milliseconds, for example delta 1 gives tomorrow
    // at 00:00 in the system zone; the loop then puts the first event in list order starting at or
    // after that instant at the top, and leaves the list where it is if none does.
    long startTime = LocalDate.now().plusDays(dateItem.delta).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    for (int i = 0; i < eventAdapter.getItemCount(); ++i) {
      EpgCacDataModel eventItem = eventAdapter.getCurrentList().get(i);
      if (eventItem.startTime >= startTime) {
        layoutManager.scrollToPositionWithOffset(i, 0);
        break;
      }
    }
  }

  //------------------------------------
  // Scrolling and focus
  //------------------------------------

  @Override
  public final void onScrolled() {
    // While a tab update is pending, scroll events are ignored; otherwise the first visible event,
    // or null when nothing is laid out, decides the tab.
    if (!pendingScroll) {
      EpgCacDataModel item = null;
      if (layoutManager != null) {
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position != RecyclerView.NO_POSITION) item = eventAdapter.getCurrentList().get(position);
      }
      applyEpgPosition(item);
    }
  }

  @Override
  public final void onEventsLoaded(List events) {
    List<DateDataModel> oldDateTabs = dateAdapter.getCurrentList();
    // Tabs are rebuilt with no preselected date and resubmitted only when they differ; clearing
    // selectedDate lets onEventListUpdated, which runs after the diff commits, derive the
    // highlight again from the first visible event.
    Pair<List<DateDataModel>, Integer> newDateTabs = CoreUtils.buildDateTabs(Integer.MIN_VALUE, (List<EpgDataModel>) events);
    if (!newDateTabs.first.equals(oldDateTabs)) {
      selectedDate = Integer.MIN_VALUE;
      dateAdapter.submitList(newDateTabs.first, this::onEventListUpdated);
    }
  }

  /**
   * Returns early for a null item or when the item's date is already selected, so repeated scrolls
   * within one day cost nothing.
   */
  public final void applyEpgPosition(EpgDataModel item) {
    if (item == null) return;

    int itemDate = EpgUtils.daysUntil(item);
    if (itemDate == selectedDate) return;

    // Returns the updated tab list and the position of the tab for itemDate, or Integer.MIN_VALUE
    // as the position when no tab matches.
    Pair<ArrayList<DateDataModel>, Integer> pair = EpgUtils.buildDateList(itemDate, dateAdapter.getCurrentList());

    int epgPosition;
    if (pair.second != Integer.MIN_VALUE) {
      epgPosition = pair.second;
      selectedDate = itemDate;
    } else {
      epgPosition = pair.second;
      selectedDate = Integer.MIN_VALUE;
    }

    // Raised before submitting so that onScrolled doesn't recompute meanwhile; the submit's
    // completion clears it.
    pendingScroll = true;
    // When a tab was found, the completion clears the flag and smoothly scrolls the tab strip to
    // it; otherwise onEventListUpdated runs, which only clears the flag because it is still set.
    if (epgPosition != Integer.MIN_VALUE) dateAdapter.submitList(pair.first, () -> {
      pendingScroll = false;
      smoothScroller.scrollToPosition(datesGrid, epgPosition);
    });
    else dateAdapter.submitList(pair.first, this::onEventListUpdated);
  }

  @Override
  public final void onPrepareResume() {
    // The id is resolved in order: the application's current item id wins unless it is
    // Long.MAX_VALUE; otherwise a non-negative channelId is kept; otherwise the "chId" argument is
    // used, or -1.
    long id = channelId;
    if (id < 0) {
      final Bundle args = getArguments();
      if (args != null) id = EventListFragmentArgs.fromBundle(args).getChannelId();
      else id = -1;
    }
    long currentId = CoreApplication.instance.getCurrentItemId();
    if (currentId != Long.MAX_VALUE) id = currentId;
    if (id != channelId) {
      channelId = id;
      // A changed channel resets the selected event, so an event from the old channel is not
      // treated as selected.
      selectedEventId = -1;
    }
  }

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);

    dateAdapter = new DateListAdapter();
    // Stable ids let the adapter match tabs across the frequent resubmits made by
    // applyEpgPosition.
    dateAdapter.setHasStableIds(true);

    // The divider is kept in a field so onPause can remove the same instance that onResume added.
    itemDivider = new RecyclerItemDivider(0, getResources().getDimensionPixelOffset(R.dimen.epg_genres_grid_decorator_spacing), null);
    smoothScroller = new CenteredSmoothScroll(getContext());
  }

  /**
   * Runs after a date list commits. If applyEpgPosition raised the flag it is only cleared;
   * otherwise the tab is recomputed from the first visible event.
   */
  private void onEventListUpdated() {
    if (pendingScroll) {
      pendingScroll = false;
    } else {
      int position = layoutManager.findFirstVisibleItemPosition();
      if (position != RecyclerView.NO_POSITION) {
        applyEpgPosition(eventAdapter.getCurrentList().get(position));
      }
    }
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    dateAdapter = null;
    // Resetting to -1 makes the next onPrepareResume take the id from the application or from the
    // arguments again.
    channelId = -1;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    View view = super.onCreateView(inflater, container, savedState);
    // These views may be absent from the layout, which is why onPause and onResume check each one
    // for null.
    datesGrid = view.findViewById(R.id.epgDatesGrid);
    nextButton = view.findViewById(R.id.epgDatesNext);
    previousButton = view.findViewById(R.id.epgDatesPrevious);
    return view;
  }

  @Override
  public void onActionClick(EpgCacDataModel item) {
    if (item == null) return;
    // Stores the event's start time as the selected event id before navigating to its details.
    selectedEventId = item.startTime;
    EventListFragmentDirections.ActionEventListFragmentToEventDetailsFragment action = new EventListFragmentDirections.ActionEventListFragmentToEventDetailsFragment(item);
    Navigation.findNavController(getView()).navigate(action);
  }

  @Override
  public final void onPlaybackBlocked() {
    Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null);
  }

  @Override
  public final void onEventsUnavailable() {
    // With no events to show, navigates to the player with argument 0 and the rotateToExit flag
    // set.
    ActionGlobalToPlayerFragment action = new ActionGlobalToPlayerFragment(0);
    action.arguments.put("rotateToExit", Boolean.TRUE);
    Navigation.findNavController(requireView()).navigate(action);
  }

  //------------------------------------
  // View.OnClickListener Implementation
  //------------------------------------

  @Override
  public void onClick(View v) {
    // Every click is passed to switchChannel first, and then the date buttons and channel buttons
    // get their own handling.
    switchChannel(v);

    if (v == nextButton || v == previousButton) {
      // true means the previous button was pressed.
      final boolean dir = v == previousButton;
      final List<DateDataModel> dates = dateAdapter.getCurrentList();
      // Does nothing without tabs, without a selected date, or before the event list and its
      // layout manager exist.
      if (dates.isEmpty() || selectedDate == Integer.MIN_VALUE || eventsGrid == null || eventAdapter == null || layoutManager == null) return;
      int datePosition = EpgUtils.findAdjacentDatePosition(dates, dir, selectedDate);
      if (datePosition == Integer.MIN_VALUE) return;
      int selectedPosition = layoutManager.findFirstVisibleItemPosition();
      if (selectedPosition == RecyclerView.NO_POSITION) return;
      EpgCacDataModel selectedEvent = null;
      if (layoutManager != null) {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstPosition != RecyclerView.NO_POSITION) selectedEvent = eventAdapter.getCurrentList().get(firstPosition);
      }
      if (selectedEvent == null) return;

      List<EpgCacDataModel> events = eventAdapter.getCurrentList();
      // The target event is found from the first visible event and its position, the adjacent tab,
      // and a tab built for the currently selected date; Integer.MIN_VALUE means none.
      int index = EpgUtils.findNextEpgPosition((List) events, selectedEvent, selectedPosition, dates.get(datePosition), new DateDataModel(selectedDate, false));
      if (index == Integer.MIN_VALUE) return;

      // The jump is not animated; the scroll it causes updates the highlighted tab through
      // onScrolled.
      eventsGrid.scrollToPosition(index);
    } else if (v == prevChannelButton || v == nextChannelButton) {
      // Switching channel clears the selected date so that the next scroll highlights a tab again.
      selectedDate = Integer.MIN_VALUE;
    }
  }

  //------------------------------------
  // Activity/Fragment Lifecycle
  //------------------------------------

  @Override
  public void onPause() {
    super.onPause();

    // Removing the decoration here pairs with addItemDecoration in onResume, so the divider is not
    // added twice across repeated resumes.
    if (datesGrid != null) {
      datesGrid.setAdapter(null);
      datesGrid.removeItemDecoration(itemDivider);
    }
    if (nextButton != null) nextButton.setOnClickListener(null);
    if (previousButton != null) previousButton.setOnClickListener(null);
  }

  @Override
  public void onResume() {
    super.onResume();

    if (datesGrid != null) {
      datesGrid.setItemAnimator(null);
      datesGrid.addItemDecoration(itemDivider);
    }

    scheduleEventsRefresh();

    // Listeners set here are removed in onPause, so date buttons respond only between the two calls.
    if (nextButton != null) nextButton.setOnClickListener(this);
    if (previousButton != null) previousButton.setOnClickListener(this);
  }


}
