/*
 * Binds one channel row's events as tiles. Each tile's width is the event's gridWidth, and its
 * status icon is chosen from the current time, archive availability and watching bookmarks.
 * channelViewHolder, set by the owning row, links back to the channels adapter. A click can then
 * reach clickFragment and start playback through CoreApplication. Focus switches the tile's title
 * between bold and normal.
 */
package com.torteria.tvbox.core.horizontalEpg;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.EncoderHelper;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.List;

import mv.medianet.app.android.R;

public class MiveFenEventsAdapter extends ListAdapter<MiveFenDataModel, MiveFenEventsAdapter.CoreMiveFenEventsViewHolder>
{
	/**
	 * The owning TestViewHolder sets this link in its constructor. While it is null, clicks do
	 * nothing.
	 */
	public MiveFenChannelsAdapter.TestViewHolder channelViewHolder = null;

	public MiveFenEventsAdapter()
	{
		super(new DiffItemCallback<>());
	}

	@Override
	public long getItemId( int position )
	{
		MiveFenDataModel item = null;
		try
		{
			item = getItem(position);
		}
		catch( IndexOutOfBoundsException e )
		{
		}
		// A position outside the current list maps to RecyclerView.NO_ID instead of throwing.
		return item == null ? RecyclerView.NO_ID : item.id;
	}

	@Override
	public void onBindViewHolder( CoreMiveFenEventsViewHolder holder, int position )
	{
		MiveFenDataModel event = null;
		try
		{
			event = getItem(position);
		}
		catch( IndexOutOfBoundsException e )
		{
		}

		holder.event = event;

		TextView titleView = holder.titleView;
		ImageView statusIconView = holder.statusIconView;
		// An out-of-range position only clears the title and icon; the tile keeps the width from
		// its last bind.
		if( event == null )
		{
			if( titleView != null )
			{
				titleView.setText( null );
			}
			if( statusIconView != null )
			{
				statusIconView.setImageDrawable( null );
			}
		}
		else
		{
			int itemWidth = event.gridWidth;

			View itemView = holder.itemView;
			ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
			// The tile width comes straight from gridWidth, so tiles laid end to end match the
			// sums computed in alignToPosition.
			layoutParams.width = itemWidth;
			itemView.setLayoutParams( layoutParams );

			MiveFenDataModel channel = holder.event;
			channel.gridWidth = itemWidth;
			TileData tileData = new TileData(new PlayableItemDataModel(channel), itemView.getContext());

			if( titleView != null )
			{
				titleView.setText( tileData.title );
			}

			if( statusIconView != null )
			{
				CoreApplication coreApplication = CoreApplication.instance;
				long currentTime = System.currentTimeMillis();
				// The start is inclusive and the end exclusive. The activated check below uses
				// strict bounds on both ends, so at exactly startTime the tile shows the live icon
				// but is not activated.
				boolean isTimeCurrent = currentTime >= channel.startTime && currentTime < channel.endTime;

				boolean isRecordable = coreApplication.contentAccessControl.isArchiveAvailable( channel );
				List<BookmarkDataModel> watchingBookmarks = (List<BookmarkDataModel>) coreApplication.bookmarks.getValue();

				// Bookmarks are narrowed to TVRADIO entries for this event's channelId before the
				// latest one for this event is looked up.
				watchingBookmarks = Bookmarks.filterBookmarks( watchingBookmarks, BookmarkDataModel.Type.TVRADIO, channel.channelId );

				BookmarkDataModel latestEpgBookmark = Bookmarks.findLatestEpgBookmark(new java.util.ArrayList<>(watchingBookmarks), channel);


				int iconResId = 0;
				// Icons are chosen in this order: live, then nothing for future events, then
				// no-recording, completed, watching and recordable. Example: an event that ended
				// an hour ago, with archive available and no bookmark, gets the recordable icon.
				if( isTimeCurrent )
				{
					iconResId = R.drawable.ref_icon_epg_event_status_live;
				}
				else if( channel.startTime > currentTime )
				{
					//еще показывать плашку не нужно
				}
				else if( !isRecordable )
				{
					iconResId = R.drawable.ref_icon_epg_event_status_no_recording;
				}
				else if( Bookmarks.overlapsEpg( latestEpgBookmark, holder.event ) )
				{
					iconResId = R.drawable.ref_icon_epg_event_status_completed;
				}
				else if( latestEpgBookmark != null )
				{
					iconResId = R.drawable.ref_icon_epg_event_status_watching;
				}
				else
				{
					iconResId = R.drawable.ref_icon_epg_event_status_recordable;
				}

				// A value of 0 means no icon, so the view is cleared rather than keeping a
				// recycled tile's icon.
				if( iconResId != 0 )
				{
					statusIconView.setImageResource( iconResId );
				}
				else
				{
					statusIconView.setImageDrawable( null );
				}
			}

			long currentTime = System.currentTimeMillis();
			boolean isCurrent = channel.startTime < currentTime && channel.endTime > currentTime;
			itemView.setActivated( isCurrent );
		}
	}

