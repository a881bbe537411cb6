/*
 * Renders a channel's EPG events as tiles in a RecyclerView ListAdapter, and works out list
 * changes through the DiffUtil callback it is given. Each holder shows an image, a start time, a
 * title and a now-playing marker. That marker follows the favorite flag which
 * PlayerEventLineController sets on events spanning the player position. Clicking a tile resumes
 * playback of that event, and on TV devices focus scales the tile up and down.
 */
package com.torteria.tvbox.core.player;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.DranotoTile;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import mv.medianet.app.android.R;

import app.util2.EncoderHelper;

// Needed for in-player EPGs
public class PlayerEventLineAdapter extends ListAdapter<EpgDataModel, PlayerEventLineAdapter.PlayerEventLineViewHolder>
{
	/**
	 * Applied to DranotoTile item views when they are created, so it must be set before the first
	 * view holder is made.
	 */
	public GroupDataModel.TemplateType templateType = null;

	public PlayerEventLineAdapter(@NonNull DiffUtil.ItemCallback<EpgDataModel> diffCallback)
	{
		super(diffCallback);
	}

	@Override
	public final @NonNull PlayerEventLineAdapter.PlayerEventLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Subviews are looked up once per holder. Any id missing from the layout leaves its field
		// null, and onBindViewHolder checks for that. Clicks are handled on every device, but
		// focus scaling is attached only on TV devices.
		View itemView = EncoderHelper.inflateView(parent, R.layout.adapter_item_player_event_line, parent, false);
		PlayerEventLineViewHolder result = new PlayerEventLineViewHolder(itemView);
		result.imageView = itemView.findViewById(R.id.playableItemImage);
		result.titleView = itemView.findViewById(R.id.eventLineTitle);
		result.startTimeView = itemView.findViewById(R.id.eventLineStartTime);
		result.nowPlayingView = itemView.findViewById(R.id.nowPlaying);

		itemView.setOnClickListener(result);
		if(CoreUtils.isTvDevice())
			itemView.setOnFocusChangeListener(result);

		if(itemView instanceof DranotoTile)
			((DranotoTile) itemView).setTemplateType(templateType);

		return result;
	}

	@Override
	public final void onBindViewHolder(@NonNull PlayerEventLineAdapter.PlayerEventLineViewHolder holder, int position)
	{
		// The holder keeps the event for its click handler. The event is wrapped in a
		// PlayableItemDataModel so TileData can build the image URL, start text and title.
		EpgDataModel item = getItem(position);

		holder.epg = item;

		TileData tileData = new TileData(new PlayableItemDataModel(item), holder.itemView.getContext());

		ImageView imageView = holder.imageView;
		if(imageView != null)
		{
			String url = tileData.imageUrl;
			// A null or empty URL shows the missing-logo drawable instead of starting a Picasso
			// load.
			if(TextUtils.isEmpty(url))
				imageView.setImageResource(R.drawable.ic_missing_channel_logo);
			else
				Picasso.get().load(url).into(imageView);
		}

		TextView startTimeView = holder.startTimeView;
		if(startTimeView != null)
			startTimeView.setText(tileData.startText);

		TextView titleView = holder.titleView;
		if(titleView != null)
			titleView.setText(tileData.title);

		View nowPlayingView = holder.nowPlayingView;
		if(nowPlayingView != null)
			nowPlayingView.setVisibility(item.favorite ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Cancels any pending Picasso load, so a late image never lands in a holder that has been
	 * reused for another event.
	 */
	@Override
	public final void onViewRecycled(@NonNull PlayerEventLineAdapter.PlayerEventLineViewHolder holder)
	{
		ImageView imageView = holder.imageView;
		if(imageView != null)
			Picasso.get().cancelRequest(imageView);
	}

	public class PlayerEventLineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnFocusChangeListener
	{
		public ImageView imageView;
		public TextView titleView;
		public TextView startTimeView;
		public View nowPlayingView;
		public EpgDataModel epg;

		public PlayerEventLineViewHolder(@NonNull View itemView)
		{
			super(itemView);

			imageView = null;
			titleView = null;
			startTimeView = null;
			nowPlayingView = null;
			epg = null;
		}

		/**
		 * Starts the clicked event from its bookmark, then tracks it if the application now has a
		 * current item.
		 */
		@Override
		public final void onClick(View view)
		{
			CoreApplication application = CoreApplication.instance;
			application.resumeFromBookmark(new PlayableItemDataModel(epg), false);

			PlayableItemDataModel currentItem = application.currentItem;
			if(currentItem != null)
				CoreApplication.instance.trackCurrentItem();
		}

		// Scales the tile up while it is focused
		@Override
		public final void onFocusChange(View view, boolean hasFocus)
		{
			// The running animation is cleared first, so quick focus changes don't stack scale
			// animations.
			itemView.clearAnimation();
			itemView.startAnimation(hasFocus ? UiUtils.scaleAnimation(CoreApplication.instance.appContext, 1, 1.2f) :
					UiUtils.scaleAnimation(CoreApplication.instance.appContext, 1.2f, 1));
		}
	}
}
