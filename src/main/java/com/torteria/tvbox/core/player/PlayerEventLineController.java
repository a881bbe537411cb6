/*
 * Manages the event line, a strip of EPG events for the playing channel inside the player's bottom
 * bar. bindViews must run before onResume, because onResume attaches the adapter and listeners
 * according to the grid type it found. A leanback BaseGridView gets a selection listener and,
 * depending on the constructor flags, a key intercept and a global focus listener; a plain
 * RecyclerView gets a divider and a scroll listener. loadEventLine filters the channel's bookmarks
 * against the current time, marks the events at the player position and submits them.
 * updatingEvents mutes the scroll listener until updateDateLabel next runs. The toggle button
 * swaps the grid's visibility against the player UI.
 */
package com.torteria.tvbox.core.player;

import app.util.CallbackDispatcher;

import app.analytics.events.RunnableDispatcher;

import app.search.FocusScrollListener;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.dranoto.RowHorizontalGridView;
import com.torteria.tvbox.core.dranoto.RowRecyclerView;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mv.medianet.app.android.R;

import app.player.EpgEndTimePredicate;

public class PlayerEventLineController implements DefaultLifecycleObserver, View.OnClickListener
{
	public Lifecycle lifecycle = null;

	/**
	 * Only a default; the constructor always overwrites it.
	 */
	public GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.IN_PLAYER_16_9;

	public BasePlayerFragment playerFragment = null;

	public View rootView = null;

	public ConstraintLayout innerContainer = null;
	public ImageView toggleButton = null;
	public RecyclerView eventLineGrid = null;
	public PlayerEventLineAdapter eventLineAdapter = null;
	public TextView dateLabel = null;

	public RecyclerItemDivider itemDecorator = null;

	public ScrollView scrollView = null;
	public Group eventsGridGroup = null;

	public View mutedButton = null;
	public View unmutedButton = null;

	/**
	 * Set just before a list is submitted and cleared by updateDateLabel; while it is true, scroll
	 * events leave the date label alone.
	 */
	public boolean updatingEvents = false;
	public boolean expanded = false;
	/**
	 * BottomBarActionsController reads this to decide whether its third panel may be shown.
	 */
	public boolean eventLineShown = false;

	/**
	 * Clears updatingEvents before anything else, even when there is no label. A null item blanks
	 * the label, an event starting today shows the "today" string, and any other start shows a
	 * month-day date.
	 */
	public final void updateDateLabel(EpgDataModel item)
	{
		updatingEvents = false;

		if(dateLabel == null) return;

		if(item == null)
		{
			// Keep as blank
			dateLabel.setText(null);
		}
		else
		{
			long timestamp = item.startTime;
			if(DateUtils.isToday(timestamp))
			{
				dateLabel.setText(R.string.today);
			}
			else
			{
				Date date = new Date(timestamp);
				String dateString = com.torteria.tvbox.core.helper.DateUtils.formatMonthDay(date);
				dateLabel.setText(dateString);
			}
		}
	}

	/**
	 * Hides the event line and returns on the first failed check: no item or no playable content,
	 * an id of Long.MAX_VALUE, no channel for the item, or no bookmarks for the channel.
	 */
	public final void loadEventLine(PlayableItemDataModel item)
	{
		if(item == null || !item.hasPlayableContent())
		{
			hideEventLine();

			return;
		}

		long channelId = item.getItemId();
		if(channelId == Long.MAX_VALUE)
		{
			hideEventLine();

			return;
		}

		CoreApplication application = CoreApplication.instance;

		if(application.getChannelOf(item) == null)
		{
			hideEventLine();

			return;
		}

		List<EpgDataModel> epgs = application.getBookmarkList(channelId);
		if(epgs == null || epgs.isEmpty())
		{
			hideEventLine();

			return;
		}

		eventLineShown = true;

		if(toggleButton != null)
			toggleButton.setVisibility(View.VISIBLE);

		// On TV the grid appears at once; on other devices it waits for the toggle button.
		if(CoreUtils.isTvDevice())
			setEventLineVisibility(View.VISIBLE);

		long currentTime = System.currentTimeMillis();

		Stream<EpgDataModel> stream = epgs.stream();
		stream = stream.filter(new EpgEndTimePredicate(currentTime));
		// Collecting into a new list gives the adapter a fresh instance, which ListAdapter needs
		// in order to diff it.
		epgs = stream.collect(Collectors.toList());

		long playbackStart = application.playbackStart;
		// When playbackStart is Long.MAX_VALUE, the wall clock stands in for the player position.
		// Otherwise the player's reported position is used.
		long playerPosition = (playbackStart == Long.MAX_VALUE ? System.currentTimeMillis() : application.getPlayerPosition());

		// Marks the events running at the player position
		for(EpgDataModel epg : epgs)
			epg.favorite = com.torteria.tvbox.core.helper.DateUtils.isInRange(playerPosition, epg.startTime, epg.endTime);

		// Raised before submitting, so scroll callbacks fired while the new list lays out don't
		// move the date label.
		updatingEvents = true;

		eventLineAdapter.submitList(epgs, new RunnableDispatcher(this, 27));
	}

