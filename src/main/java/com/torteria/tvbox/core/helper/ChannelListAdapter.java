/*
 * Binds channel rows for a RecyclerView, showing each channel's logo, name, number and the EPG
 * entry airing now, with the row layout chosen by ItemType. Except on tablets and TV devices,
 * bindEpg fills in the programme title, time range, season/episode and progress. It then reposts
 * itself every second on the adapter's main-thread Handler, and attach, detach and recycling start
 * and stop that loop. focus and unfocus switch the selected look: the side line, the push views
 * and the logo color filter. Each visibility change is reported to CoreApplication, and clicks go
 * to the fragment as an OnChannelActionsListener.
 */
package com.torteria.tvbox.core.helper;

import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.android.R;

public class ChannelListAdapter extends ObservableListAdapter<ChannelDataModel, ChannelListAdapter.ChannelViewHolder>
{
	// region Constants

	public enum ItemType
	{
		/**
		 * DEFAULT inflates the plain channel row, while CHANNEL and CHANNEL_PUSH inflate the
		 * switch row; CHANNEL_PUSH also shows or hides the push views as focus changes.
		 */
		DEFAULT,
		CHANNEL,
		CHANNEL_PUSH
	}

	// endregion

	// region Data

	public final ItemType itemType;
	/**
	 * Bound to the main looper so each posted refresh runs on the UI thread, where row views may
	 * be changed; every holder of this adapter shares it and removes only its own runnable.
	 */
	public final Handler  handler;

	/**
	 * Receives row clicks and must implement OnChannelActionsListener, or onClick throws
	 * ClassCastException; while it is null, clicks are ignored.
	 */
	public Fragment fragment;

	// endregion

	// region Construction and destruction

	public ChannelListAdapter()
	{
		this (ItemType.DEFAULT);
	}

	public ChannelListAdapter(ItemType itemType)
	{
		super(new DiffItemCallback<>());

		this.itemType = itemType;

		this.handler = new Handler(Looper.getMainLooper());

		// Field initializers run before this body, so colorFilterReady ends up false despite its
		// declared true, and applyLogoFilter does nothing until a caller sets it to true.
		this.colorFilterReady = false;
	}

	// endregion

	// region Methods

	@Override
	public final long getItemId(int position)
	{
		final ChannelDataModel channel = getChannel(position);

		if (channel == null)
		{
			// Out-of-range positions map to Long.MIN_VALUE instead of throwing.
			return Long.MIN_VALUE;
		}

		return channel.id;
	}

	public final ChannelDataModel getChannel(int position)
	{
		// Returning null for out-of-range positions spares getItemId and onBindViewHolder their
		// own bounds checks; bind(null) then only clears the holder's channel reference.
		if ((position < 0) || (position >= getItemCount()))
		{
			return null;
		}

		return getItem(position);
	}

	// endregion

	// region Overriding methods

	@Override
	public final void onBindViewHolder(@NonNull ChannelViewHolder holder, int position)
	{
		holder.bind(getChannel(position));
	}

	@Override
	public final void onBindViewHolder(@NonNull ChannelViewHolder holder, int position, @NonNull List<Object> payloads)
	{
		// An empty payload list means a full rebind from the current list item.
		if (payloads.isEmpty())
		{
			holder.bind(getChannel(position));
			return;
		}

		// Each payload is cast to ChannelDataModel and bound in turn, so a payload of another type
		// throws ClassCastException; with several payloads, the last one stays bound.
		for (final Object payload : payloads)
		{
			holder.bind((ChannelDataModel)payload);
		}
	}

