/*
 * Lays out a horizontal EPG grid: a timeline row of 30-minute slots above a vertical grid of
 * channels, where each event's width is its duration scaled by pixelsPerSecond. updateChannels
 * builds one copy per channel from the application's EPG cache with bookmarks attached, fills gaps
 * between events with padding events, and widens the shared gridStartMillis and gridEndMillis
 * range as it goes. It then pads every channel to the full grid width, rebuilds the timeline slots
 * and computes the scroll offset that centres the selected or ongoing event. onCreate must run
 * first because it sets the pixel scale and creates the adapters; onResume binds adapters,
 * listeners and application-wide LiveData observers, and onPause unbinds them. The timeline scroll
 * listener places the now indicator, and showEventInfo applies the pending initial scroll and
 * fills the detail views.
 */
package com.torteria.tvbox.core.horizontalEpg;

import app.callbacks.PositionTask;
import app.dispatch2.SwitchComparator;
import app.mivefen.MiveFenObserver;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import mv.medianet.app.android.R;

public abstract class CoreMiveFenFragment
        extends Fragment
{
    /**
     * Length of one timeline slot in minutes. The first-slot padding uses 60 - minutes and the
     * last-slot padding uses minutes - slotMinutes, and both only land on slot boundaries when
     * this is 30.
     */
    public final int slotMinutes = 30;
    /**
     * Horizontal scale of the grid. It stays 0 until onCreate sets it to 0.2, at which point a
     * 30-minute slot is 1800 s * 0.2 = 360 px.
     */
    public float pixelsPerSecond = 0;
    /**
     * Computed by updateChannels and applied once to the timeline by the first showEventInfo call
     * while initialScrollPending is true.
     */
    public int initialScrollOffset = 0;
    /**
     * Visible width of the events area in pixels, set in onCreate. It converts the visible span to
     * time and gives the viewport centre used in the initial scroll walk.
     */
    public int eventsGridWidth = 0;
    public int safeAreaPadding = 0;
    /**
     * Long.MIN_VALUE means no channel has been chosen. The child selection listener updates it,
     * and updateChannels uses it to pick the target row.
     */
    public long selectedChannelId = Long.MIN_VALUE;
    /**
     * The last event passed to showEventInfo. While it is non-null, updateChannels targets the
     * event with the same id instead of the ongoing one.
     */
    public MiveFenDataModel selectedEvent = null;
    public final MiveFenObserver eventsObserver;
    public final MiveFenObserver channelsObserver;
    public final PublishSubject<Void> selectionSubject;

    /**
     * These start at opposite extremes so the first Math.min or Math.max in getEventsWithPadding
     * takes that channel's value. After updateChannels they hold the earliest start and the latest
     * end across all channels.
     */
    public long gridStartMillis = Long.MAX_VALUE;
    public long gridEndMillis = Long.MIN_VALUE;

    /**
     * Sign used by eventWidth to round odd pixel widths, flipped after each odd width.
     * updateChannels resets it to 1 before each channel so every channel rounds in the same
     * sequence.
     */
    public int paddingToggle = 1;

    public RecyclerView timelineView;
    public View nowIndicatorView = null;

    public TextView titleView = null;
    public TextView infoLineView = null;
    public TextView descriptionView = null;
    public ImageView screenshotView = null;

    /**
     * Cleared on the first showEventInfo call, so initialScrollOffset is scrolled into the
     * timeline only once.
     */
    public boolean initialScrollPending = true;

    public VerticalGridView channelsGrid;
    public MiveFenChannelsAdapter channelsAdapter;

    public TimelineAdapter timelineAdapter;

    /**
     * Holder currently highlighted in the channels grid; the selection listener un-highlights it
     * before switching to the next one.
     */
    public MiveFenChannelsAdapter.TestViewHolder selectedHolder;

    public final OnChildViewHolderSelectedListener childSelectedListener;
    public final RecyclerView.OnScrollListener timelineScrollListener;
    public final SwitchComparator channelComparator;

    public abstract void onDataChanged();
    public abstract void onChannelsLoaded();

    /**
     * The observers and the listeners are created here rather than in onCreate so the final fields
     * exist before onResume registers them.
     */
    public CoreMiveFenFragment()
    {
        eventsObserver = new MiveFenObserver(this, 0);
        channelsObserver = new MiveFenObserver(this, 1);

        selectionSubject = PublishSubject.create();

        // Moves the highlight from the old holder to the new one and mirrors the choice into the
        // adapter. A null child sets the adapter's channel id to Long.MIN_VALUE and
        // pendingPosition to Integer.MIN_VALUE, but leaves the fragment's selectedChannelId at its
        // previous value.
        childSelectedListener = new OnChildViewHolderSelectedListener()
        {
            @Override
            public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition)
            {
                CoreMiveFenFragment fragment = CoreMiveFenFragment.this;

                if (fragment.selectedHolder != null)
                    fragment.selectedHolder.setChannelSelected(false);

                fragment.selectedHolder = (MiveFenChannelsAdapter.TestViewHolder) child;

                if (fragment.selectedHolder != null)
                {
                    fragment.selectedHolder.setChannelSelected(true);
                    fragment.selectedChannelId = (fragment.selectedHolder.channel == null) ? Long.MIN_VALUE : fragment.selectedHolder.channel.id;
                }

                fragment.channelsAdapter.selectedChannelId = (fragment.selectedHolder == null || fragment.selectedHolder.channel == null) ? Long.MIN_VALUE : fragment.selectedHolder.channel.id;
                fragment.channelsAdapter.pendingPosition = (fragment.selectedHolder == null) ? Integer.MIN_VALUE : fragment.selectedHolder.getSelectedEventCenter();
            }
        };

        // On each scroll, works out the time span now visible in the timeline and places the now
        // indicator inside it. Any missing view, layout manager, holder or model hides the
        // indicator instead.
        timelineScrollListener = new RecyclerView.OnScrollListener()
        {
            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                if (timelineView == null)
                {
                    hideNowIndicator();
                    return;
                }

                final List<TimelineDataModel> items = timelineAdapter.getCurrentList();

                if (items.isEmpty())
                {
                    hideNowIndicator();
                    return;
                }

                final LinearLayoutManager layoutManager = (LinearLayoutManager) timelineView.getLayoutManager();

                if (layoutManager == null)
                {
                    hideNowIndicator();
                    return;
                }

                final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (firstVisibleItemPosition == RecyclerView.NO_POSITION)
                {
                    hideNowIndicator();
                    return;
                }

                final RecyclerView.ViewHolder firstVisibleItem = timelineView.findViewHolderForAdapterPosition(firstVisibleItemPosition);

                if (firstVisibleItem == null)
                {
                    hideNowIndicator();
                    return;
                }

                // The adapter list and the layout positions can be briefly out of step during a
                // list swap, so a stale position hides the indicator rather than throwing.
                final TimelineDataModel model;
                try { model = items.get(firstVisibleItemPosition); }
                catch (IndexOutOfBoundsException e)
                {
                    hideNowIndicator();
                    return;
                }

                // A negative left edge means the first visible slot is partly scrolled off. For
                // example, -72 px at 0.2 px/s gives 72 * 1000 / 0.2 = 360000 ms, so 6 minutes are
                // added to the slot's start time.
                final int offset = firstVisibleItem.itemView.getLeft();
                long startTime = model.startTime;
                if (offset < 0)
                {
                    // Update *startTime* constraint accordingly
                    int shiftMillis = (int) (offset * -1 * 1000 / pixelsPerSecond);

                    startTime += shiftMillis;
                }

                // The visible end is the start plus the viewport width in milliseconds. For
                // example, 1200 px / 0.2 = 6000 s, which is 100 minutes after startTime.
                final long endTime = startTime + (int) (eventsGridWidth * 1000 / pixelsPerSecond);

                // Account for the grid start time constraint
                startTime = Math.max(startTime, gridStartMillis);

                // Account for the grid end time constraint
                long endTime_ = Math.min(endTime, gridEndMillis);

                final long now = System.currentTimeMillis();

                // The indicator shows only when now lies strictly inside the clamped span. Its
                // margin is the pixel distance from the visible start, so 10 minutes in gives 600
                // s * 0.2 = 120 px.
                if (now > startTime && now < endTime_)
                {
                    int position = timeToPixels(startTime, now);
                    if (nowIndicatorView != null)
                    {
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nowIndicatorView.getLayoutParams();
                        params.leftMargin = position;
                        nowIndicatorView.setLayoutParams(params);
                        nowIndicatorView.setVisibility(View.VISIBLE);
                    }
                }
                else hideNowIndicator();
            }
        };

        channelComparator = new SwitchComparator(8);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Resources resources = getResources();
        final int screenWidth = UiUtils.getScreenDimension(getActivity(), false);
        final int safeAreaStartEnd = resources.getDimensionPixelOffset(R.dimen.global_safe_area_start_end);
        // Events area width = screen width minus the safe-area dimension and the channel info
        // column. For example, 1920 - 48 - 400 = 1472 px.
        float requiredWidth = screenWidth - safeAreaStartEnd
                - resources.getDimensionPixelOffset(R.dimen.hori_epg_grid_channel_info_container_width);

        safeAreaPadding = safeAreaStartEnd;
        eventsGridWidth = (int) requiredWidth;
        pixelsPerSecond = 0.2f;

        timelineAdapter = new TimelineAdapter();

        channelsAdapter = new MiveFenChannelsAdapter();
        // The adapter receives the same viewport width so its rows can do their own centring math.
        channelsAdapter.viewportWidth = eventsGridWidth;

        final Handler mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are only looked up here. Adapters and listeners are attached in onResume, so
        // nothing is bound until the fragment resumes.
        final View root = inflater.inflate(R.layout.fragment_hori_epg_grid, container, false);
        timelineView = root.findViewById(R.id.epgGridTimeline);
        nowIndicatorView = root.findViewById(R.id.epgGridTimelineNow);
        channelsGrid = root.findViewById(R.id.horiChannelsGrid);

        titleView = root.findViewById(R.id.epgGridEpgTitle);
        infoLineView = root.findViewById(R.id.epgGridEpgInfoLine);
        descriptionView = root.findViewById(R.id.epgGridEpgDescription);
        screenshotView = root.findViewById(R.id.epgGridEpgScreenshot);

        return root;
    }

    /**
     * Rebuilds the whole grid from the given channels. Empty input clears the adapter and resets
     * the time range. Otherwise the list is only submitted if the width, target channel and target
     * events checks further down pass; if one fails, the adapter keeps its previous list.
     */
    public final void updateChannels(List<ChannelDataModel> channels)
    {
        if (channels == null || channels.isEmpty())
        {
            gridStartMillis = Long.MAX_VALUE;
            gridEndMillis = Long.MIN_VALUE;
            channelsAdapter.submitList(null);
            return;
        }

        // Each channel is wrapped in a new MiveFenChannelDataModel with an empty event list and
        // zero width, which the loops below fill in.
        final ArrayList<MiveFenChannelDataModel> newChannelsList = new ArrayList<>();

        for (ChannelDataModel channel : channels)
        {
            MiveFenChannelDataModel copy = new MiveFenChannelDataModel(channel);
            copy.totalGridWidth = 0;
            copy.events = new ArrayList<>();
            newChannelsList.add(copy);
        }

        if (newChannelsList.isEmpty())
        {
            gridStartMillis = Long.MAX_VALUE;
            gridEndMillis = Long.MIN_VALUE;
            channelsAdapter.submitList(null);
            return;
        }

        // The range must be reset before the loop, because getEventsWithPadding widens it channel
        // by channel with Math.min and Math.max.
        gridStartMillis = Long.MAX_VALUE;
        gridEndMillis = Long.MIN_VALUE;

        // Channels without cached EPG get null back and keep their empty list and zero width;
        // adjustStartAndEndPaddings also returns null for them later.
        for (MiveFenChannelDataModel channel : newChannelsList)
        {
            paddingToggle = 1;
            Pair<List<MiveFenDataModel>, Integer> filteredEvents = getEventsWithPadding(channel.id);
            if (filteredEvents != null)
            {
                channel.events = filteredEvents.first;
                channel.totalGridWidth = filteredEvents.second;
            }
        }

        // Sorting happens after widths are known and before the target search, so
        // targetChannelPosition refers to the sorted order that is submitted.
        newChannelsList.sort(channelComparator);

        // Full grid width uses whole seconds, like adjustStartAndEndPaddings, so the widths
        // compare equal. For example, 6 hours is 21600 s * 0.2 = 4320 px.
        final int gridWidth = (int) ((gridEndMillis - gridStartMillis) / 1000 * pixelsPerSecond);

        // Post process the events for all channels to adjust padding at the start and end
        for (MiveFenChannelDataModel channel : newChannelsList)
        {
            if (channel.totalGridWidth == gridWidth)
            {
                continue;
            }

            final Pair<List<MiveFenDataModel>, Integer> result = adjustStartAndEndPaddings(channel.events, channel.id, channel.totalGridWidth, gridStartMillis, gridEndMillis);

            if (result != null)
            {
                // result.second is the width added by the start padding, the end padding and the
                // rounding correction, so the sum should equal gridWidth.
                final int newContentWidth = channel.totalGridWidth + result.second;
                channel.events = result.first;
                channel.totalGridWidth = newContentWidth;
            }
        }

        final List<TimelineDataModel> timelineSlots = timelineAdapter.getCurrentList();

        // Slots are rebuilt only when there are none yet, or when the first slot's start or the
        // last slot's start differs from the current grid range.
        if (timelineSlots.isEmpty()
                || (timelineSlots.get(0).startTime != gridStartMillis || timelineSlots.get(timelineSlots.size() - 1).startTime != gridEndMillis))
        {
            long firstTimelineSlotTimeMillis = gridStartMillis;
            final long lastTimelineSlotTimeMillis = gridEndMillis;

            // Minutes are read in the device's default time zone, so slot boundaries fall on local
            // half hours.
            final Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(new Date(gridStartMillis));
            final int firstSlotMinutes = cal.get(Calendar.MINUTE);
            cal.setTime(new Date(gridEndMillis));
            final int lastSlotMinutes = cal.get(Calendar.MINUTE);

            // Minutes from the grid start up to the next slot boundary
            final int firstSlotPadding;
            // Example: a grid starting at 10:20 gets 30 - 20 = 10 minutes, so the first full slot
            // is at 10:30. A grid starting at 10:45 gets 60 - 45 = 15 minutes, so the first full
            // slot is at 11:00.
            if (firstSlotMinutes % slotMinutes != 0)
                firstSlotPadding = firstSlotMinutes < slotMinutes ? slotMinutes - firstSlotMinutes : 60 - firstSlotMinutes;
            else firstSlotPadding = 0;

            // Minutes from the last slot boundary up to the grid end
            final int lastSlotPadding;
            // Example: a grid ending at 12:10 leaves 10 minutes, and one ending at 12:50 leaves 50
            // - 30 = 20 minutes after the last boundary.
            if (lastSlotMinutes % slotMinutes != 0)
                lastSlotPadding = lastSlotMinutes < slotMinutes ? lastSlotMinutes : lastSlotMinutes - slotMinutes;
            else lastSlotPadding = 0;

            ArrayList<TimelineDataModel> newTimelineSlots = new ArrayList<>();

            // The leading partial slot covers the time from the grid start to the first boundary
            // and is stamped with gridStartMillis. For example, 10 minutes is 600 s * 0.2 = 120
            // px.
            if (firstSlotPadding != 0)
            {
                firstTimelineSlotTimeMillis = gridStartMillis + TimeUnit.MINUTES.toMillis(firstSlotPadding);

                int pos = timeToPixels(gridStartMillis, firstTimelineSlotTimeMillis);
                newTimelineSlots.add(new TimelineDataModel(pos, gridStartMillis));
            }

            // Whole slots are counted from the first boundary to the grid end with integer
            // division. From 10:30 to 12:10 is 100 minutes / 30 = 3 slots of 360 px, stamped
            // 10:30, 11:00 and 11:30.
            long duration = TimeUnit.MILLISECONDS.toMinutes(lastTimelineSlotTimeMillis - firstTimelineSlotTimeMillis);
            final long interval = TimeUnit.MINUTES.toMillis(slotMinutes);
            duration /= slotMinutes;

            long currentTime = firstTimelineSlotTimeMillis;
            for (int i = 0; i < duration; i++)
            {
                long nextTime = currentTime + interval;
                int pos = timeToPixels(currentTime, nextTime);
                newTimelineSlots.add(new TimelineDataModel(pos, currentTime));
                currentTime = nextTime;
            }

            // Now we have to process last timeline slot as well
            if (lastSlotPadding != 0)
            {
                // The trailing slot is lastSlotPadding minutes wide, for example 10 minutes = 120
                // px, and is stamped with gridEndMillis itself.
                int pos = timeToPixels(lastTimelineSlotTimeMillis - TimeUnit.MINUTES.toMillis(lastSlotPadding), lastTimelineSlotTimeMillis);
                newTimelineSlots.add(new TimelineDataModel(pos, lastTimelineSlotTimeMillis));
            }

            timelineAdapter.submitList(newTimelineSlots);
        }

        // We need the events grid width for the calculations
        if (eventsGridWidth <= 0)
        {
            Log.e("DEBUG", "updateChannels: Do not have events grid width");
            return;
        }

        if (newChannelsList.isEmpty())
        {
            Log.e("DEBUG", "updateChannels: Broken channels");
            return;
        }

        // Select initially targeted channel or first if that one was not found
        int targetChannelPosition = 0;
        if (selectedChannelId != Integer.MIN_VALUE)
        {
            for (int i = 0; i < newChannelsList.size(); i++)
            {
                if (newChannelsList.get(i).id == selectedChannelId)
                {
                    targetChannelPosition = i;
                    break;
                }
            }
        }

        // Get the channel that we are targeting
        final MiveFenChannelDataModel targetChannel = newChannelsList.get(targetChannelPosition);
        if (targetChannel == null)
        {
            Log.e("DEBUG", "updateChannels: No target channel");
            return;
        }

        // Sanity check
        final List<MiveFenDataModel> targetChannelEvents = targetChannel.events;
        // Without events on the target row there is nothing to centre on, so the list is not
        // submitted.
        if (targetChannelEvents == null || targetChannelEvents.isEmpty())
        {
            Log.e("DEBUG", "updateChannels: Broken events");
            return;
        }

        final int gridContentWidth = targetChannel.totalGridWidth;

        // Stays 0 when no event spans the current time or the selected id is not found. Padding
        // events get random ids in createPaddingEvent, so a selected padding never matches after a
        // rebuild.
        int ongoingEventIndex = 0;

        if (selectedEvent == null)
        {
            final long now = System.currentTimeMillis();
            final int eventsSize = targetChannelEvents.size();

            // Find currently ongoing event if we don't currently have a selected one
            for (int i = 0; i < eventsSize; i++)
            {
                final MiveFenDataModel event = targetChannelEvents.get(i);

                if (event.startTime < now && event.endTime > now)
                {
                    ongoingEventIndex = i;
                    break;
                }
            }
        }
        else
        {
            // Find the previously selected event on the target channel
            for (int i = 0; i < targetChannelEvents.size(); i++)
            {
                final MiveFenDataModel event = targetChannelEvents.get(i);

                if (event.id == selectedEvent.id)
                {
                    ongoingEventIndex = i;
                    break;
                }
            }
        }

        // Walks the events up to the target and keeps the target's centre at the viewport centre.
        // Example: viewport 1200, so the centre offset is 600, with widths 360 and 720. At i=0 the
        // centre is 180 and the offset stays 0. At i=1 the centre is 720, which is at least 600,
        // so the offset becomes 120 and the event centre appears at 720 - 120 = 600 px.
        int accumulatedWidth = 0;
        int gridOffset = 0;
        int eventCenterOnGrid = 0;
        int centerPointOffset = eventsGridWidth / 2;

        // Walk the events up to the target one to compute the initial scroll offset
        for (int i = 0; i <= ongoingEventIndex; i++)
        {
            final int targetEventWidth = targetChannelEvents.get(i).gridWidth;
            final int eventCenterX = accumulatedWidth + (targetEventWidth / 2);
            // Near the end of the content, the offset instead grows by what is left after the
            // previous centre and half the viewport, plus safeAreaPadding, and the walk stops.
            if (eventCenterX + centerPointOffset >= gridContentWidth)
            {
                gridOffset += gridContentWidth - eventCenterOnGrid - centerPointOffset + safeAreaPadding;
                eventCenterOnGrid = eventCenterX;

                break; // Early exit
            }
            accumulatedWidth += targetEventWidth;

            // Keep the event centered in the viewport
            if (eventCenterX >= centerPointOffset + gridOffset)
            {
                gridOffset = eventCenterX - centerPointOffset;
            }
            eventCenterOnGrid = eventCenterX;
        }

        initialScrollOffset = Math.max(0, gridOffset); // Cannot have negative

        // The adapter gets the scroll start, the target channel, the event index and the event
        // centre before the list is submitted, so rows bound by this submit can use them.
        channelsAdapter.viewportStart = initialScrollOffset;
        channelsAdapter.selectedChannelId = targetChannel.id;
        channelsAdapter.previousPosition = ongoingEventIndex;
        channelsAdapter.pendingPosition = eventCenterOnGrid;
        channelsAdapter.submitList(newChannelsList, new PositionTask(targetChannelPosition, 3, this));
    }

    /**
     * Records the event as selected, which updateChannels reuses. The first call also scrolls the
     * timeline by initialScrollOffset, so timelineView must already exist from onCreateView.
     */
    public final void showEventInfo(MiveFenDataModel event)
    {
        selectedEvent = event;

        if (initialScrollPending)
        {
            initialScrollPending = false;
            timelineView.scrollBy(initialScrollOffset, 0);
        }

        // A null event clears the texts and shows the missing-logo drawable in place of a
        // screenshot.
        if (event == null)
        {
            if (titleView != null) titleView.setText(null);
            if (infoLineView != null) infoLineView.setText(null);
            if (descriptionView != null) descriptionView.setText(null);
            if (screenshotView != null) screenshotView.setImageResource(R.drawable.ic_missing_channel_logo);
            return;
        }

        final TileData tile = new TileData(new PlayableItemDataModel(event), getContext());

        if (titleView != null) titleView.setText(tile.title);
        if (descriptionView != null) descriptionView.setText(tile.description);

        if (infoLineView != null)
        {
            infoLineView.setText(tile.getInfoLine());
        }

        if (screenshotView != null)
        {
            final String screenshotUrl = tile.imageUrl;
            // With an empty URL no load is started, so the image view keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(screenshotUrl))
            {
                Picasso.get()
                        .load(screenshotUrl)
                        .into(screenshotView);
            }
        }
    }

    /**
     * Returns this channel's events laid out as widths, with padding events in the gaps, plus
     * their total width, or null when the cache has none. As a side effect it widens the shared
     * grid range.
     */
    private Pair<List<MiveFenDataModel>, Integer> getEventsWithPadding(long channelId)
    {
        final CoreApplication application = CoreApplication.instance;
        final LiveData bookmarks = application.bookmarks;
        // Bookmarks are filtered to TVRADIO entries for this channel; when the LiveData has no
        // value yet, an empty list is attached instead.
        final List<EpgDataModel> bookmarkedEvents = Bookmarks.attachBookmarks((List) application.epgCache.get(channelId),
                bookmarks.getValue() == null ? new ArrayList<>() : Bookmarks.filterBookmarks((List) bookmarks.getValue(), BookmarkDataModel.Type.TVRADIO, channelId));
        final List<EpgDataModel> sourceEvents = bookmarkedEvents == null ? null : Collections.unmodifiableList(bookmarkedEvents);
        if (sourceEvents == null || sourceEvents.isEmpty()) return null;

        final int eventsSize = sourceEvents.size();

        // Widen the grid time range to cover this channel's events
        gridStartMillis = Math.min(sourceEvents.get(0).startTime, gridStartMillis);
        gridEndMillis = Math.max(sourceEvents.get(eventsSize - 1).endTime, gridEndMillis);

        // This is a fresh mutable list because adjustStartAndEndPaddings later inserts padding at
        // both ends of it.
        final List<MiveFenDataModel> miveFenList = new ArrayList<>();
        int totalWidth = 0;

        // Assumes no source EPG overlaps!
        EpgDataModel event = null;
        EpgDataModel nextEvent;
        int eventWidth;
        MiveFenDataModel item;
        for (int i = 0; i < eventsSize; i++)
        {
            event = sourceEvents.get(i);

            item = new MiveFenDataModel(event);
            item.gridWidth = 0;
            eventWidth = eventWidth(event);
            item.gridWidth = eventWidth;
            miveFenList.add(item);

            totalWidth += eventWidth;

            // The last event has no successor, so no gap check follows it.
            if (i == eventsSize - 1) break;

            // If *event* is interrupted by *nextEvent* then pad it
            nextEvent = sourceEvents.get(i + 1);
            // A gap becomes a padding event. For example, an event ending at 10:50 followed by one
            // at 11:00 gives 600 s * 0.2 = 120 px of padding.
            if (event.endTime != nextEvent.startTime)
            {
                final MiveFenDataModel padding = createPaddingEvent(channelId, event.endTime, nextEvent.startTime);
                eventWidth = eventWidth(padding);
                final MiveFenDataModel paddingItem = new MiveFenDataModel(padding);
                paddingItem.gridWidth = eventWidth;
                miveFenList.add(paddingItem);
                totalWidth += eventWidth;
            }
        }

        return new Pair<>(miveFenList, totalWidth);
    }

    // Assumes events are ordered
    private Pair<List<MiveFenDataModel>, Integer> adjustStartAndEndPaddings(List<MiveFenDataModel> sourceEvents, long channelId, int channelGridWidth, long fullGridStart, long fullGridEnd)
    {
        // Starts from the channel's own width and adds any start padding, end padding and rounding
        // correction so the row matches the full grid width.
        int requiredWidth = channelGridWidth;

        if (sourceEvents == null || sourceEvents.isEmpty())
        {
            return null;
        }

        final long channelStartMillis = sourceEvents.get(0).startTime;
        final EpgDataModel channelEndEvent = sourceEvents.get(sourceEvents.size() - 1);
        final long channelEndMillis = channelEndEvent.endTime;

        // Uses whole seconds, like gridWidth in updateChannels, so a fully padded row can equal it
        // exactly.
        final int fullGridSeconds = (int) ((fullGridEnd - fullGridStart) / 1000);

        int fullGridScreenshotWidth = (int) (fullGridSeconds * pixelsPerSecond);

        MiveFenDataModel padding;
        int widthChange = 0;

        // Pad only start if channel starts later than full grid
        if (channelStartMillis > fullGridStart)
        {
            padding = createPaddingEvent(channelId, fullGridStart, channelStartMillis);
            padding.gridWidth = eventWidth(padding);
            widthChange += padding.gridWidth;
            requiredWidth += padding.gridWidth;
            sourceEvents.add(0, padding);
        }

        MiveFenDataModel lastEvent = sourceEvents.get(sourceEvents.size() - 1);

        boolean canAdjustBy = false;

        // Pad only end if channel ends earlier than full grid
        if (channelEndMillis < fullGridEnd)
        {
            padding = createPaddingEvent(channelId, lastEvent.endTime, fullGridEnd);
            padding.gridWidth = eventWidth(padding);
            widthChange += padding.gridWidth;
            requiredWidth += padding.gridWidth;
            sourceEvents.add(padding);
            canAdjustBy = true;
        }

        // Make sure the channel content is the exact size of the grid
        if (requiredWidth == fullGridScreenshotWidth)
        {
            return new Pair<>(sourceEvents, widthChange);
        }

        // The remainder comes from per-event truncation and odd-width rounding. For example, 4318
        // px required against 4320 px gives 2, which is added to the trailing padding. It is
        // counted in widthChange either way, so the caller's total becomes the full width.
        final int difference = fullGridScreenshotWidth - requiredWidth;

        widthChange += difference;

        if (difference < 0) Log.e("DEBUG", "adjustStartAndEndPaddings: How did this get negative?");

        if (canAdjustBy)
        {
            MiveFenDataModel adjustedPadding = sourceEvents.get(sourceEvents.size() - 1);
            adjustedPadding.gridWidth += difference;
        }
        else Log.e("DEBUG", "adjustStartAndEndPaddings: Do not have where to add adjustment...");

        return new Pair<>(sourceEvents, widthChange);
    }

    /**
     * Widths depend on call order: odd widths alternate +1 and -1 through paddingToggle. For
     * example, 25 s gives 5 px and becomes 6; the next odd width of 5 becomes 4, so pairs of odd
     * widths keep their sum.
     */
    public final int eventWidth(EpgDataModel event)
    {
        int eventWidth = timeToPixels(event.startTime, event.endTime);

        if (eventWidth % 2 != 0)
        {
            eventWidth += paddingToggle;
            paddingToggle *= -1;
        }

        return eventWidth;
    }

    /**
     * The duration is turned into fractional seconds before scaling, then truncated. For example,
     * 90500 ms gives 90.5 * 0.2 = 18.1, which becomes 18 px. Start after end gives a negative
     * width.
     */
    public final int timeToPixels(long start, long end)
    {
        return (int) (((end - start) / 1000f) * pixelsPerSecond);
    }

    /**
     * Builds a filler event for a time gap, titled with the padding string resource. Its id comes
     * from the high 64 bits of a random UUID, so each call gets a new id. Its width is left at 0
     * for the caller to set.
     */
    public final MiveFenDataModel createPaddingEvent(long channelId, long start, long end)
    {
        final long eventId = UUID.randomUUID().getMostSignificantBits();

        final ArrayList titles = new ArrayList<>();
        titles.add(getString(R.string.hori_epg_grid_padding_between_events));
        final ItemMetadataData metadata = new ItemMetadataData();
        metadata.title = getString(R.string.hori_epg_grid_padding_between_events);
        metadata.titles = titles;

        EpgDataModel epgDataModel = new EpgDataModel(
                eventId,
                channelId, start, end, Long.MIN_VALUE,
                false, metadata, false, null);

        MiveFenDataModel miveFenItem = new MiveFenDataModel(epgDataModel);
        miveFenItem.gridWidth = 0;
        return miveFenItem;
    }

    public final void hideNowIndicator()
    {
        // Acts only while the indicator is not already GONE, so repeated calls during scrolling
        // skip the layout update.
        if (nowIndicatorView != null && nowIndicatorView.getVisibility() != View.GONE)
        {
            nowIndicatorView.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nowIndicatorView.getLayoutParams();
            params.rightMargin = 0;
            nowIndicatorView.setLayoutParams(params);
        }
    }

    @Override
    public final void onPause()
    {
        // Detaches the adapters, listeners and LiveData observers that onResume attaches, so the views
        // and the app-wide LiveData stop referencing this fragment.
        super.onPause();

        if (timelineView != null)
        {
            timelineView.setAdapter(null);
            timelineView.removeOnScrollListener(timelineScrollListener);
        }

        if (channelsGrid != null)
        {
            channelsGrid.setAdapter(null);
            channelsGrid.setOnChildViewHolderSelectedListener(null);
            channelsAdapter.scrollFragment = null;
            channelsAdapter.focusFragment = null;
            channelsAdapter.updateSubject = null;
        }

        CoreApplication.instance.channels.removeObserver(channelsObserver);
        CoreApplication.instance.epgLoaded.removeObserver(eventsObserver);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Binds the adapters, listeners and observers that onPause removes again.
        if (timelineView != null)
        {
            timelineView.setAdapter(timelineAdapter);
            timelineView.addOnScrollListener(timelineScrollListener);
            // The timeline cannot take focus or clicks, so D-pad focus stays in the channels grid,
            // which requests focus below.
            timelineView.setFocusable(false);
            timelineView.setFocusableInTouchMode(false);
            timelineView.setClickable(false);
        }

        if (channelsGrid != null)
        {
            channelsGrid.setAdapter(channelsAdapter);
            channelsGrid.setOnChildViewHolderSelectedListener(childSelectedListener);
            channelsAdapter.scrollFragment = this;
            channelsAdapter.focusFragment = this;
            channelsAdapter.clickFragment = this;
            channelsAdapter.updateSubject = selectionSubject;
            channelsGrid.requestFocus();
        }

        CoreApplication.instance.channels.observeForever(channelsObserver);
        CoreApplication.instance.epgLoaded.observeForever(eventsObserver);
    }
}