	/**
	 * hasFixedAlignment is always true after construction, while the focus listener and key
	 * intercept depend on the caller's flags. State restoration is turned off on the adapter so
	 * each newly submitted list starts from its own beginning.
	 */
	public PlayerEventLineController(@NonNull Lifecycle lifecycle, BasePlayerFragment playerFragment,
							 boolean hasFocusListener, boolean hasKeyIntercept,
							 GroupDataModel.TemplateType templateType)
	{
		this.lifecycle = lifecycle;
		this.playerFragment = playerFragment;

		this.hasFocusListener = hasFocusListener;
		this.hasKeyIntercept = hasKeyIntercept;

		this.templateType = templateType;

		// Only added to plain RecyclerView grids; leanback grids never get it.
		itemDecorator = new RecyclerItemDivider(RecyclerView.HORIZONTAL, 16, null);

		PlayerEventLineAdapter adapter = new PlayerEventLineAdapter(new DiffItemCallback<>());
		adapter.templateType = templateType;
		eventLineAdapter = adapter;
		// Prevent restoring the scroll state
		adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT);

		hasFixedAlignment = true;

		this.lifecycle.addObserver(this);
	}

	/**
	 * Looks up every view from the given parent, and each lookup may come back null.
	 */
	public final void bindViews(View parent)
	{
		rootView = parent;

		innerContainer = parent.findViewById(R.id.playerBottomBarInnerContainer);
		toggleButton = parent.findViewById(R.id.bottomBarButtonEventLine);
		eventLineGrid = parent.findViewById(R.id.bottomBarEventLineGrid);
		dateLabel = parent.findViewById(R.id.bottomBarEventLineGridDate);
		scrollView = parent.findViewById(R.id.playerScrollView);
		eventsGridGroup = parent.findViewById(R.id.bottomBarEventsGridHide);
		mutedButton = rootView.findViewById(R.id.bottomBarButtonMuted);
		unmutedButton = rootView.findViewById(R.id.bottomBarButtonUnmuted);

		if(eventLineGrid instanceof RowHorizontalGridView)
		{
			RowHorizontalGridView horizontalGridView = (RowHorizontalGridView) eventLineGrid;
			horizontalGridView.setTemplateType(templateType);

			// WINDOW_ALIGN_NO_EDGE keeps the focused event at the window alignment position
			// instead of snapping to the grid edges.
			if(hasFixedAlignment)
			{
				((BaseGridView) eventLineGrid).setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE);
			}
		}
		else if(eventLineGrid instanceof RowRecyclerView)
			((RowRecyclerView) eventLineGrid).setTemplateType(templateType);
	}

	/**
	 * With no grid, this only asks the player fragment to show its UI. Otherwise the events group
	 * and both mute buttons become INVISIBLE, whatever visibility was asked for, and the requested
	 * visibility goes to the grid and the date label.
	 */
	public final void setEventLineVisibility(int visibility)
	{
		if(eventLineGrid == null)
		{
			playerFragment.setUiVisible(true);

			return;
		}

		if(eventsGridGroup != null)
		{
			eventsGridGroup.setVisibility(View.INVISIBLE);

			if(mutedButton != null)
				mutedButton.setVisibility(View.INVISIBLE);

			if(unmutedButton != null)
				unmutedButton.setVisibility(View.INVISIBLE);
		}

		eventLineGrid.setVisibility(visibility);

		if(dateLabel != null)
			dateLabel.setVisibility(visibility);
	}

	@Override
	public void onResume(@NonNull LifecycleOwner owner)
	{
		if(eventLineGrid != null)
		{
			// BaseGridView is itself a RecyclerView, so it has to be tested first or leanback
			// grids would take the plain RecyclerView branch.
			if(eventLineGrid instanceof BaseGridView)
			{
				BaseGridView grid = (BaseGridView) eventLineGrid;
				grid.setOnChildViewHolderSelectedListener(selectedListener);

				if(hasFixedAlignment && hasKeyIntercept)
					((BaseGridView) eventLineGrid).setOnKeyInterceptListener(keyInterceptListener);

				if(hasFocusListener)
					rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusListener);
			}
			else if(eventLineGrid instanceof RecyclerView)
			{
				RecyclerView recyclerView = eventLineGrid;
				recyclerView.addItemDecoration(itemDecorator);
				recyclerView.addOnScrollListener(scrollListener);
			}

			eventLineGrid.setAdapter(eventLineAdapter);
		}

		if(toggleButton != null)
			toggleButton.setOnClickListener(this);
	}

	/**
	 * Submitting null empties the adapter, and eventLineShown goes false so the bottom bar stops
	 * showing the third panel.
	 */
	public final void hideEventLine()
	{
		if(toggleButton != null)
			toggleButton.setVisibility(View.GONE);

		eventLineAdapter.submitList(null);

		setEventLineVisibility(View.GONE);
		eventLineShown = false;
	}

	@Override
	public void onDestroy(@NonNull LifecycleOwner owner)
	{
		eventLineAdapter = null;

		lifecycle.removeObserver(this);
		lifecycle = null;
	}

	/**
	 * Also empties the adapter before detaching it, so the next resume starts from no items until
	 * loadEventLine runs again.
	 */
	@Override
	public void onPause(@NonNull LifecycleOwner owner)
	{
		if(eventLineGrid != null)
		{
			if(eventLineGrid instanceof BaseGridView)
			{
				BaseGridView grid = (BaseGridView) eventLineGrid;
				grid.removeOnChildViewHolderSelectedListener(selectedListener);

				grid.setOnKeyInterceptListener(null);

				rootView.getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusListener);
			}
			else if(eventLineGrid instanceof RecyclerView)
			{
				RecyclerView recyclerView = eventLineGrid;
				recyclerView.removeItemDecoration(itemDecorator);
				recyclerView.removeOnScrollListener(scrollListener);
			}

			eventLineAdapter.submitList(null);
			eventLineGrid.setAdapter(null);
		}

		if(toggleButton != null)
			toggleButton.setOnClickListener(null);
	}

	/**
	 * Trace: when the grid is VISIBLE, a click sets it to GONE and shows the player UI; when it is
	 * GONE, a click makes it VISIBLE and hides the player UI.
	 */
	@Override
	public void onClick(View view)
	{
		if(view == toggleButton && eventLineGrid != null)
		{
			int newVisibility = (eventLineGrid.getVisibility() == View.VISIBLE ? View.GONE :
					View.VISIBLE);

			setEventLineVisibility(newVisibility);

			if(playerFragment != null)
				playerFragment.setUiVisible(newVisibility == View.GONE);
		}
	}

	public final boolean hasFocusListener;
	public final boolean hasKeyIntercept;
	public final boolean hasFixedAlignment;

	// Updates the date label with the first visible event while scrolling
	public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
	{
		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int x, int y)
		{
			// Returns early while a new list is being applied. When there is no
			// LinearLayoutManager or no visible position, the label is blanked.
			if(updatingEvents) return;

			EpgDataModel newItem = null;

			if(eventLineGrid != null)
			{
				RecyclerView.LayoutManager layoutManager = eventLineGrid.getLayoutManager();
				if(layoutManager instanceof LinearLayoutManager)
				{
					int position = ((LinearLayoutManager) eventLineGrid.getLayoutManager()).findFirstVisibleItemPosition();
					if(position != RecyclerView.NO_POSITION)
						newItem = eventLineAdapter.getCurrentList().get(position);
				}
			}

			updateDateLabel(newItem);
		}
	};

	/**
	 * On leanback grids the date label follows the selected event and blanks when nothing is
	 * selected. Because it goes through updateDateLabel, it also clears updatingEvents.
	 */
	public final OnChildViewHolderSelectedListener selectedListener = new OnChildViewHolderSelectedListener()
	{
		@Override
		public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child,
					  int position, int subposition)
		{
			EpgDataModel newItem = null;
			if(position != RecyclerView.NO_POSITION)
				newItem = eventLineAdapter.getCurrentList().get(position);

			updateDateLabel(newItem);
		}
	};

	/**
	 * Registered in onResume only when hasFocusListener is true.
	 */
	public final FocusScrollListener globalFocusListener = new FocusScrollListener(this, 2);

	/**
	 * Set as the grid's key intercept only when both hasFixedAlignment and hasKeyIntercept are
	 * true.
	 */
	public final CallbackDispatcher keyInterceptListener = new CallbackDispatcher(this, 26);
}
