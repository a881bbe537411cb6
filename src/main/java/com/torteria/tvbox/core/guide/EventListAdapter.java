/*
 * Feeds a RecyclerView with EPG event models and turns each model into one row. The view type
 * returned by getItemViewType is itself a layout resource id, which onCreateViewHolder passes to
 * EncoderHelper.inflateView. Each EventViewHolder looks up its optional child views once, fills
 * them in bind, and resets text, images and progress in clearViews when the row is recycled.
 * Clicks on the row, the status icon or the action view go to the attached fragment, which has to
 * implement OnEpgClickListener.
 */
package com.torteria.tvbox.core.guide;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.DiffItemCallback;
import com.squareup.picasso.Picasso;

import mv.medianet.app.android.R;

import app.util2.EncoderHelper;

public class EventListAdapter extends ObservableListAdapter<EpgCacDataModel, EventListAdapter.EventViewHolder>
{
	/**
	 * Callbacks the attached fragment receives. Row and status clicks also carry the model's
	 * secondary or primary ClickAction.
	 */
	public interface OnEpgClickListener
	{
		void onItemClick(EpgCacDataModel cacModel, EpgCacDataModel.ClickAction action);

		void onStatusClick(EpgCacDataModel cacModel, EpgCacDataModel.ClickAction action);

		void onActionClick(EpgCacDataModel cacModel);
	}

	/**
	 * Receives every click from the rows. While null, clicks are ignored. It is cast to
	 * OnEpgClickListener on each click, so a fragment that does not implement it throws
	 * ClassCastException.
	 */
	public Fragment fragment = null;
	/**
	 * Read only while useCustomLayout is true. The default -1 is not a layout id, so set both
	 * fields together.
	 */
	public int      customLayoutId = -1;

	public boolean useCustomLayout = false;

	public EventListAdapter()
	{
		super(new DiffItemCallback<>());
	}

