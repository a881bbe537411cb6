/*
 * Fills a screen's item panel from a TileData built for the shown item. The constructor looks each
 * view up once, and any of them may be absent (null); every later use checks for null first.
 * updateInfo and setUiStatus drive visibility: the root view shows or hides by status, each text
 * view hides when its text is empty, and the cast and crew header and grid hide when there are no
 * persons. clear empties everything, and release also detaches the adapter from the grid.
 */
package com.torteria.tvbox.core.helper;

import android.animation.ValueAnimator;
import androidx.core.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The information panel of a programme or VOD item (title, info line, description, age rating,
 * subtitles, cast and crew) inside a screen's layout: the EPG, event details, the channel list.
 */
public class PlayableItemInfoController
{
	/**
	 * HIDDEN makes the root view INVISIBLE, so it keeps its layout space. COLLAPSED and FULL both
	 * make it VISIBLE; setExpanded maps true to FULL and false to COLLAPSED.
	 */
	public enum UiStatus
	{
		HIDDEN,
		COLLAPSED,
		FULL
	}

	public enum Guidelines
	{
		TOP,
		RIGHT
	}

	public enum ShownIn
	{
		TV_EPG,
		EPG_DETAILS,
		CHANNEL_LIST
	}

	public final View rootView;
	public final boolean compact;
	public final TextView titleView;
	public final TextView infoLineView;
	public final TextView descriptionView;
	public final TextView ageRatingView;
	public final TextView subtitlesView;
	public final TextView messageView;
	public final RecyclerView castCrewGrid;
	public final View castCrewHeader;
	/**
	 * The adapter is attached in the constructor only when the grid exists, but lists are
	 * submitted to it either way.
	 */
	public final PersonAdapter castCrewAdapter = new PersonAdapter();
	public final ViewGroup guidelineLayout;
	public final Guideline topGuideline;
	/** The top guideline's begin offset and percent as the layout gives them */
	public final Pair<Integer, Float> defaultTopGuideline;
	public TextView nextItemTitleText = null;
	public TextView nextItemTimerText = null;
	public TextView nextItemSeasonText = null;
	public View nextItemImage = null;
	public ShownIn shownIn = ShownIn.TV_EPG;
	public ShownIn shownInType = ShownIn.TV_EPG;
	public boolean keepOpen = false;
	public boolean detailsEnabled = true;
	public boolean expanded = false;
	public UiStatus uiStatus = UiStatus.HIDDEN;
	public PlayableItemDataModel item = null;

	public PlayableItemInfoController(View rootView, boolean compact)
	{
		this.rootView = rootView;
		this.compact = compact;
		titleView = find(rootView, mv.medianet.app.android.R.id.itemInfoTitle);
		infoLineView = find(rootView, mv.medianet.app.android.R.id.itemInfoInfoLine);
		descriptionView = find(rootView, mv.medianet.app.android.R.id.itemInfoDescription);
		ageRatingView = find(rootView, mv.medianet.app.android.R.id.itemInfoAgeRating);
		subtitlesView = find(rootView, mv.medianet.app.android.R.id.itemInfoSubtitles);
		messageView = find(rootView, mv.medianet.app.android.R.id.channelItemNoInformation);
		castCrewGrid = find(rootView, mv.medianet.app.android.R.id.castCrewGrid);
		castCrewHeader = find(rootView, mv.medianet.app.android.R.id.castCrewHeader);
		// Null when the root view is not a ViewGroup.
		guidelineLayout = (rootView instanceof ViewGroup) ? (ViewGroup) rootView : null;
		topGuideline = find(rootView, mv.medianet.app.android.R.id.itemInfoTopGuideline);
		final ConstraintLayout.LayoutParams topParams = (topGuideline == null) ? null : (ConstraintLayout.LayoutParams) topGuideline.getLayoutParams();
		// Without the guideline, or without its params, this falls back to (0, 0.0F).
		defaultTopGuideline = (topParams == null) ? new Pair<>(0, 0.0F) : new Pair<>(topParams.guideBegin, topParams.guidePercent);
		if (castCrewGrid != null) castCrewGrid.setAdapter(castCrewAdapter);
	}

