/*
 * Shows a vertical list of channel rows, each with a horizontal grid of events fed by the row's
 * own MiveFenEventsAdapter. bindChannel stores the model in the holder, loads the logo and submits
 * the events with a MiveFenHolderTask. The task's mode depends on whether the row is the selected
 * channel and whether pendingPosition is set. bindChannel also subscribes the holder to
 * updateSubject. setChannelSelected attaches the selection, scroll and key listeners only to the
 * selected row's grid. alignToPosition reads the shared viewportStart and viewportWidth to choose
 * which event to select and where to pin it.
 */
package com.torteria.tvbox.core.horizontalEpg;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.mivefen.MiveFenHolderTask;
import app.mivefen.MiveFenUpdateHandler;
import app.util2.EncoderHelper;

import com.torteria.tvbox.core.helper.UiUtils;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

/**
 * One row per channel, each with its own nested events adapter. Rows are matched by
 * MiveFenChannelDataModel's own diff callback.
 */
public class MiveFenChannelsAdapter extends ListAdapter<MiveFenChannelDataModel, MiveFenChannelsAdapter.TestViewHolder>
{
	/**
	 * Every bound holder subscribes to this subject on the main thread. While it is null,
	 * bindChannel leaves holders without a subscription.
	 */
	public PublishSubject updateSubject;
	/**
	 * scrollListener reads this fragment; when it is null, horizontal scrolling of the selected
	 * row is not forwarded.
	 */
	public CoreMiveFenFragment scrollFragment = null;
	/**
	 * selectionListener and setChannelSelected pass the focused event to this fragment's
	 * showEventInfo; when it is null, no event info is shown.
	 */
	public CoreMiveFenFragment focusFragment = null;
	/**
	 * Tiles in MiveFenEventsAdapter read this fragment on click; when it is null, clicks start
	 * nothing.
	 */
	public CoreMiveFenFragment clickFragment = null;
	/**
	 * viewportStart and viewportWidth use the same units as MiveFenDataModel.gridWidth, because
	 * alignToPosition subtracts them from summed widths.
	 */
	public int viewportStart = 0;
	public int viewportWidth = 0;
	/**
	 * bindChannel compares each row's channel id with this value. Rows with a different id have
	 * their percent alignment disabled and get task mode 0 or 1 instead of 2.
	 */
	public long selectedChannelId = Long.MIN_VALUE;
	public int previousPosition = Integer.MIN_VALUE;
	/**
	 * A value >= 0 counts as set. It changes which MiveFenHolderTask mode bindChannel passes for
	 * rows that are not selected.
	 */
	public int pendingPosition = Integer.MIN_VALUE;

	public MiveFenChannelsAdapter()
	{
		super(new MiveFenChannelDataModel.CoreMiveFenChannelDataModelCallback());
	}

	@Override
	public void onBindViewHolder( TestViewHolder holder, int position )
	{
		// A position past the end of the current list leaves channelData null. bindChannel then
		// clears holder.channel and returns before touching any view.
		MiveFenChannelDataModel channelData = null;
		try
		{
			channelData = getCurrentList().get(position);
		}
		catch (IndexOutOfBoundsException e)
		{
			//не обрабатываем
		}

		MiveFenChannelsAdapter.TestViewHolder.bindChannel(holder, channelData);
	}