	@NonNull
	@Override
	public final EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// viewType is the layout resource id chosen in getItemViewType, not a small index.
		View view = EncoderHelper.inflateView(parent, viewType, parent, false);
		return new EventViewHolder(view);
	}

	@Override
	public final void onBindViewHolder(@NonNull EventViewHolder holder, int position)
	{
		holder.bind(getModelAt(position));
	}

	@Override
	public final void onViewRecycled(@NonNull EventViewHolder holder)
	{
		// Cancelling pending Picasso loads on recycle keeps a late image from landing in a row
		// that now shows another event.
		holder.clearViews();

		if (holder.screenshotView != null)
			Picasso.get().cancelRequest(holder.screenshotView);
	}

	@Override
	public final long getItemId(int position)
	{
		return getModelAt(position).getId();
	}

	@Override
	public final int getItemViewType(int position)
	{
		return useCustomLayout ? customLayoutId: R.layout.ref_layout_adapter_item_epg_event;
	}

	/**
	 * Gives null for an out-of-range index instead of throwing. bind treats a null model by
	 * clearing the row.
	 */
	public final EpgCacDataModel getModelAt(int index)
	{
		try
		{
			return getItem(index);
		}

		catch (IndexOutOfBoundsException e)
		{
			return null;
		}
	}

	public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener
	{
		public static final int INITIAL_INDEX = 0;

		/**
		 * Every view field stays null when the inflated layout lacks the matching id, so each use
		 * below is guarded.
		 */
		public ImageView statusView      = null, npvrStatusView = null, screenshotView = null, reminderView = null;

		public TextView startTimeView = null, startDateView = null, titleView = null, subTitleView = null, seasonEpisodeView = null, descriptionView = null, genreView = null, releaseYearView = null, imdbView = null;

		public SeekBar seekBar = null;

		public final View sideLineView;
		public View actionView = null, innerContainer = null;

		public EpgCacDataModel model;

		public EventViewHolder(View itemView)
		{
			super(itemView);

			sideLineView = itemView.findViewById(R.id.epgEventSideLine);

			statusView = itemView.findViewById(R.id.epgEventStatus);

			startTimeView = itemView.findViewById(R.id.epgEventStartTime);

			startDateView = itemView.findViewById(R.id.epgEventStartDate);

			titleView = itemView.findViewById(R.id.epgEventTitle);

			subTitleView = itemView.findViewById(R.id.epgEventSubTitle);

			actionView = itemView.findViewById(R.id.epgEventAction);

			seasonEpisodeView = itemView.findViewById(R.id.epgEventSeasonEpisode);

			npvrStatusView = itemView.findViewById(R.id.epgEventNpvrStatus);

			reminderView = itemView.findViewById(R.id.epgEventReminder);

			innerContainer = itemView.findViewById(R.id.epgEventInnerContainer);

			screenshotView = itemView.findViewById(R.id.epgEventScreenshot);

			seekBar = itemView.findViewById(R.id.epgEventSeekBar);

			descriptionView = itemView.findViewById(R.id.epgEventDescription);

			genreView = itemView.findViewById(R.id.epgEventGenre);

			releaseYearView = itemView.findViewById(R.id.epgEventReleaseYear);

			imdbView = itemView.findViewById(R.id.epgEventIMDb);

			// The row, the action view and the status view share this holder as click listener.
			// onClick tells them apart by identity.
			itemView.setOnClickListener(this);

			itemView.setOnFocusChangeListener(this);

			if (actionView != null)
				actionView.setOnClickListener(this);

			if (statusView != null)
				statusView.setOnClickListener(this);
		}

		public final void bind(final EpgCacDataModel cacModel)
		{
			// Stores and tests the model in one step. A null model leaves the row cleared and the
			// model field null.
			if ((this.model = cacModel) == null)
			{
				clearViews();
				return;
			}

			final long currentUtcTimestamp = System.currentTimeMillis();

			// An event starting at 1000 with now at 1000 counts as started and activates the row.
			// A start of 1001 does not.
			final boolean isStarted = model.startTime <= currentUtcTimestamp;

			itemView.setActivated(isStarted);

			if (startTimeView != null)
				startTimeView.setText(model.startTime2);

			// The date view shows the model's endTime2 text.
			if (startDateView != null)
				startDateView.setText(model.endTime2);

			if (titleView != null)
				titleView.setText(model.title);

			if (seasonEpisodeView != null)
				seasonEpisodeView.setText(model.subtitle);

			final boolean isFavorite = model.favorite;

			if (statusView != null)
			{
				final int startOffset = model.startOffset;

				// startOffset is used as a drawable resource id. Zero means no icon, and INVISIBLE
				// keeps the icon's space in the layout.
				if (startOffset == 0)
				{
					statusView.setImageDrawable(null);
					statusView.setVisibility(View.INVISIBLE);
				}

				else
				{
					statusView.setImageResource(startOffset);
					statusView.setVisibility(View.VISIBLE);
				}

				// The status icon's selected state follows the favorite flag.
				statusView.setSelected(isFavorite);
			}

			if (npvrStatusView != null)
			{
				final int endOffset = model.endOffset;

				if (endOffset == 0)
				{
					npvrStatusView.setImageDrawable(null);
					npvrStatusView.setVisibility(View.INVISIBLE);
				}

				else
				{
					npvrStatusView.setImageResource(endOffset);
					npvrStatusView.setVisibility(View.VISIBLE);
				}
			}

			if (reminderView != null)
				reminderView.setVisibility(model.recording ? View.VISIBLE : View.GONE);

			// Off TV devices the row's selected state mirrors the favorite flag. On TV it is left
			// to setSelectedState.
			if (!CoreUtils.isTvDevice())
				itemView.setSelected(isFavorite);

			if (sideLineView != null)
				sideLineView.setBackgroundColor(Color.TRANSPARENT);

			if (screenshotView != null)
			{
				final String imageUrl = model.imageUrl;

				if (!TextUtils.isEmpty(imageUrl))
					Picasso.get().load(imageUrl).into(screenshotView);
			}

			if (seekBar != null)
			{
				// flags is used as a long. If it is Long.MIN_VALUE, or DateUtils.isInRange reports
				// the current time within start and end, the stored seasonNumber is the progress.
				// Otherwise DateUtils.calculateProgress computes it with flags as the third
				// argument.
				final long recalculateInterval = model.flags;

				if (recalculateInterval == Long.MIN_VALUE || DateUtils.isInRange(System.currentTimeMillis(), model.startTime, model.endTime))
					seekBar.setProgress(model.seasonNumber);

				else
					seekBar.setProgress(DateUtils.calculateProgress(model.startTime, model.endTime, recalculateInterval));

				// The secondary progress always comes from episodeNumber.
				seekBar.setSecondaryProgress(model.episodeNumber);
			}

			if (descriptionView != null)
			{
				// The description text comes from thumbnailUrl. A null or empty value hides the
				// view with GONE, so the row collapses around it.
				final String description = model.thumbnailUrl;

				if (!TextUtils.isEmpty(description))
				{
					descriptionView.setText(description);
					descriptionView.setVisibility(View.VISIBLE);
				}

				else
				{
					descriptionView.setText(null);
					descriptionView.setVisibility(View.GONE);
				}
			}

			if (genreView != null)
			{
				// The genre text comes from logoUrl and the release year from posterUrl, with the
				// same hide-when-empty rule.
				final String genre = model.logoUrl;

				if (!TextUtils.isEmpty(genre))
				{
					genreView.setText(genre);
					genreView.setVisibility(View.VISIBLE);
				}

				else
				{
					genreView.setText(null);
					genreView.setVisibility(View.GONE);
				}
			}

			if (releaseYearView != null)
			{
				final String releaseYear = model.posterUrl;

				if (!TextUtils.isEmpty(releaseYear))
				{
					releaseYearView.setText(releaseYear);
					releaseYearView.setVisibility(View.VISIBLE);
				}

				else
				{
					releaseYearView.setText(null);
					releaseYearView.setVisibility(View.GONE);
				}
			}

			if (imdbView != null)
			{
				// A value of 0 or below hides the view. A positive value is formatted into
				// R.string.imdb and parsed as HTML in legacy mode.
				if (model.progressFraction > 0)
				{
					imdbView.setText(HtmlCompat.fromHtml(imdbView.getContext().getString(R.string.imdb, model.progressFraction), HtmlCompat.FROM_HTML_MODE_LEGACY));
					imdbView.setVisibility(View.VISIBLE);
				}

				else
				{
					imdbView.setText(null);
					imdbView.setVisibility(View.GONE);
				}
			}
		}

		public final void clearViews()
		{
			// The TextView and ImageView checks are separate, so text views lose their text and
			// image views lose their drawable and any pending load.
			for (final View view: new View[]{startTimeView, startDateView, seasonEpisodeView, titleView, subTitleView, screenshotView, descriptionView, genreView, releaseYearView, imdbView})
			{
				if (view != null)
				{
					if (view instanceof TextView)
						((TextView) view).setText(null);

					if (view instanceof ImageView)
					{
						final ImageView imageView = (ImageView) view;
						imageView.setImageDrawable(null);
						Picasso.get().cancelRequest(imageView);
					}
				}
			}

			// Progress is reset to 0 so a reused row never shows the previous event's progress.
			if (seekBar != null)
			{
				seekBar.setProgress(0);

				seekBar.setSecondaryProgress(0);
			}
		}

		/**
		 * Drives the row's own selected state and shows the side line only while selected.
		 */
		public final void setSelectedState(final boolean start)
		{
			itemView.setSelected(start);

			if (sideLineView != null)
				sideLineView.setVisibility(start ? View.VISIBLE: View.GONE);

			// The inner container is shown while selected and hidden otherwise.
			if (innerContainer != null)
				innerContainer.setVisibility(start ? View.VISIBLE: View.GONE);
		}

		@Override
		public final void onClick(final View v)
		{
			if (fragment == null)
				return;

			// A row click passes the model's secondaryAction, while a status icon click passes its
			// primaryAction.
			if (v == itemView)
				((OnEpgClickListener) fragment).onItemClick(model, model.secondaryAction);

			else if (v == statusView)
				((OnEpgClickListener) fragment).onStatusClick(model, model.primaryAction);

			else if (v == actionView)
				((OnEpgClickListener) fragment).onActionClick(model);
		}

		@Override
		public final void onFocusChange(final View v, final boolean hasFocus)
		{
			// Focus changes need no handling in this list.
		}
	}
}
