/*
 * Drives the player's bottom bar, where each of four buttons opens one panel and a description
 * label opens a full-screen description dialog. The view fields are public and filled in from
 * outside; onResume attaches listeners to whichever of them are non-null, and onPause detaches
 * them, dismisses the dialog and cancels the subscriber. rootView is dereferenced unconditionally
 * in both callbacks, so it must be set before the lifecycle resumes. lastClickedView is the state
 * shared by onClick, onFocusChange and onKey: it decides whether a click opens or closes a panel,
 * whether auto-hide is rescheduled, and whether a d-pad down press is swallowed.
 */
package com.torteria.tvbox.core.player;

import app.ui.listeners.PlayerKeyListener;

import app.search.LoadStateListener;
import app.search.FocusScrollListener;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.FullScreenDescriptionDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.dranoto.CoreDranotoUtils;
import com.torteria.tvbox.core.dranoto.RowHorizontalGridView;
import com.torteria.tvbox.core.dranoto.DranotoAdapter;
import com.torteria.tvbox.core.widgets.ChapterSeekBar;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import java.util.ArrayList;

public class BottomBarActionsController implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener,
		DefaultLifecycleObserver, DranotoAdapter.TileListener
{
	/**
	 * Set to null in onDestroy, so it must not be used after the owner is destroyed.
	 */
	public Lifecycle lifecycle = null;

	/**
	 * Its uiInfoController is asked to reschedule auto-hide when a button gains focus.
	 */
	public final BasePlayerFragment firstFragment;
	/**
	 * Told to show or hide its UI on every button click.
	 */
	public final BasePlayerFragment secondFragment;

	public FragmentManager fragmentManager = null;

	public View rootView = null;

	public PlayerEventLineController eventLineController = null;

	public ScrollView scrollView = null;
	public View topPanel = null;
	public View firstPanel = null;
	public View secondPanel = null;
	public View thirdPanel = null;

	public View mutedButton = null;

	public Button buttonFirst = null;
	public Button buttonSecond = null;
	public Button buttonThird = null;
	public Button buttonFourth = null;

	// Button whose panel is open, null when all panels are closed
	public View lastClickedView = null;

	public TextView descriptionLabel = null;
	public ChapterSeekBar chapterSeekBar = null;

	public RowHorizontalGridView rowGrid = null;
	public DranotoAdapter rowAdapter = null;

	/**
	 * When set, it is cancelled through SubscriptionHelper in onPause and then cleared.
	 */
	public LambdaSubscriber subscriber = null;

	/**
	 * Even when the fourth button is clicked, the muted panel is shown only while this is true.
	 */
	public boolean mutedState = false;

	public FullScreenDescriptionDialog descriptionDialog = null;

	/**
	 * Builds the event line controller with no player fragment and the big 16:9 in-player
	 * template, and sets up a 2:3 row adapter with safe areas on both ends. Registering as an
	 * observer comes last, so lifecycle callbacks never see half-built fields.
	 */
	public BottomBarActionsController(@NonNull Lifecycle lifecycle, BasePlayerFragment loadedMedia, BasePlayerFragment fullScreenMedia,
	                                  FragmentManager fragmentManager)
	{
		this.lifecycle = lifecycle;
		this.firstFragment = loadedMedia;
		this.secondFragment = fullScreenMedia;
		this.fragmentManager = fragmentManager;

		eventLineController = new PlayerEventLineController(lifecycle, null, false, false,
				GroupDataModel.TemplateType.IN_PLAYER_16_9_BIG);

		rowAdapter = new DranotoAdapter(CoreDranotoUtils.largePagingConfig, lifecycle, false);
		rowAdapter.templateType = GroupDataModel.TemplateType.MEDIUM_2_3;
		rowAdapter.safeAreaStart = true;
		rowAdapter.safeAreaEnd = true;

		rowAdapter.addLoadStateListener(new LoadStateListener(this, 2));

		lifecycle.addObserver(this);
	}

	/**
	 * Each view is wired only if it is non-null, so a layout may leave out any button, the grid,
	 * the label or the seek bar.
	 */
	@Override
	public void onResume(@NonNull LifecycleOwner owner)
	{
		if(buttonFirst != null)
		{
			buttonFirst.setOnClickListener(this);
			buttonFirst.setOnFocusChangeListener(this);
			buttonFirst.setOnKeyListener(this);
		}

		if(buttonSecond != null)
		{
			buttonSecond.setOnClickListener(this);
			buttonSecond.setOnFocusChangeListener(this);
			buttonSecond.setOnKeyListener(this);
		}

		if(buttonThird != null)
		{
			buttonThird.setOnClickListener(this);
			buttonThird.setOnFocusChangeListener(this);
			buttonThird.setOnKeyListener(this);
		}

		if(buttonFourth != null)
		{
			buttonFourth.setOnClickListener(this);
			buttonFourth.setOnFocusChangeListener(this);
			buttonFourth.setOnKeyListener(this);
		}

		if(rowGrid != null)
		{
			rowGrid.setTemplateType(GroupDataModel.TemplateType.MEDIUM_2_3);
			// The tile listener is set before the adapter is attached, so callbacks from the first
			// bind reach this controller.
			rowAdapter.listener = this;
			rowGrid.setActivated(true);
			rowGrid.setAdapter(rowAdapter);
		}

		if(descriptionLabel != null)
			descriptionLabel.setOnClickListener(this);

		if(chapterSeekBar != null)
			chapterSeekBar.addKeyListener(seekBarListener);

		rootView.getViewTreeObserver().addOnGlobalFocusChangeListener(globalFocusListener);
	}

	@Override
	public void onDestroy(@NonNull LifecycleOwner owner)
	{
		lifecycle = null;
		eventLineController = null;
		rowAdapter = null;
		fragmentManager = null;
	}

	/**
	 * Undoes onResume step by step, so pausing and resuming again does not register listeners
	 * twice.
	 */
	@Override
	public void onPause(@NonNull LifecycleOwner owner)
	{
		if(buttonFirst != null)
		{
			buttonFirst.setOnClickListener(null);
			buttonFirst.setOnFocusChangeListener(null);
			buttonFirst.setOnKeyListener(null);
		}

		if(buttonSecond != null)
		{
			buttonSecond.setOnClickListener(null);
			buttonSecond.setOnFocusChangeListener(null);
			buttonSecond.setOnKeyListener(null);
		}

		if(buttonThird != null)
		{
			buttonThird.setOnClickListener(null);
			buttonThird.setOnFocusChangeListener(null);
			buttonThird.setOnKeyListener(null);
		}

		if(buttonFourth != null)
		{
			buttonFourth.setOnClickListener(null);
			buttonFourth.setOnFocusChangeListener(null);
			buttonFourth.setOnKeyListener(null);
		}

		if(rowGrid != null)
		{
			rowAdapter.listener = null;
			rowGrid.setAdapter(null);
		}

		if(descriptionLabel != null)
			descriptionLabel.setOnClickListener(null);

		if(chapterSeekBar != null)
		{
			// The seek bar's own keyListeners list is read directly; removal is skipped when the
			// list is null or already empty.
			ArrayList listeners = chapterSeekBar.keyListeners;
			if(listeners != null && !listeners.isEmpty())
				chapterSeekBar.keyListeners.remove(seekBarListener);
		}

		if(descriptionDialog != null)
		{
			descriptionDialog.dismiss();
			descriptionDialog = null;
		}

		if(subscriber != null)
		{
			SubscriptionHelper.cancel(subscriber);
			subscriber = null;
		}

		rootView.getViewTreeObserver().removeOnGlobalFocusChangeListener(globalFocusListener);
	}

	/**
	 * Shows the given panel and hides the others; null hides all of them. For example,
	 * showOnlyPanel(secondPanel) leaves secondPanel VISIBLE and sets firstPanel, thirdPanel and
	 * mutedButton to GONE. The third panel shows only while the event line controller has an event
	 * line, and the muted view only while mutedState is true.
	 */
	public final void showOnlyPanel(View view)
	{
		if(firstPanel != null)
			firstPanel.setVisibility(firstPanel == view ? View.VISIBLE : View.GONE);

		if(secondPanel != null)
			secondPanel.setVisibility(secondPanel == view ? View.VISIBLE : View.GONE);

		if(thirdPanel != null)
			thirdPanel.setVisibility(thirdPanel == view && eventLineController.eventLineShown ? View.VISIBLE : View.GONE);

		if(mutedButton != null)
			mutedButton.setVisibility(mutedButton == view && mutedState ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view)
	{
		if(view == descriptionLabel)
		{
			// Any earlier dialog is dismissed first. When there is no current item, the method
			// returns without opening a new one.
			if(descriptionDialog != null)
				descriptionDialog.dismiss();

			if(fragmentManager != null)
			{
				PlayableItemDataModel currentPlayableItem = CoreApplication.instance.currentItem;
				if(currentPlayableItem == null)
					return;

				// This template is used only to build the TileData that supplies the description
				// text.
				GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.MEDIUM_16_9;
				Context context = rootView.getContext();
				String description = new TileData(currentPlayableItem, templateType, context).description;

				descriptionDialog = new FullScreenDescriptionDialog("FullScreenDescriptionDialog",
						CoreUtils.isTvDevice());
				descriptionDialog.description = description;
				descriptionDialog.showDialog(fragmentManager);
			}

			return;
		}

		// A second click on the same button closes its panel
		boolean isRepeated = (lastClickedView == view);

		// Passes true only when the click closes the open panel, so the player UI comes back when
		// panels close and is hidden when one opens.
		secondFragment.setUiVisible(isRepeated);

		View child;
		// Each branch needs both the clicked button and its panel to be non-null. Even when no
		// branch matches, the scroll position and lastClickedView are still updated below. Trace:
		// click buttonFirst with nothing open, and firstPanel is shown, the scroll view goes to
		// the bottom and lastClickedView becomes buttonFirst. Click it again, and every panel is
		// hidden, the scroll returns to 0 and lastClickedView goes back to null.
		if(view == buttonFirst && (child = firstPanel) != null)
			showOnlyPanel(isRepeated ? null : child);
		else if(view == buttonSecond && (child = secondPanel) != null)
			showOnlyPanel(isRepeated ? null : child);
		else if(view == buttonThird && (child = thirdPanel) != null)
		{
			showOnlyPanel(isRepeated ? null : child);

			// Moves focus into the event line panel so d-pad navigation continues inside it.
			if(!isRepeated)
				thirdPanel.requestFocus();
		}
		else if(view == buttonFourth && (child = mutedButton) != null)
			showOnlyPanel(isRepeated ? null : child);

		// Scrolls to the bottom so the newly opened panel is in view, or back to the top when it
		// closes.
		if(scrollView != null)
			scrollView.scrollTo(0, isRepeated ? 0 : scrollView.getBottom());
		lastClickedView = (isRepeated ? null : view);
	}

	/**
	 * Added to the root view tree observer in onResume and removed in onPause.
	 */
	public final FocusScrollListener globalFocusListener = new FocusScrollListener(this, 1);

	@Override
	public final void onPlaybackStopped()
	{
		// Do nothing
	}

	/**
	 * Added to the chapter seek bar's key listeners in onResume and removed in onPause.
	 */
	public final PlayerKeyListener seekBarListener = new PlayerKeyListener(this, 1);

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		// Auto-hide is rescheduled only while no panel is open and playback is running, so an open
		// panel stays on screen.
		if(hasFocus && lastClickedView == null && CoreApplication.instance.isPlayerPlaying())
		{
			BasePlayerUiInfoController uiInfoController = firstFragment.uiInfoController;
			if(uiInfoController != null)
				uiInfoController.scheduleAutoHide();
		}
	}

	/**
	 * Only key-down events are examined; all others return false and pass through.
	 */
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event)
	{
		int action = event.getAction();
		if(action != KeyEvent.ACTION_DOWN) return false;

		switch(keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_DOWN:
			{
				// Consume down presses while no panel is open
				if(lastClickedView == null)
					return true;
			}
		}

		return false;
	}

	@Override
	public final void onTileSelected(@NonNull PlayableItemDataModel item)
	{
		// Do nothing
	}

	@Override
	public final void onTileFocused(@NonNull PlayableItemDataModel item)
	{
		// Do nothing
	}

	/**
	 * Returns false so long clicks on row tiles are not consumed.
	 */
	@Override
	public final boolean onTileLongClick(@NonNull PlayableItemDataModel item)
	{
		return false;
	}

	@Override
	public final void onTileClicked(@NonNull PlayableItemDataModel item, int x, int y, String folderId, boolean inFolder)
	{
		// Do nothing
	}
}