	@Override
	public MiveFenEventsAdapter.CoreMiveFenEventsViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	{
		View v = EncoderHelper.inflateView(parent, R.layout.adapter_item_hori_epg_grid_channel_event, parent, false);
		return new MiveFenEventsAdapter.CoreMiveFenEventsViewHolder(v);
	}

	@Override
	public void onViewRecycled( MiveFenEventsAdapter.CoreMiveFenEventsViewHolder holder )
	{
		TextView titleView = holder.titleView;
		if( titleView != null )
		{
			titleView.setText(null);
		}
		ImageView statusIconView = holder.statusIconView;
		if( statusIconView != null )
		{
			statusIconView.setImageDrawable(null);
		}
	}

	public class CoreMiveFenEventsViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener
	{
		public static final int defaultFlag = 0;

		public final TextView titleView;
		public final ImageView statusIconView;

		public MiveFenDataModel event = null;

		public CoreMiveFenEventsViewHolder( View v )
		{
			super(v);

			titleView = v.findViewById(R.id.epgGridChannelEventTitle);
			statusIconView = v.findViewById(R.id.epgGridChannelEventStatusIcon);

			// The holder is its own focus and click listener, set once when the view is created.
			v.setOnFocusChangeListener( this );

			v.setOnClickListener( this );
		}

		@Override
		public void onClick( View view )
		{
			MiveFenChannelsAdapter.TestViewHolder channelViewHolder = MiveFenEventsAdapter.this.channelViewHolder;
			if( channelViewHolder != null )
			{
				MiveFenDataModel event = this.event;
				CoreMiveFenFragment fragment = channelViewHolder.getOuterAdapter().clickFragment;
				if( fragment != null )
				{
					// Playback uses the fragment's selected row channel, not necessarily the row
					// that owns this tile.
					MiveFenChannelsAdapter.TestViewHolder holder = fragment.selectedHolder;
					if( holder != null )
					{
						CoreApplication app = CoreApplication.instance;
						MiveFenChannelDataModel channelData = holder.channel;
						long id = channelData == null ? Long.MIN_VALUE : channelData.id;
						ChannelDataModel channel = app.findChannel(id);
						if( channel != null )
						{
							// Demo users only refresh the fragment; no playback starts.
							if (app.isDemoUser())
							{
								fragment.onDataChanged();
							}
							else
							{
								if( event != null )
								{
									long currentTime = System.currentTimeMillis();
									// The event is resumed only if it started in the past, is
									// live, began within channel.index milliseconds of now, and
									// now lies outside its range. Example: with index 3,600,000,
									// an event from 14:00 to 14:30 clicked at 14:45 plays the
									// event. Any other click plays the channel.
									if( event.startTime < currentTime && event.live && event.startTime >= currentTime - channel.index && !DateUtils.isInRange(currentTime, event.startTime, event.endTime) )
									{
										//скрол назад в кэше
										app.resumeFromBookmark( new PlayableItemDataModel( event ), false );
									}
									else
									{
										app.resumeFromBookmark( new PlayableItemDataModel( channel ), false );
									}
								}
								else
								{
									app.resumeFromBookmark( new PlayableItemDataModel( channel ), false );
								}
								// onChannelsLoaded runs only when the resume left the application
								// with a current item.
								if (app.hasCurrentItem())
								{
									fragment.onChannelsLoaded();
								}
							}
						}
					}
				}
			}
		}

		@Override
		public void onFocusChange( View v, boolean hasFocus )
		{
			if( titleView != null )
			{
				if( hasFocus )
				{
					titleView.setTypeface( titleView.getTypeface(), Typeface.BOLD );
				}
				else
				{
					// Focus loss rebuilds the current typeface as NORMAL, undoing the BOLD style
					// applied on focus.
					Typeface typeface = Typeface.create( titleView.getTypeface(), Typeface.NORMAL );
					titleView.setTypeface( typeface, Typeface.NORMAL );
				}
			}
		}
	}
}