	@Override
	public void onBindViewHolder( TestViewHolder holder, int position, List payloads )
	{
		if (payloads.isEmpty())
		{
			MiveFenChannelDataModel channelData = null;
			try
			{
				channelData = getCurrentList().get(position);
			}
			catch (IndexOutOfBoundsException e)
			{
				//не обрабатываем
			}
			MiveFenChannelsAdapter.TestViewHolder.bindChannel(holder, channelData);
		}
		else
		{
			// Only the first payload is applied; any later payloads in the same batch are ignored.
			Object payload = payloads.get(0);
			if (payload instanceof MiveFenChannelDataModel)
			{
				MiveFenChannelsAdapter.TestViewHolder.bindChannel(holder, (MiveFenChannelDataModel)payload);
			}
			else
			{
				if( payload instanceof Bundle)
				{
					Bundle bundle = (Bundle) payload;
					// Each key is handled on its own, so a Bundle may carry "events",
					// "total_grid_width", both, or neither. Unknown keys are skipped.
					for (String key : bundle.keySet())
					{
						if (key.equals("events"))
						{
							List<MiveFenDataModel> channelEvents = bundle.getParcelableArrayList("events");
							if (holder.channel != null)
							{
								holder.channel.events = channelEvents;
							}
							if (holder.noEventsView != null)
							{
								holder.noEventsView.setVisibility(channelEvents == null || channelEvents.isEmpty() ? View.VISIBLE : View.GONE);
							}
							// Unlike bindChannel, this path submits without a MiveFenHolderTask,
							// so the grid's alignment is not re-applied. It runs even when
							// holder.channel is null.
							holder.eventsAdapter.submitList(channelEvents);
						}

						if (key.equals("total_grid_width"))
						{
							int gridWidth = bundle.getInt("total_grid_width");
							if (holder.channel != null)
							{
								holder.channel.totalGridWidth = gridWidth;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType )
	{
		View v = EncoderHelper.inflateView(parent, R.layout.adapter_item_hori_epg_grid_channel, parent, false);
		return new TestViewHolder(v);
	}

	@Override
	public void onViewRecycled( TestViewHolder holder )
	{
		// Disposing stops a recycled holder from handling updates meant for its old channel.
		// Cancelling the Picasso request keeps a late logo from landing in the reused view.
		if (holder.updateObserver != null)
		{
			DisposableHelper.dispose(holder.updateObserver);
		}
		if (holder.channelLogoView != null)
		{
			Picasso.get().cancelRequest(holder.channelLogoView);
		}
		if (holder.eventsGrid != null)
		{
			// The adapter is detached here, which is why bindChannel calls setAdapter again on
			// every bind.
			holder.eventsGrid.setAdapter(null);
			holder.eventsAdapter.submitList(null);
		}
	}

	public class TestViewHolder extends RecyclerView.ViewHolder
	{
		public final TextView channelNumberView;
		public final ImageView channelLogoView;
		public final HorizontalGridView eventsGrid;
		public final TextView noEventsView;

		public final View debugLineWindow;
		public final View debugLineItem;

		public final MiveFenEventsAdapter eventsAdapter;
		/**
		 * This is the subscription to updateSubject made in bindChannel. It is disposed on rebind
		 * and on recycle.
		 */
		public LambdaObserver updateObserver;
		public MiveFenChannelDataModel channel;

		public long lastKeyTime = Long.MIN_VALUE;

		public boolean isSelected = false;
		public boolean isFocusedState = false;

		/**
		 * selectionListener sets this field. getSelectedEventCenter reads it, and deselecting the
		 * row uses it to clear the highlight.
		 */
		public MiveFenEventsAdapter.CoreMiveFenEventsViewHolder selectedEventHolder;

		public TestViewHolder(View v)
		{
			super(v);
			channelNumberView = v.findViewById(R.id.epgGridChannelLCN);
			channelLogoView = v.findViewById(R.id.epgGridChannelImage);
			eventsGrid = v.findViewById(R.id.epgGridChannelEvents);
			noEventsView = v.findViewById(R.id.epgGridChannelNoEvents);

			debugLineWindow = v.findViewById(R.id.debugLineWindow);
			debugLineItem = v.findViewById(R.id.debugLineItem);

			// Each row owns a single events adapter for its whole life. The back-link lets a
			// tapped event reach the outer adapter's clickFragment.
			eventsAdapter = new MiveFenEventsAdapter();
			eventsAdapter.channelViewHolder = this;
		}

		public static void bindChannel(TestViewHolder holder, MiveFenChannelDataModel channelModel)
		{
			// The model is assigned before the null check, so a null bind also drops the reference
			// to the previous channel.
			holder.channel = channelModel;
			if (channelModel == null)
			{
				return;
			}
			if (holder.channelNumberView != null)
			{
				holder.channelNumberView.setText(String.valueOf(channelModel.lcn));
			}
			if (holder.channelLogoView != null)
			{
				// sortName is passed to Picasso as the logo source. When it is empty, any pending
				// load is cancelled and the image is cleared, so a recycled row does not keep
				// another channel's logo.
				if (!TextUtils.isEmpty(holder.channel.sortName))
				{
					Picasso.get().load(holder.channel.sortName).into(holder.channelLogoView);
				}
				else
				{
					Picasso.get().cancelRequest(holder.channelLogoView);
					holder.channelLogoView.setImageDrawable(null);
				}
				// Every bound row starts dimmed. setChannelSelected(true) removes the color filter
				// and restores alpha 255.
				UiUtils.dimImage(holder.channelLogoView);
			}
			HorizontalGridView gridView = holder.eventsGrid;

			MiveFenChannelsAdapter outerAdapter = holder.getOuterAdapter();

			if (gridView != null)
			{
				if (channelModel.id != outerAdapter.selectedChannelId)
				{
					gridView.setWindowAlignmentOffsetPercent(HorizontalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
					gridView.setItemAlignmentOffsetPercent(HorizontalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
				}
				ListAdapter adapter = holder.eventsAdapter;
				gridView.setAdapter(adapter);
				List<MiveFenDataModel> events = holder.channel.events;
				View noEventsView = holder.noEventsView;

				// With no events, only the placeholder is shown and no list is submitted to the
				// events adapter.
				if (events == null || events.isEmpty())
				{
					if (noEventsView != null)
					{
						noEventsView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (noEventsView != null)
					{
						noEventsView.setVisibility(View.GONE);
					}

					// The task goes in as submitList's commit callback, so it runs once the new
					// list is applied. The selected channel gets mode 2. Other rows get mode 0
					// while pendingPosition >= 0, and mode 1 otherwise.
					if (holder.channel.id != outerAdapter.selectedChannelId)
					{
						if (outerAdapter.pendingPosition >= 0)
						{
							adapter.submitList(holder.channel.events, new MiveFenHolderTask(holder, 0));
						}
						else
						{
							adapter.submitList(holder.channel.events, new MiveFenHolderTask(holder, 1));
						}
					}
					else
					{
						adapter.submitList(holder.channel.events, new MiveFenHolderTask(holder, 2));
					}
				}
			}

//			Эта часть подписывает на обновление событий.
			Observable updateSubject = outerAdapter.updateSubject;
			// The old subscription is disposed first so a rebind never leaves two handlers on one
			// holder.
			if (holder.updateObserver != null)
			{
				DisposableHelper.dispose(holder.updateObserver);
				holder.updateObserver = null;
			}
			if( updateSubject != null )
			{
				// The cast relies on RxJava's subscribe returning its LambdaObserver, which
				// DisposableHelper.dispose later accepts.
				holder.updateObserver = (LambdaObserver) updateSubject
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new MiveFenUpdateHandler(holder));
			}

			// Both debug lines are hidden on every bind.
			if (holder.debugLineWindow != null)
			{
				holder.debugLineWindow.setVisibility(View.GONE);
			}

			if (holder.debugLineItem != null)
			{
				holder.debugLineItem.setVisibility(View.GONE);
			}
		}

		public void setChannelSelected( boolean isSelected )
		{
			this.itemView.setSelected( isSelected );
			this.isSelected = isSelected;
			isFocusedState = isSelected;

			MiveFenChannelsAdapter owner = getOuterAdapter();
			if( isSelected )
			{
				HorizontalGridView gridView = this.eventsGrid;
				if( gridView != null )
				{
					// These listeners are final fields, so the else branch can remove the exact
					// instances added here.
					gridView.setOnChildViewHolderSelectedListener( selectionListener );
					gridView.addOnScrollListener(scrollListener);

					gridView.setOnKeyInterceptListener(keyInterceptor);

					CoreMiveFenFragment fragment = owner.focusFragment;
					if( fragment != null )
					{
						// getSelectedPosition is negative when the grid has nothing selected, and
						// then no info is shown. An index past the list end sends showEventInfo a
						// null event.
						int itemPosition = gridView.getSelectedPosition();
						if( itemPosition >= 0 )
						{
							MiveFenDataModel event = null;
							try
							{
								event = this.eventsAdapter.getCurrentList().get(itemPosition);
							}
							catch (IndexOutOfBoundsException e)
							{
								//не обрабатываем
							}
							fragment.showEventInfo( event );
						}
					}
				}

				if( channelLogoView != null )
				{
					channelLogoView.setColorFilter( null );
					channelLogoView.setImageAlpha( 255 );
				}
				if( channelNumberView != null )
					channelNumberView.setSelected(true);
			}
			else
			{
				// Only the highlight is cleared. selectedEventHolder keeps its reference until
				// selectionListener replaces it.
				if( selectedEventHolder != null )
				{
					//сбрасываем выделение
					selectedEventHolder.itemView.setSelected( false );
				}

				HorizontalGridView gridView = this.eventsGrid;
				if( gridView != null )
				{
					gridView.setOnChildViewHolderSelectedListener( null );
					gridView.removeOnScrollListener(scrollListener);

					gridView.setOnKeyInterceptListener( null );
				}

				if( channelLogoView != null )
					UiUtils.dimImage(channelLogoView);
				if( channelNumberView != null )
					channelNumberView.setSelected(false);
			}
		}

		//выравнивает сетку по видимому событию, смещение которого ближе всего к position
		public void alignToPosition( int position )
		{
			// Each item's offset from the grid start is the sum of the gridWidths before it. This
			// is the offset of item start, not of visibleStart.
			int startTimecode =  this.getOuterAdapter().viewportStart;
			int dx = this.getOuterAdapter().viewportWidth;

			List<Pair<Integer, Pair<Integer, Integer>>> itemAlignmentOffsets = new ArrayList<>();

			ListAdapter eventAdapter = this.eventsAdapter;
			List<MiveFenDataModel> items = null;
			if( eventAdapter != null )
			{
				items = eventAdapter.getCurrentList();
				if( !items.isEmpty() )
				{
					int itemStart = 0;
					for( int index = 0; index < items.size(); index++ )
					{
						MiveFenDataModel item = items.get( index );
						if( item != null )
						{
							// Example with viewportStart 100 and width 300, and items 150, 200 and
							// 400 wide. Item 0 has relStart -100 and relEnd 50, giving (bias 25,
							// margin 125). Item 1 has 50 and 250, giving (150, 100). Item 2 has
							// 250 and 650, giving (275, 25). An item starting at 750 breaks the
							// loop.
							int itemEnd = itemStart + item.gridWidth;
							int relativeStart = itemStart - startTimecode;
							int relativeEnd = itemEnd - startTimecode;

							// Items that end before the viewport are skipped, but itemStart still
							// advances past them. Null items add no width.
							if( relativeEnd >= 0 )
							{
								if( relativeStart > dx )
									break;

								int visibleStart = Math.max( 0, relativeStart );
								// windowBias is the midpoint of the item's visible part, measured
								// from the viewport's left edge.
								int windowBias = (Math.min( relativeEnd, dx ) - visibleStart) / 2;
								if( relativeStart >= 0 )
								{
									windowBias += visibleStart;
								}
								// leftMargin is the distance from that same midpoint to the item's
								// own left edge. Aligning the two pins the item's visible centre
								// where it already appears on screen.
								int leftMargin = relativeEnd - relativeStart - windowBias + visibleStart;
								if( relativeEnd > dx )
								{
									leftMargin -= relativeEnd - dx;
								}
								Pair<Integer, Integer> itemAlignmentOffset = new Pair( windowBias, leftMargin );
								Pair<Integer, Pair<Integer, Integer>> childAlignmentOffset = new Pair( index, itemAlignmentOffset );
								itemAlignmentOffsets.add( childAlignmentOffset );
							}

							itemStart = itemEnd;
						}
					}
				}
			}

			Pair<Integer, Pair<Integer, Integer>> itemAlignmentOffset = null;
			if( !itemAlignmentOffsets.isEmpty() )
			{
				// Integer.MIN_VALUE, as returned by getSelectedEventCenter, selects the first
				// visible item.
				if( position == Integer.MIN_VALUE )
				{
					itemAlignmentOffset = itemAlignmentOffsets.get( 0 );
				}
				else
				{
					int positionLength = Integer.MIN_VALUE;
					for( Pair<Integer, Pair<Integer, Integer>> itemOffset : itemAlignmentOffsets )
					{
						int itemOffsetValue = itemOffset.second.first;
						int itemPosition = Math.abs( position - itemOffsetValue );
						// The item whose windowBias is nearest to position wins, and ties keep the
						// earlier item. With the example above and position 160, the distances are
						// 135, 10 and 115, so item 1 is chosen.
						if( positionLength != Integer.MIN_VALUE && itemPosition >= positionLength )
							continue;

						positionLength = itemPosition;
						itemAlignmentOffset = itemOffset;
					}
				}
			}
			if( itemAlignmentOffset != null )
			{
				int windowAlignmentOffset = itemAlignmentOffset.second.first;
				int itemAlignmentOffsetValue = itemAlignmentOffset.second.second;
				int selectedPosition = itemAlignmentOffset.first;

				HorizontalGridView gridView = this.eventsGrid;
				gridView.setWindowAlignmentOffsetPercent( HorizontalGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED );
				gridView.setWindowAlignmentOffset( windowAlignmentOffset );
				gridView.setItemAlignmentOffsetPercent( HorizontalGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED );
				gridView.setItemAlignmentOffset( itemAlignmentOffsetValue );

				// Selecting the index makes the grid scroll so the chosen item's leftMargin point
				// sits at windowBias.
				gridView.setSelectedPosition( selectedPosition );
			}
		}

		public int getSelectedEventCenter()
		{
			// A holder that has not been laid out reports left and right of 0. That is treated
			// like no selection. Example: left 200 and right 500 give 350.
			if( selectedEventHolder == null )
				return Integer.MIN_VALUE;
			int left = selectedEventHolder.itemView.getLeft();
			int right = selectedEventHolder.itemView.getRight();
			if( left == 0 && right == 0 )
			{
				return Integer.MIN_VALUE;
			}
			else
			{
				int width = right - left;
				return left + width / 2;
			}
		}

		public final MiveFenChannelsAdapter getOuterAdapter()
		{
			return MiveFenChannelsAdapter.this;
		}

		public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				// On idle, the scroll offset summed in onScrolled becomes
				// fragment.channelsAdapter.viewportStart. Later alignments measure from that
				// settled value. The selected row's event centre is then published as ADJUST_SELF.
				CoreMiveFenFragment fragment = scrollFragment;
				if( fragment != null && newState == RecyclerView.SCROLL_STATE_IDLE)
				{
					fragment.channelsAdapter.viewportStart = fragment.initialScrollOffset;
					MiveFenChannelsAdapter.TestViewHolder vh = fragment.selectedHolder;
					if( vh != null )
					{
						int currentCareting = vh.getSelectedEventCenter();
						UpdateSubject updateSubject = new UpdateSubject(UpdateSubject.Type.ADJUST_SELF, 0, currentCareting);
						((PublishSubject) fragment.selectionSubject).onNext(updateSubject);
					}
				}
			}
			@Override
			public void onScrolled( RecyclerView recyclerView, int dx, int dy )
			{
				CoreMiveFenFragment fragment = scrollFragment;
				if( fragment != null )
				{
					// Each dx is added to the fragment's offset and published as SCROLL. It is
					// also applied to the timeline so the timeline scrolls with the grid.
					fragment.initialScrollOffset += dx;

					UpdateSubject updateSubject = new UpdateSubject(UpdateSubject.Type.SCROLL, dx, 0);
					((PublishSubject) fragment.selectionSubject).onNext(updateSubject);

					RecyclerView timeline = fragment.timelineView;
					if( timeline != null )
						timeline.scrollBy( dx, 0 );
				}
			}
		};

		/**
		 * This uses the same handler type as the update subscription. It is installed only while
		 * the row is selected.
		 */
		public final MiveFenUpdateHandler keyInterceptor = new MiveFenUpdateHandler(this);

		public final OnChildViewHolderSelectedListener selectionListener = new OnChildViewHolderSelectedListener()
		{
			@Override
			public void onChildViewHolderSelected( RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition )
			{
				// The old tile loses its selected state before the new one gains it, so at most
				// one tile in the row is highlighted.
				MiveFenEventsAdapter.CoreMiveFenEventsViewHolder prevHolder = selectedEventHolder;
				if( prevHolder != null )
				{
					prevHolder.itemView.setSelected( false );
				}
				selectedEventHolder = (MiveFenEventsAdapter.CoreMiveFenEventsViewHolder)child;
				if( selectedEventHolder != null )
				{
					selectedEventHolder.itemView.setSelected( true );
				}

				CoreMiveFenFragment fragment = getOuterAdapter().focusFragment;
				if( fragment != null )
				{
					MiveFenDataModel event = null;
					if( selectedEventHolder != null )
						event = selectedEventHolder.event;
					// When the grid clears its selection, child is null and showEventInfo receives
					// null.
					fragment.showEventInfo( event );
				}
			}
		};
	}

}