	/**
	 * The cast is unchecked, so a view of another class under the id fails with ClassCastException
	 * where the result is assigned, not here.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, int id)
	{
		return (root == null) ? null : (T) root.findViewById(id);
	}

	/** Shows an item; position is the playback position (Long.MAX_VALUE live, Long.MIN_VALUE none) */
	public final void updateInfo(PlayableItemDataModel item, UiStatus uiStatus, long position)
	{
		this.item = item;
		// The status is applied before the null check, so a null item still changes the root
		// view's visibility before everything is cleared.
		setUiStatus(uiStatus);
		if (item == null)
		{
			clear();
			return;
		}
		// Images are allowed and the template is NONE here, but only the texts are used.
		final TileData data = new TileData(item, true, rootView.getContext());
		setText(titleView, data.title);
		setText(infoLineView, data.getInfoLine());
		setText(descriptionView, data.description);
		setText(ageRatingView, data.getAgeRating());
		setText(subtitlesView, data.getSubtitles());
		// The no-information message is hidden whenever an item is shown; clear leaves it as it
		// is.
		if (messageView != null) messageView.setVisibility(View.GONE);

		final List<PersonDataModel> persons = new ArrayList<>();
		// Persons come only from a programme or a VOD item, so channel, group and trailer items
		// show no cast or crew.
		final ItemMetadataData metadata = (item.hasEpg() ? item.epg.metadata : (item.hasVodItem() ? item.vodItem.metadata : null));
		// With detailsEnabled false the list stays empty, which hides both the header and the
		// grid.
		if ((metadata != null) && detailsEnabled)
		{
			persons.addAll(metadata.cast);
			persons.addAll(metadata.crew);
		}
		castCrewAdapter.submitList(persons);
		if (castCrewHeader != null) castCrewHeader.setVisibility(persons.isEmpty() ? View.GONE : View.VISIBLE);
		if (castCrewGrid != null) castCrewGrid.setVisibility(persons.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private static void setText(TextView view, String text)
	{
		if (view == null) return;
		view.setText(text);
		// GONE rather than INVISIBLE, so an empty or null text gives up its space in the layout.
		view.setVisibility(android.text.TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public final void setUiStatus(UiStatus uiStatus)
	{
		this.uiStatus = uiStatus;
		if (rootView != null) rootView.setVisibility(uiStatus == UiStatus.HIDDEN ? View.INVISIBLE : View.VISIBLE);
	}

	public final void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
		setUiStatus(expanded ? UiStatus.FULL : UiStatus.COLLAPSED);
	}

	/** An animator moving a guideline of the panel's layout to offset pixels; null when the layout lacks it */
	public final ValueAnimator animateGuideline(Guidelines guideline, int offset)
	{
		final Guideline view = (guideline == Guidelines.TOP) ? topGuideline : null;
		if (view == null) return null;
		// The animator is returned unstarted and runs from the guideline's current begin offset.
		// For example, 0 to 200 calls setGuidelineBegin with each int value in between.
		final ValueAnimator animator = ValueAnimator.ofInt(((ConstraintLayout.LayoutParams) view.getLayoutParams()).guideBegin, offset);
		animator.addUpdateListener(update -> view.setGuidelineBegin((Integer) update.getAnimatedValue()));
		return animator;
	}

	public final void clear()
	{
		item = null;
		setText(titleView, null);
		setText(infoLineView, null);
		setText(descriptionView, null);
		setText(ageRatingView, null);
		setText(subtitlesView, null);
		// A null list empties the adapter.
		castCrewAdapter.submitList(null);
		if (castCrewHeader != null) castCrewHeader.setVisibility(View.GONE);
		if (castCrewGrid != null) castCrewGrid.setVisibility(View.GONE);
	}

	public final void release()
	{
		clear();
		// Detaching the adapter lets the grid drop its hold on the adapter's views.
		if (castCrewGrid != null) castCrewGrid.setAdapter(null);
	}
}
