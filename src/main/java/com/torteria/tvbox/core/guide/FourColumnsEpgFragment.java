/*
 * Runs a program guide screen on top of CoreEpgFragment, with genre, channel, date and event grids
 * beside a details panel that can be collapsed or expanded. onCreateView finds the views and
 * registers the lock-status observer, which onDestroyView removes. Each onResume/onPause pair
 * attaches and detaches a global focus listener. That listener collapses the details panel when
 * focus leaves it and animates the genres grid width. The "more info" menu action flips
 * isDetailsExpanded and calls animateDetailsPanel, whose nested listener classes show or hide
 * parts of the panel at the start and end of each animation. The unlock action opens a PIN or
 * confirmation dialog, and onConfirm unlocks the content, refreshes it and dismisses the dialog.
 */
package com.torteria.tvbox.core.guide;

import app.callbacks.ObserverCallback;
import app.tvbox.guide.WidthAnimationListener;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.leanback.widget.BaseGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.widgets.VerticallyCenteredGrid;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

public abstract class FourColumnsEpgFragment extends CoreEpgFragment
	implements ViewTreeObserver.OnGlobalFocusChangeListener, NotificationDialog.ResultListener
{
	public ConstraintLayout contentRootLayout = null;
	public View detailsContainer = null;
	public View eventsGridDivider = null;
	public TextView descriptionView = null;
	public SeekBar detailsSeekBar = null;
	public View detailsBottomHalfContainer = null;
	public TextView channelNameView = null;
	
	/**
	 * Target state of the details panel: animateDetailsPanel, updateDetails and
	 * DetailsAnimatorListener all read it, so it is changed before animateDetailsPanel is called.
	 */
	public boolean isDetailsExpanded = false;
	/**
	 * Kept so onGlobalFocusChanged can cancel a running genres-grid width animation before
	 * starting one from the grid's current width.
	 */
	public ValueAnimator genreWidthAnimator;
	
	/**
	 * Non-null only while a dialog opened by onMenuClick is showing; onPause, onConfirm and
	 * onDismiss clear both references.
	 */
	public ContentNeedsPin pinDialog = null;
	public NeedsConfirmationDialog confirmationDialog = null;
	
	@Override
	@Nullable
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		contentRootLayout = view.findViewById(R.id.epgContentRoot);
		detailsContainer = view.findViewById(R.id.epgContentDetailsContainer);
		eventsGridDivider = view.findViewById(R.id.epgEventsGridDivider);
		descriptionView = view.findViewById(R.id.itemInfoDescription);
		detailsSeekBar = view.findViewById(R.id.epgContentDetailsSeekBar);
		channelNameView = view.findViewById(R.id.epgContentDetailsChannelName);
		detailsBottomHalfContainer = view.findViewById(R.id.epgContentDetailsBottomHalfContainer);
		
		// onDestroyView hands the same lockStatusListener field to lockStatus, so both calls must keep using
		// this one instance.
		CoreApplication.instance.lockStatus.observeForever(lockStatusListener);
		
		return view;
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		// Every onResume starts with a narrow panel, whatever state it was in before.
		if(isDetailsExpanded)
		{
			isDetailsExpanded = false;
			animateDetailsPanel();
		}
		
		contentRootLayout.getViewTreeObserver()
			.addOnGlobalFocusChangeListener(this);
		
		int rowHeight = getResources().getDimensionPixelOffset(R.dimen.epg_genre_item_root_height);
		
		// Puts the focus keyline half a row above the end of the third row: with a row height of
		// 100 px, 3 * 100 - 100 / 2 = 250 px from the top.
		int offset = 3 * rowHeight - rowHeight / 2;
		applyWindowAlignment(offset, genresGrid);
		applyWindowAlignment(offset, channelsGrid);
		applyWindowAlignment(offset, datesGrid);
		applyWindowAlignment(offset, eventsGrid);
		// Focus starts on the channels grid on every resume, after the alignment above is applied.
		channelsGrid.requestFocus();
		if(descriptionView != null)
			descriptionView.setMovementMethod(new ScrollingMovementMethod());
		if(datesGrid != null)
			datesGrid.setItemAnimator(null);
	}
	
	@Override
	public final void onPause()
	{
		super.onPause();
		
		// Mirrors the add in onResume, so the listener is attached at most once per onResume/onPause pair.
		contentRootLayout.getViewTreeObserver()
			.removeOnGlobalFocusChangeListener(this);
		
		if(pinDialog != null)
		{
			pinDialog.resultListener = null;
			pinDialog.dismiss();
			pinDialog = null;
		}
		
		if(confirmationDialog != null)
		{
			confirmationDialog.resultListener = null;
			confirmationDialog.dismiss();
			confirmationDialog = null;
		}
	}
	
	@Override
	public final void onDestroyView()
	{
		CoreApplication.instance.lockStatus.removeObserver(lockStatusListener);
		
		super.onDestroyView();
	}
	
	@Override
	public final boolean onGenresKey(KeyEvent event)
	{
		if(super.onGenresKey(event))
			return true;
		
		// The direction key that moves from genres to dates follows layout direction: right in
		// left-to-right layouts, left in RTL.
		if(event.getKeyCode() == (CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT) && datesGrid != null)
		{
			datesGrid.requestFocus();
			return true;
		}
		
		return false;
	}
	
	@Override
	public final boolean onEventsKey(KeyEvent event)
	{
		if(super.onEventsKey(event))
			return true;
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP) // ch_up
		{
			moveSelection(true);
			return true;
		}
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN) // ch_down
		{
			moveSelection(false);
			return true;
		}
		
		return false;
	}
	
	@Override
	public final boolean onActionsKey(KeyEvent event)
	{
		if(super.onActionsKey(event))
			return true;
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			// Scrolls the description by 10 px per press instead of moving focus.
			int delta = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? 10 : -10;
			if(descriptionView.canScrollVertically(delta))
				descriptionView.scrollBy(0, delta);
			
			// The key is consumed even when the text cannot scroll further, so up/down never moves
			// focus out of the actions area.
			return true;
		}
		
		return false;
	}
	
	public final void moveSelection(boolean down)
	{
		// With no dates loaded there is nothing to step through, so channel keys do nothing.
		if(datesGrid != null && dateAdapter != null && !dateAdapter.getCurrentList().isEmpty())
		{
			int currentIndex = ((BaseGridView)datesGrid).getSelectedPosition();
			// down steps to the previous index: with date 3 selected, moveSelection(true) asks for
			// date 2. An index past either end of the list is ignored.
			int index = currentIndex + (down ? -1 : 1);
			if(index >= 0 && index < dateAdapter.getCurrentList().size())
				selectEventByDate(dateAdapter.getDateItem(index), dateAdapter.getDateItem(currentIndex));
		}
	}
	
	public final void animateDetailsPanel()
	{
		// Expanded width is twice the screenshot width but at least the 32:9 medium width. For
		// example, 300 px gives 600, raised to 700 if that dimension is 700; collapsed width is
		// the screenshot width itself.
		int minWidth = getResources().getDimensionPixelOffset(R.dimen.epg_content_details_screenshot_width);
		int expandedWidth = minWidth * 2;
		int fallbackWidth = getResources().getDimensionPixelOffset(R.dimen.playable_32_9_medium_width);
		
		int width = isDetailsExpanded
			? expandedWidth
			:
			minWidth;
		
		if(isDetailsExpanded)
			width = Math.max(width, fallbackWidth);
		
		// Starts from the container's current width, so a toggle during a running animation
		// continues from where the panel is now.
		ValueAnimator widthAnimator = ValueAnimator.ofInt(detailsContainer.getWidth(), width);
		widthAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		widthAnimator.setDuration(500);
		widthAnimator.addUpdateListener(new WidthAnimationListener(this, 0));
		widthAnimator.addListener(new DetailsAnimatorListener(this));
		
		List<Animator> animators = new ArrayList<>();
		animators.add(widthAnimator);
		ValueAnimator topAnimator;
		ValueAnimator rightAnimator;
		if(isDetailsExpanded)
		{
			topAnimator = infoController.animateGuideline(PlayableItemInfoController.Guidelines.TOP, 0);
			rightAnimator = infoController.animateGuideline(PlayableItemInfoController.Guidelines.RIGHT, getResources().getDimensionPixelOffset(R.dimen.epg_content_details_screenshot_width));
		}
		else
		{
			// Without a guideline layout, the top guideline returns to 0; otherwise it returns to
			// the first value of the controller's default top guideline.
			topAnimator = infoController.animateGuideline(PlayableItemInfoController.Guidelines.TOP,
				(infoController.guidelineLayout == null ? new Pair<>(0, 0.0F) : infoController.defaultTopGuideline).first);
			rightAnimator = infoController.animateGuideline(PlayableItemInfoController.Guidelines.RIGHT, 0);
		}
		// Either guideline animator may be null, and then only the width animation is played.
		if(topAnimator != null)
		{
			animators.add(topAnimator);
		}
		if(rightAnimator != null)
		{
			animators.add(rightAnimator);
		}
		
		// An expanded panel shows the whole description; a collapsed one shows a single line.
		int maxLines = isDetailsExpanded ? Integer.MAX_VALUE : 1;
		if(maxLines > 0)
		{
			TextView description = infoController.descriptionView;
			if(description != null && description.getMaxLines() != maxLines)
				description.setMaxLines(maxLines);
		}
		
		// Width and guideline animators run together, so the panel resizes and the info layout
		// moves in one 500 ms motion.
		AnimatorSet animationSet = new AnimatorSet();
		animationSet.playTogether(animators);
		animationSet.start();
	}
	
	@Override
	public final void clearDetails()
	{
		super.clearDetails();
		
		if(channelNameView != null)
			channelNameView.setText(null);
	}
	
	@Override
	public final void updateDetails()
	{
		super.updateDetails();
		
		// With no selected event, the panel is cleared, including the channel name, and nothing
		// else is updated.
		EpgDataModel selectedEvent = getSelectedEvent();
		if(selectedEvent == null)
		{
			clearDetails();
			return;
		}
		
		PlayableItemDataModel item = new PlayableItemDataModel(selectedEvent);
		
		if(detailsSeekBar != null)
		{
			// The seek bar is shown only when the current time is outside the event's range and
			// flags is not Long.MIN_VALUE. Primary progress comes from flags and secondary
			// progress from the current time, both measured against the event's start and end.
			if(!DateUtils.isInRange(System.currentTimeMillis(), selectedEvent.startTime, selectedEvent.endTime)
				&& selectedEvent.flags != Long.MIN_VALUE)
			{
				detailsSeekBar.setProgress(DateUtils.calculateProgress(selectedEvent.startTime, selectedEvent.endTime, selectedEvent.flags));
				detailsSeekBar.setSecondaryProgress(DateUtils.calculateProgress(selectedEvent.startTime, selectedEvent.endTime, System.currentTimeMillis()));
				detailsSeekBar.setVisibility(View.VISIBLE);
			}
			else
				detailsSeekBar.setVisibility(View.INVISIBLE);
		}
		
		// The info controller is given the layout that matches the panel's current expansion
		// state.
		PlayableItemInfoController.UiStatus uiStatus = isDetailsExpanded ? PlayableItemInfoController.UiStatus.FULL : PlayableItemInfoController.UiStatus.COLLAPSED;
		if(infoController != null)
			infoController.updateInfo(item, uiStatus, -2147483648L);
		
		// When the details container holds focus, the new content takes focus back to the events
		// grid.
		if(detailsContainer.hasFocus())
		{
			eventsGrid.requestFocus();
		}
		
		// New content always starts scrolled to the top.
		if(descriptionView != null)
			descriptionView.scrollTo(0, 0);
		
		if(channelNameView != null)
		{
			channelNameView.setText(selectedChannelHolder == null ? null : selectedChannelHolder.channel.name);
		}
	}
	
	@Override
	public final List buildEventMenu(EpgDataModel baseEvent)
	{
		return EpgUtils.buildEpgMenuItems(baseEvent, filterEnabled);
	}
	
	@Override
	public final void onMenuClick(MenuItemDataModel item)
	{
		super.onMenuClick(item);
		
		CoreApplication application = CoreApplication.instance;
		EpgDataModel baseEvent = getSelectedEvent();
		
		// Record, delete and unlock need a selected event; without one those actions do nothing,
		// while "more info" still toggles the panel.
		if(item.titleRes == R.string.action_more_info)
		{
			isDetailsExpanded = !isDetailsExpanded;
			animateDetailsPanel();
		}
		else if(item.titleRes == R.string.action_record && baseEvent != null)
		{
			application.setNpvr(baseEvent.channelId, baseEvent.id);
		}
		else if(item.titleRes == R.string.action_delete && baseEvent != null)
		{
			application.deleteNpvr(baseEvent.channelId, baseEvent.id);
		}
		else if(item.titleRes == R.string.action_unlock && baseEvent != null)
		{
			// Any lock status other than the two below leaves the item as it is and opens no
			// dialog.
			ContentAccessControl.LockStatus status = application.contentAccessControl.getLockStatus(new PlayableItemDataModel(baseEvent));
			// Only these two statuses open a dialog. The references are kept so onPause and onConfirm
			// can dismiss them.
			if(status == ContentAccessControl.LockStatus.NEEDS_PIN)
			{
				pinDialog = new ContentNeedsPin(application.profileManager.getActiveProfile().pin, CoreUtils.isTvDevice(), CoreUtils.isAmazonFireTv());
				pinDialog.resultListener = this;
				pinDialog.showDialog(getParentFragmentManager());
			}
			else if(status == ContentAccessControl.LockStatus.NEEDS_CONFIRMATION)
			{
				confirmationDialog = new NeedsConfirmationDialog(CoreUtils.isTvDevice());
				confirmationDialog.resultListener = this;
				confirmationDialog.showDialog(getParentFragmentManager());
			}
		}
	}
	
	/**
	 * Field instance registered in onCreateView and removed in onDestroyView.
	 */
	public final ObserverCallback lockStatusListener = new ObserverCallback(this, 7);
	
	@Override
	public final void onConfirm()
	{
		// After the temporary unlock, the events list is rebound and the details are rebuilt, so
		// both reflect the new lock state.
		CoreApplication.instance.contentAccessControl.unlockTemporarily();
		
		eventAdapter.notifyDataSetChanged();
		updateDetails();
		
		if(pinDialog != null)
		{
			// Each dialog's listener is detached before it is dismissed, so it no longer reports
			// to this fragment, and the reference is dropped.
			pinDialog.resultListener = null;
			pinDialog.dismiss();
			pinDialog = null;
		}
		
		if(confirmationDialog != null)
		{
			confirmationDialog.resultListener = null;
			confirmationDialog.dismiss();
			confirmationDialog = null;
		}
	}
	
	@Override
	public final void onDismiss()
	{
		// The dialog has closed by itself, so only the references are cleared here.
		pinDialog = null;
		confirmationDialog = null;
	}
	
	@Override
	public final void updateMenu()
	{
		super.updateMenu();
		
		// Resizes the actions grid to the number of menu items, and does so every time the menu is
		// rebuilt.
		resizeActionsGrid(menuAdapter.getCurrentList().size());
	}
	
	public static void applyWindowAlignment(int offset, RecyclerView grid)
	{
		// Only VerticallyCenteredGrid instances are aligned; any other grid, or null, is left
		// unchanged.
		if(!(grid instanceof VerticallyCenteredGrid))
			return;
		
		((VerticallyCenteredGrid)grid).setPreferredWindowAlignment(offset);
		((VerticallyCenteredGrid)grid).setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE);
		((VerticallyCenteredGrid)grid).setWindowAlignmentOffset(offset);
		((VerticallyCenteredGrid)grid).setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
	}
	
	@Override
	public final void onGlobalFocusChanged(View oldFocus, View newFocus)
	{
		if(!detailsContainer.hasFocus())
		{
			if(isDetailsExpanded)
			{
				isDetailsExpanded = false;
				animateDetailsPanel();
			}
		}
		
		if(detailsBottomHalfContainer != null)
		{
			// The bottom half of the details panel is visible only while the events grid or the
			// details panel itself holds focus.
			boolean hasFocus = (eventsGrid.hasFocus() || detailsContainer.hasFocus());
			detailsBottomHalfContainer.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
		}
		
		if(genresGrid != null)
		{
			if(genreWidthAnimator != null)
				genreWidthAnimator.cancel();
			
			int from = genresGrid.getWidth();
			int to;
			
			// The genres grid widens to its full width when focused and narrows to its minimum
			// width otherwise.
			if(genresGrid.hasFocus())
				to = getResources().getDimensionPixelOffset(R.dimen.tv_epg_genres_grid_width);
			else
				to = getResources().getDimensionPixelOffset(R.dimen.tv_epg_genres_grid_min_width);
			
			// No animator is started when the width is already at target, so the visibility
			// updates in GenresAnimatorListener do not run either.
			if(from != to)
			{
				genreWidthAnimator = ValueAnimator.ofInt(from, to);
				genreWidthAnimator.addUpdateListener(new WidthAnimationListener(this, 1));
				genreWidthAnimator.addListener(new GenresAnimatorListener(this));
				genreWidthAnimator.setDuration(250);
				genreWidthAnimator.start();
			}
		}
	}
	
	@Override
	public final void onCreate(Bundle args)
	{
		super.onCreate(args);
		
		// Black at alpha 140 of 255, drawn over the source with SRC_ATOP, darkens channel images
		// by about 55% wherever the adapter applies the filter.
		PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.argb(140, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		channelAdapter.useColorFilter = true;
		channelAdapter.colorFilter = filter;
	}
	
	/**
	 * Updates the panel contents around a details width animation: it hides extras when the
	 * animation starts and restores them at the end only if the panel ended expanded.
	 */
	static class DetailsAnimatorListener implements Animator.AnimatorListener
	{
		public final FourColumnsEpgFragment fragment;
	
		public DetailsAnimatorListener(FourColumnsEpgFragment fragment)
		{
			this.fragment = fragment;
		}
	
		@Override
		public final void onAnimationStart(Animator animation)
		{
			// The channel name, cast grid and header are hidden and the layout switched to
			// COLLAPSED at the start, whichever direction the panel is moving.
			if(this.fragment.channelNameView != null)
			{
				this.fragment.channelNameView.setVisibility(View.GONE);
			}
		
			if(this.fragment.infoController == null)
			{
				return;
			}
		
			if(this.fragment.infoController.castCrewGrid != null)
			{
				this.fragment.infoController.castCrewGrid.setVisibility(View.GONE);
				if(this.fragment.infoController.castCrewHeader != null)
				{
					this.fragment.infoController.castCrewHeader.setVisibility(View.GONE);
				}
			}
		
			this.fragment.infoController.setUiStatus(PlayableItemInfoController.UiStatus.COLLAPSED);
		}
	
		@Override
		public final void onAnimationEnd(Animator animation)
		{
			// The actions grid is resized at the end whether the panel expanded or collapsed.
			if(this.fragment.menuAdapter != null)
			{
				this.fragment.resizeActionsGrid(this.fragment.menuAdapter.getItemCount());
			}
		
			if(!this.fragment.isDetailsExpanded)
			{
				return;
			}
		
			if(this.fragment.channelNameView != null)
			{
				this.fragment.channelNameView.setVisibility(View.VISIBLE);
			}
		
			if(this.fragment.infoController == null)
			{
				return;
			}
		
			// Keeps only as many cast entries as fit in one row of the final width. Columns =
			// (width - margin) / (image size + margin); for example (600 - 20) / (100 + 20) = 4. A
			// width narrower than one entry gives 0 columns and an empty list.
			int containerWidth = this.fragment.detailsContainer.getWidth();
			// filter list
			if(this.fragment.infoController.castCrewGrid != null && containerWidth > 0 && !this.fragment.infoController.castCrewAdapter.getCurrentList().isEmpty())
			{
				Resources resources = this.fragment.infoController.castCrewGrid.getResources();
				int personWidth = resources.getDimensionPixelOffset(R.dimen.person_item_image_size);
				personWidth += resources.getDimensionPixelOffset(R.dimen.item_info_cast_crew_grid_horizontal_margin);
				// Integer division drops a partial column.
				int columns = (containerWidth -
					resources.getDimensionPixelOffset(R.dimen.item_info_cast_crew_grid_horizontal_margin)) / personWidth;
				if(this.fragment.infoController.castCrewAdapter.getItemCount() > columns)
				{
					// The entries are copied into a new list built with the PersonDataModel
					// constructor rather than submitting the subList view of the adapter's current
					// list.
					List<PersonDataModel> persons = this.fragment.infoController.castCrewAdapter.getCurrentList().subList(0, columns);
					List<PersonDataModel> clones = new ArrayList<>(columns);
					for(PersonDataModel person : persons)
					{
						clones.add(new PersonDataModel(person));
					}
				
					this.fragment.infoController.castCrewAdapter.submitList(clones);
				}
			
				this.fragment.infoController.castCrewGrid.setVisibility(View.VISIBLE);
				if(this.fragment.infoController.castCrewHeader != null)
				{
					this.fragment.infoController.castCrewHeader.setVisibility(View.VISIBLE);
				}
			}
		
			// The FULL layout is set only here, after the width has reached its expanded value.
			this.fragment.infoController.setUiStatus(PlayableItemInfoController.UiStatus.FULL);
		}
	
		/**
		 * A cancelled animation only resizes the actions grid; the expanded-state views stay as
		 * onAnimationStart left them.
		 */
		@Override
		public final void onAnimationCancel(Animator animation)
		{
			if(this.fragment.menuAdapter != null)
			{
				this.fragment.resizeActionsGrid(this.fragment.menuAdapter.getItemCount());
			}
		}
	
		@Override
		public final void onAnimationRepeat(Animator animation)
		{
		}
	}
	
	/**
	 * Toggles the events divider and the details panel around a genres-grid width animation, based
	 * on whether the genres grid holds focus.
	 */
	static class GenresAnimatorListener implements Animator.AnimatorListener
	{
		public final FourColumnsEpgFragment fragment;
	
		public GenresAnimatorListener(FourColumnsEpgFragment fragment)
		{
			this.fragment = fragment;
		}
	
		@Override
		public final void onAnimationStart(Animator animator)
		{
			if(this.fragment.detailsContainer == null)
			{
				return;
			}
		
			// When the genres grid is widening, the divider and the details panel are hidden at
			// the start so they are gone while it grows.
			if(this.fragment.genresGrid.hasFocus())
			{
				if(this.fragment.eventsGridDivider != null)
				{
					this.fragment.eventsGridDivider.setVisibility(View.GONE);
				}
			
				this.fragment.detailsContainer.setVisibility(View.GONE);
			}
		}
	
		@Override
		public final void onAnimationEnd(Animator animator)
		{
			if(this.fragment.detailsContainer == null)
			{
				return;
			}
		
			// Visibility is decided from focus at the end, so a narrowing genres grid shows the
			// divider and details panel again only once it has finished.
			if(this.fragment.eventsGridDivider != null)
			{
				this.fragment.eventsGridDivider.setVisibility(this.fragment.genresGrid.hasFocus() ? View.GONE : View.VISIBLE);
			}
		
			this.fragment.detailsContainer.setVisibility(this.fragment.genresGrid.hasFocus() ? View.GONE : View.VISIBLE);
		}
	
		@Override
		public final void onAnimationCancel(Animator animator)
		{
		}
	
		@Override
		public final void onAnimationRepeat(Animator animator)
		{
		}
	}
}