	@NonNull
	@Override
	public final ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		final int layoutId = (((itemType == ItemType.CHANNEL) || (itemType == ItemType.CHANNEL_PUSH)) ? R.layout.ref_layout_adapter_item_channel_switch :
		                      R.layout.ref_layout_adapter_item_channel);
		return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
	}

	@Override
	public final void onViewRecycled(@NonNull ChannelViewHolder holder)
	{
		final ChannelListAdapter adapter = holder.getAdapter();

		// Stops this row's refresh loop so a recycled holder stops updating EPG text for a channel
		// it no longer shows.
		adapter.handler.removeCallbacks(holder.refreshRunnable);

		if (holder.logoView != null)
		{
			Picasso.get().cancelRequest(holder.logoView);
		}

		if (adapter.itemType == ItemType.CHANNEL_PUSH)
		{
			if (holder.pushViews != null)
			{
				holder.pushViews.setVisibility(View.GONE);
			}
		}

		// Reports the channel last bound, which is null if the holder was bound to an out-of-range
		// position.
		CoreApplication.instance.onEpgVisibilityChanged(holder.channel, CoreApplication.EpgVisibility.INVISIBLE);
	}

	// endregion

	public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener
	{
		// region Data

		public final ImageView logoView;
		public final TextView  titleView;
		public final TextView  nameView;
		public final TextView  timeView;
		public final TextView  seasonEpisodeView;
		public final TextView  noInfoView;
		public final SeekBar   seekBar;
		public final View      sideLine;

		/**
		 * These and the final views above all come from findViewById, so any of them is null when
		 * the inflated layout lacks that id, and every use checks for null.
		 */
		public       Group  pushViews         = null;
		public       TextView lcnView           = null;
		public       ImageView cartIcon        = null;

		public ChannelDataModel channel;

		/**
		 * A single Runnable instance per holder lets removeCallbacks cancel exactly this row's
		 * pending refresh; bindEpg and clearEpg repost it, forming a one-second loop.
		 */
		public final Runnable refreshRunnable = this::bindEpg;

		// endregion

		// region Construction and destruction

		public ChannelViewHolder(View itemView)
		{
			super(itemView);

			sideLine          = itemView.findViewById(R.id.channelItemSideLine);
			logoView          = itemView.findViewById(R.id.channelItemLogo);
			titleView         = itemView.findViewById(R.id.channelItemTitle);
			nameView          = itemView.findViewById(R.id.channelItemName);
			timeView          = itemView.findViewById(R.id.channelItemTime);
			seasonEpisodeView = itemView.findViewById(R.id.channelItemSeasonEpisode);
			noInfoView        = itemView.findViewById(R.id.channelItemNoInformation);
			seekBar           = itemView.findViewById(R.id.channelItemSeekBar);

			pushViews         = itemView.findViewById(R.id.channelItemPushViews);
			lcnView           = itemView.findViewById(R.id.channelItemLCN);
			cartIcon          = itemView.findViewById(R.id.channelItemCart);

			// Channel click/focus actions processing
			if (CoreUtils.isTvDevice())
			{
				// The focus listener is only registered on TV, so other devices never get
				// onFocusChange calls.
				itemView.setOnFocusChangeListener(this);
			}
			if ((seekBar != null) && !CoreUtils.isTvDevice())
			{
				// Keep the progress bar from reacting to touches
				seekBar.setOnTouchListener((view, event) -> true);
			}

			itemView.setOnClickListener(this);

			// Stop the refresh loop while the row is off the window, and start it again on return.
			itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
			{
				@Override
				public void onViewAttachedToWindow(View view)
				{
					// Tablets skip the loop here, just as bind calls bindEpg only off tablets.
					if ((channel != null) && !CoreUtils.isTablet())
					{
						bindEpg();
					}
				}

				@Override
				public void onViewDetachedFromWindow(View view)
				{
					getAdapter().handler.removeCallbacks(refreshRunnable);
				}
			});
		}

		// endregion

		// region Helper methods

		// Bind channel to this ViewHolder and perform additional maintenance
		public final void bind(ChannelDataModel channel)
		{
			this.channel = channel;

			// A null channel only clears the reference; the views keep their old content until a
			// later bind.
			if (channel != null)
			{
				if (logoView != null)
				{
					UiUtils.loadImage(channel.sortName, logoView);
				}

				CoreApplication.instance.onEpgVisibilityChanged(this.channel, CoreApplication.EpgVisibility.VISIBLE);

				if (getAdapter().itemType == ItemType.CHANNEL_PUSH)
				{
					if (pushViews != null)
					{
						pushViews.setVisibility(View.GONE);
					}
				}

				if (!CoreUtils.isTablet())
				{
					bindEpg();
				}

				// On tablets the archived flag drives the selected look: archived rows get focus()
				// and the rest get unfocus().
				if (CoreUtils.isTablet())
				{
					if (this.channel.archived)
					{
						focus();
					}
					else
					{
						unfocus();
					}
				}

				// Runs after focus/unfocus so the filter follows archived directly: cleared for
				// archived rows, applied to the rest.
				if (getAdapter().useColorFilter)
				{
					applyLogoFilter(this.channel.archived);
				}

				if (lcnView != null)
				{
					lcnView.setText(String.valueOf(this.channel.lcn));
				}
				if (nameView != null)
				{
					nameView.setText(channel.name);
				}
				if (cartIcon != null)
				{
					cartIcon.setVisibility(View.GONE);
				}

				if (sideLine != null)
				{
					// Only the background is reset here; whether the side line is visible is left
					// to focus and unfocus.
					sideLine.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

		public final void bindEpg()
		{
			// With no channel the logo and EPG are cleared, and clearEpg still reposts the
			// refresh, so the loop keeps ticking until the view detaches or is recycled.
			if (channel == null)
			{
				if (logoView != null)
				{
					logoView.setImageDrawable(null);
				}

				clearEpg();
				return;
			}

			if (noInfoView != null)
			{
				noInfoView.setVisibility(View.GONE);
			}

			// EPG details are not filled in on TV devices
			if (CoreUtils.isTvDevice())
			{
				// Returning before the repost at the end means no refresh loop runs on TV devices.
				return;
			}

			final EpgDataModel e;
			// The channel now playing takes its EPG from the application's current entry; other
			// channels are looked up for the current wall-clock time on each tick.
			if (channel.id == CoreApplication.instance.getCurrentItemId())
			{
				e = CoreApplication.instance.getCurrentEpg();
			}
			else
			{
				e = CoreApplication.instance.findEpgForChannel(channel, System.currentTimeMillis());
			}
			if (e == null)
			{
				clearEpg();
				return;
			}

			final TileData data = new TileData(new PlayableItemDataModel(e), true, itemView.getContext());

			if (titleView != null)
			{
				titleView.setText(data.title);
			}
			if (timeView != null)
			{
				// Example: startText "20:00" and endText "21:30" give "20:00 - 21:30". The text is
				// empty, and the view hidden, only when both sides are empty, so a single empty
				// side still shows the dash.
				final String timeFrame = (TextUtils.isEmpty(data.startText) && TextUtils.isEmpty(data.endText)) ? "" :
				                         data.startText + " - " + data.endText;
				timeView.setText(timeFrame);

				timeView.setVisibility(TextUtils.isEmpty(timeFrame) ? View.GONE : View.VISIBLE);
			}
			if (seasonEpisodeView != null)
			{
				final String seasonEpisode = data.getSeasonEpisode();
				seasonEpisodeView.setText(seasonEpisode);

				seasonEpisodeView.setVisibility(TextUtils.isEmpty(seasonEpisode) ? View.GONE : View.VISIBLE);
			}
			if (seekBar != null)
			{
				seekBar.setProgress(data.progress);
				seekBar.setSecondaryProgress(data.secondaryProgress);

				seekBar.setVisibility(View.VISIBLE);
			}

			// Post next refresh of data
			final ChannelListAdapter adapter = getAdapter();

			// Removing first keeps at most one pending refresh per holder, even when bindEpg runs
			// again before the last one fired.
			adapter.handler.removeCallbacks(refreshRunnable);
			adapter.handler.postDelayed(refreshRunnable, 1000);
		}

		// endregion

		// region Helper methods

		public final void unfocus()
		{
			// Undoes focus(): clears the selection, applies the logo filter, hides the push views
			// and side line, and reports the channel as just VISIBLE.
			itemView.setSelected(false);

			final ChannelListAdapter adapter = getAdapter();

			if (adapter.useColorFilter)
			{
				applyLogoFilter(false);
			}

			if (adapter.itemType == ItemType.CHANNEL_PUSH)
			{
				if (pushViews != null)
				{
					pushViews.setVisibility(View.GONE);
				}
			}

			if (sideLine != null)
			{
				sideLine.setVisibility(View.GONE);
			}

			CoreApplication.instance.onEpgVisibilityChanged(channel, CoreApplication.EpgVisibility.VISIBLE);
		}

		public final void focus()
		{
			// Marks the row selected, removes the logo filter, shows the push views (CHANNEL_PUSH
			// only) and the side line, and reports FOCUSED.
			itemView.setSelected(true);

			final ChannelListAdapter adapter = getAdapter();

			if (adapter.useColorFilter)
			{
				applyLogoFilter(true);
			}

			if (adapter.itemType == ItemType.CHANNEL_PUSH)
			{
				if (pushViews != null)
				{
					pushViews.setVisibility(View.VISIBLE);
				}
			}

			if (sideLine != null)
			{
				sideLine.setVisibility(View.VISIBLE);
			}

			CoreApplication.instance.onEpgVisibilityChanged(channel, CoreApplication.EpgVisibility.FOCUSED);
		}

		// endregion

		// region Private methods

		public final void clearEpg()
		{
			// Blanks the EPG text, shows the no-information view and hides a zeroed progress bar,
			// then keeps the refresh loop alive so EPG data that appears later is shown within
			// about a second.
			if (titleView != null)
			{
				titleView.setText(null);
			}
			if (timeView != null)
			{
				timeView.setText(null);
			}
			if (seasonEpisodeView != null)
			{
				seasonEpisodeView.setText(null);
			}
			if (noInfoView != null)
			{
				noInfoView.setVisibility(View.VISIBLE);
			}
			if (seekBar != null)
			{
				seekBar.setProgress(NONE);
				seekBar.setSecondaryProgress(NONE);

				seekBar.setVisibility(View.GONE);
			}

			// Post next refresh of data
			final ChannelListAdapter adapter = getAdapter();

			adapter.handler.removeCallbacks(refreshRunnable);
			adapter.handler.postDelayed(refreshRunnable, 1000);
		}

		public final void applyLogoFilter(boolean isFocused)
		{
			// While colorFilterReady is false, no view is touched.
			if (!getAdapter().colorFilterReady)
			{
				return;
			}

			if (logoView != null)
			{
				// A null filter shows the logo unchanged; unfocused logos get the adapter's
				// colorFilter, which may itself be null.
				logoView.setColorFilter(isFocused ? null : getAdapter().colorFilter);
			}
		}

		private ChannelListAdapter getAdapter()
		{
			return ChannelListAdapter.this;
		}

		// endregion

		// region View.OnClickListener

		@Override
		public final void onClick(View view)
		{
			// Clicks before a fragment is set are dropped; the channel passed on may be null.
			if (fragment == null)
			{
				return;
			}

			((OnChannelActionsListener)fragment).onChannelClick(channel);
		}

		// endregion

		// region View.OnFocusChangeListener

		@Override
		public final void onFocusChange(View view, boolean hasFocus)
		{
			// Focus maps straight to FOCUSED, and losing it maps to VISIBLE.
			final CoreApplication.EpgVisibility visibility =
					hasFocus ? CoreApplication.EpgVisibility.FOCUSED : CoreApplication.EpgVisibility.VISIBLE;

			CoreApplication.instance.onEpgVisibilityChanged(channel, visibility);
		}

		// endregion

		// region Constants

		public static final int NONE = 0;

		// endregion
	}

	// region Logo color filter

	public boolean               useColorFilter   = false;
	/**
	 * colorFilter reaches unfocused logos only when useColorFilter is set and colorFilterReady is
	 * true.
	 */
	public PorterDuffColorFilter colorFilter      = null;
	public boolean               colorFilterReady = true;

	// endregion

	public interface OnChannelActionsListener
	{
		void onChannelClick(ChannelDataModel channel);
	}
}
