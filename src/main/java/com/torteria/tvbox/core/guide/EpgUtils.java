package com.torteria.tvbox.core.guide;

import app.util.BuilderUtils;

import android.content.Context;
import android.util.Pair;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.DateDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.NpvrDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

/**
 * Collection of useful methods used while handling the EPG items.
 */
public abstract class EpgUtils
{
    /**
     * Builds a list of {@link DateDataModel} from the specified list of {@link DateDataModel}.
     *
     * @param currentDelta         delta days that is currently selected in the EPG
     * @param inputDateDataModels  input date data list (can be null or empty)
     * @return a pair of list of {@link DateDataModel} and the index of the current date (which will
     * be selected), or {@link Integer#MIN_VALUE} as index if not found
     */
    public static Pair<ArrayList<DateDataModel>, Integer> buildDateList(int currentDelta,
                                                                        List<DateDataModel> inputDateDataModels)
    {
        // The input is copied, never modified. Only the first item whose delta equals currentDelta
        // gets absolute true; every other copy gets false, whatever its source flag. Example:
        // deltas [-1, 0, 0, 1] with currentDelta 0 give flags [F, T, F, F] and index 1. Null or
        // empty input gives an empty list and Integer.MIN_VALUE.
        ArrayList<DateDataModel> dateDataModels = new ArrayList<>();
        boolean activeDateSet = false;
        int activeDateIndex = Integer.MIN_VALUE;
        
        if (inputDateDataModels != null && !inputDateDataModels.isEmpty()) {
            for (int i = 0; i < inputDateDataModels.size(); i++) {
                DateDataModel source = inputDateDataModels.get(i);
                DateDataModel dateData = new DateDataModel();
                dateData.delta = source.delta;
                dateData.absolute = source.absolute;
                if (!activeDateSet && dateData.delta == currentDelta) {
                    // We have found the active item
                    dateData.absolute = true;
                    activeDateSet = true;
                    activeDateIndex = i;
                } else {
                    // Any other item
                    dateData.absolute = false;
                }
                dateDataModels.add(dateData);
            }
        }
        
        return new Pair<>(dateDataModels, activeDateIndex);
    }
    
    /**
     * Computes the difference in days for the specified {@link EpgDataModel}.
     *
     * @param epgDataModel epg item data to be processed
     * @return number of days between now and the start of the specified event
     */
    public static int daysUntil(EpgDataModel epgDataModel)
    {
        // Days are counted between calendar dates in the system default zone, not in 24-hour
        // spans. An event at 00:30 tomorrow, seen at 23:50 today, gives 1. Events on earlier days
        // give negative values.
        LocalDate eventStart = Instant.ofEpochMilli(epgDataModel.startTime).atZone(ZoneId.systemDefault()).toLocalDate();
        // The long day count is narrowed to int.
        return (int) ChronoUnit.DAYS.between(LocalDate.now(), eventStart);
    }
    
    /**
     * Constructs a list of menu items for the specified epg item.
     *
     * @param epgDataModel   epg item to be checked
     * @param reminderActive true if the reminder function is active, false otherwise
     * @return array list
     */
    public static ArrayList<MenuItemDataModel> buildEpgMenuItems(EpgDataModel epgDataModel, boolean reminderActive)
    {
        // TV devices get EPG_CONTENT_ACTION items and other devices get default buttons. Every
        // item built here uses this type.
        MenuItemDataModel.ViewTypes viewType = CoreUtils.isTvDevice()
                ? MenuItemDataModel.ViewTypes.EPG_CONTENT_ACTION : MenuItemDataModel.ViewTypes.DEFAULT_BUTTON;
        ArrayList<MenuItemDataModel> menuItems = new ArrayList<>();
        // A null event gives an empty list.
        if (epgDataModel == null)
            return menuItems;
        
        ContentAccessControl.LockStatus lockStatus = CoreApplication.instance.contentAccessControl
                .getLockStatus(new PlayableItemDataModel(epgDataModel));
        // BLOCKED gives an empty menu. NEEDS_PIN and NEEDS_CONFIRMATION give only the primary
        // unlock item. Watch, reminder and similar items are offered only for any other status.
        if (lockStatus == ContentAccessControl.LockStatus.BLOCKED) {
            // We have bad parental rating. Just show the event
        } else if (lockStatus == ContentAccessControl.LockStatus.NEEDS_PIN
                || lockStatus == ContentAccessControl.LockStatus.NEEDS_CONFIRMATION) {
            // We have bad parental rating. Enable unlock to unblock the playable
            MenuItemDataModel.Builder unlockBuilder = new MenuItemDataModel.Builder();
            unlockBuilder.titleRes = R.string.action_unlock;
            unlockBuilder.iconResId = R.drawable.ic_unlock;
            unlockBuilder.primary = true;
            unlockBuilder.viewType = viewType;
            BuilderUtils.addMenuItem(unlockBuilder, menuItems);
        } else {
            long currentTime = System.currentTimeMillis();
            boolean canUseArchive = CoreApplication.instance.contentAccessControl.isArchiveAvailable(epgDataModel);
            boolean isPrimaryActionSet = false;
            
            // == WATCH EVENT FROM THE BEGINNING, IF ARCHIVE IS AVAILABLE ==
            if (epgDataModel.startTime + 30 <= currentTime) {
                boolean isPlaying = DateUtils.isInRange(currentTime, epgDataModel.startTime, epgDataModel.endTime);
                // A running event always gets Watch as the primary action. Watch from start is
                // added only when the archive is available.
                if (isPlaying) {
                    // This item is currently playing
                    MenuItemDataModel.Builder watchBuilder = new MenuItemDataModel.Builder();
                    watchBuilder.titleRes = R.string.action_watch;
                    watchBuilder.iconResId = R.drawable.ic_updated_play;
                    watchBuilder.primary = true;
                    watchBuilder.viewType = viewType;
                    BuilderUtils.addMenuItem(watchBuilder, menuItems);
                    if (canUseArchive) {
                        MenuItemDataModel.Builder fromStartBuilder = new MenuItemDataModel.Builder();
                        fromStartBuilder.titleRes = R.string.action_watch_from_start;
                        fromStartBuilder.iconResId = R.drawable.ic_updated_continue_watching;
                        fromStartBuilder.viewType = viewType;
                        BuilderUtils.addMenuItem(fromStartBuilder, menuItems);
                    }
                    isPrimaryActionSet = true;
                } else if (canUseArchive) {
                    // See if we have bookmarks matching this program
                    BookmarkDataModel latestBookmark = Bookmarks.findLatestEpgBookmark(Bookmarks
                            .filterBookmarks((List<BookmarkDataModel>) CoreApplication.instance.bookmarks.getValue(),
                                    BookmarkDataModel.Type.TVRADIO, epgDataModel.channelId), epgDataModel);
                    // A past archived event with no bookmark, or with a bookmark that overlaps it,
                    // gets a single primary Watch. A bookmark that does not overlap gives primary
                    // Continue watching followed by Watch from start.
                    if (latestBookmark != null) {
                        if (Bookmarks.overlapsEpg(latestBookmark, epgDataModel)) {
                            MenuItemDataModel.Builder watchBuilder = new MenuItemDataModel.Builder();
                            watchBuilder.titleRes = R.string.action_watch;
                            watchBuilder.iconResId = R.drawable.ic_updated_play;
                            watchBuilder.primary = true;
                            watchBuilder.viewType = viewType;
                            BuilderUtils.addMenuItem(watchBuilder, menuItems);
                        } else {
                            MenuItemDataModel.Builder continueBuilder = new MenuItemDataModel.Builder();
                            continueBuilder.titleRes = R.string.action_continue_watching;
                            continueBuilder.iconResId = R.drawable.ic_updated_play;
                            continueBuilder.primary = true;
                            continueBuilder.viewType = viewType;
                            MenuItemDataModel.Builder fromStartBuilder =
                                    BuilderUtils.addMenuItemAndNewBuilder(continueBuilder, menuItems);
                            fromStartBuilder.titleRes = R.string.action_watch_from_start;
                            fromStartBuilder.iconResId = R.drawable.ic_updated_continue_watching;
                            fromStartBuilder.viewType = viewType;
                            BuilderUtils.addMenuItem(fromStartBuilder, menuItems);
                        }
                    } else {
                        MenuItemDataModel.Builder watchBuilder = new MenuItemDataModel.Builder();
                        watchBuilder.titleRes = R.string.action_watch;
                        watchBuilder.iconResId = R.drawable.ic_updated_play;
                        watchBuilder.primary = true;
                        watchBuilder.viewType = viewType;
                        BuilderUtils.addMenuItem(watchBuilder, menuItems);
                    }
                    // A started event without archive leaves isPrimaryActionSet false, so Show
                    // similar becomes the primary item.
                    isPrimaryActionSet = true;
                }
            }
            
            // == ADD REMINDER ==
            if (reminderActive) {
                // Reminders apply only to events that have not started. The item toggles between
                // remove and add, depending on whether a reminder exists for this channel and
                // event id.
                if (epgDataModel.startTime > currentTime) {
                    if (CoreApplication.instance.findReminder(epgDataModel.channelId, epgDataModel.id) != null) {
                        // Remove the existing reminder
                        MenuItemDataModel.Builder removeBuilder = new MenuItemDataModel.Builder();
                        removeBuilder.titleRes = R.string.action_rm_reminder;
                        removeBuilder.iconResId = R.drawable.ic_updated_del_reminder;
                        // The reminder becomes primary only when no watch action took that role,
                        // which makes it primary for future events.
                        removeBuilder.primary = !isPrimaryActionSet;
                        removeBuilder.viewType = viewType;
                        BuilderUtils.addMenuItem(removeBuilder, menuItems);
                    } else {
                        // Add a new reminder
                        MenuItemDataModel.Builder addBuilder = new MenuItemDataModel.Builder();
                        addBuilder.titleRes = R.string.action_add_reminder;
                        addBuilder.iconResId = R.drawable.ic_updated_add_reminder;
                        addBuilder.primary = !isPrimaryActionSet;
                        addBuilder.viewType = viewType;
                        BuilderUtils.addMenuItem(addBuilder, menuItems);
                    }
                    if (!isPrimaryActionSet) {
                        isPrimaryActionSet = true;
                    }
                }
            }
            
            // == SHOW SIMILAR ==
            MenuItemDataModel.Builder similarBuilder = new MenuItemDataModel.Builder();
            similarBuilder.titleRes = R.string.action_show_similar;
            similarBuilder.iconResId = R.drawable.ic_updated_show_similar;
            similarBuilder.primary = !isPrimaryActionSet;
            similarBuilder.viewType = viewType;
            // Show similar is always appended last. It is primary only if no earlier item took
            // that role.
            menuItems.add(new MenuItemDataModel(similarBuilder));
            CoreUtils.isTvDevice();
        }
        return menuItems;
    }
    
    /**
     * Searches through the provided list for the date adjacent to the specified delta.
     *
     * @param dateDataModels list to be searched (can be null)
     * @param backward       true if the previous day should be chosen, false for the next one
     * @param startDelta     delta day to start from
     * @return index, or {@link Integer#MIN_VALUE} if not found
     */
    public static int findAdjacentDatePosition(List<DateDataModel> dateDataModels, boolean backward, int startDelta)
    {
        if (dateDataModels == null || dateDataModels.isEmpty())
            return Integer.MIN_VALUE;
        
        int direction = backward ? -1 : 1;
        for (int i = 0; i < dateDataModels.size(); i++) {
            // Only the exact neighbour startDelta ± 1 is accepted, and the first match wins.
            // Example: startDelta 0 with backward true looks for -1. A gap is not skipped: if +1
            // is missing, the result is Integer.MIN_VALUE even when +2 exists.
            if (dateDataModels.get(i).delta == (startDelta + direction))
                return i;
        }
        
        // Nothing found
        return Integer.MIN_VALUE;
    }
    
    /**
     * Gets the position of the item that best corresponds to the one in the specified EPG list at position selection index.
     *
     * @param currentEpgDataModels  list to be searched (can be null)
     * @param activeEpgDataModel    item to match
     * @param currentPosition       selection index within the current epg list
     * @param prevDateDataModel     previously selected date
     * @param activeDateDataModel   currently selected date
     * @return index of nearest item, or {@link Integer#MIN_VALUE} if not found
     */
    public static int findNextEpgPosition(List<EpgDataModel> currentEpgDataModels,
                                          EpgDataModel activeEpgDataModel, int currentPosition,
                                          DateDataModel prevDateDataModel, DateDataModel activeDateDataModel)
    {
        if (currentEpgDataModels == null || currentEpgDataModels.isEmpty())
            return Integer.MIN_VALUE;
        if (currentPosition < 0)
            return Integer.MIN_VALUE;
        if (prevDateDataModel == null || activeDateDataModel == null)
            return Integer.MIN_VALUE;
        
        // Equal deltas, like any null or negative input above, return Integer.MIN_VALUE.
        if (prevDateDataModel.delta == activeDateDataModel.delta) {
            // The same date, nothing to be done
            return Integer.MIN_VALUE;
        }
        
        // Iterate forward if the previous delta is not smaller than the active one, backward otherwise,
        // and find the index of the first event that is exactly one day away.
        // If that is not possible, take the closest event
        int direction = prevDateDataModel.delta >= activeDateDataModel.delta ? 1 : -1;
        int size = currentEpgDataModels.size();
        // 86,400,000 ms. The product fits in int before it is widened to long.
        long dayLength = 24 * 60 * 60 * 1000;
        long dateDifference;
        // Starting at 0 makes the first comparison measure against a full day. A first candidate
        // more than a day away is returned only if it is less than two days away; otherwise
        // currentPosition itself is returned.
        long bestDifference = 0;
        for (int nextIndex = currentPosition + direction; nextIndex >= 0 && nextIndex < size; nextIndex += direction) {
            EpgDataModel tmpEpgDataModel = currentEpgDataModels.get(nextIndex);
            // Null entries are passed over and do not update bestDifference.
            if (tmpEpgDataModel != null) {
                // activeEpgDataModel must not be null; it is dereferenced here without a check.
                dateDifference = Math.abs(tmpEpgDataModel.startTime - activeEpgDataModel.startTime);
                if (dateDifference == dayLength) {
                    // A perfect match
                    return nextIndex;
                } else if (dateDifference > dayLength) {
                    // Find whether this difference is closer to a day than the previous one
                    if (Math.abs(dateDifference - dayLength) < Math.abs(bestDifference - dayLength)) {
                        return nextIndex;
                    } else {
                        return nextIndex - direction;
                    }
                }
                // No match had been found, take the last item in this direction
                if (direction == -1 && nextIndex == 0) {
                    return nextIndex;
                }
                if (direction == 1 && nextIndex == size - 1) {
                    return nextIndex;
                }
                
                // Remember the difference between the items
                bestDifference = dateDifference;
            }
        }
        
        // Reached when the first step already leaves the list, or when the remaining entries are
        // null.
        return Integer.MIN_VALUE;
    }
    
    /**
     * Transforms the specified list of epg items into a list usable by the various epg fragments.
     *
     * @param epgDataModels     source list of {@link EpgDataModel}
     * @param appContext        app context
     * @param reminderActive    true if the reminder function is enabled for these EPG data, false otherwise
     * @param activeTimestamp   if set, used to find the item that is on in that moment
     * @param activeItemId      if set, used to find an item that is found in the list based on its id
     * @return a pair of list of {@link EpgCacDataModel} and the index of this list to be selected (-1 if no event is selected)
     */
    public static Pair<ArrayList<EpgCacDataModel>, Integer> toEpgCacList(List<EpgDataModel> epgDataModels,
                                                                         Context appContext, boolean reminderActive,
                                                                         long activeTimestamp, long activeItemId)
    {
        ArrayList<EpgCacDataModel> clickableItems = new ArrayList<>();
        int activeIndex = -1;
        // Null or empty input gives an empty list and index -1.
        if (epgDataModels == null || epgDataModels.isEmpty())
            return new Pair<>(clickableItems, activeIndex);
        
        for (int i = 0; i < epgDataModels.size(); i++) {
            EpgDataModel source = epgDataModels.get(i);
            boolean reminderEnabled = reminderActive && source.startTime > System.currentTimeMillis() &&
                    CoreApplication.instance.findReminder(source.channelId, source.id) != null;
            CoreUtils.isTvDevice();
            
            EpgCacDataModel item = new EpgCacDataModel(source);
            // Display fields are cleared before TileData is built, so TileData receives the item
            // with these fields empty and fills them below.
            item.title = null;
            item.statusTextRes = 0;
            item.subtitle = null;
            item.thumbnailUrl = null;
            item.startTime2 = null;
            item.startOffset = 0;
            item.endOffset = 0;
            item.recording = false;
            EpgCacDataModel.ClickAction noAction = EpgCacDataModel.ClickAction.NONE;
            item.primaryAction = noAction;
            item.secondaryAction = noAction;
            item.imageUrl = null;
            item.badge = null;
            item.durationText = null;
            item.logoUrl = null;
            item.seasonNumber = 0;
            item.progressColor = 0;
            item.progressBackgroundColor = 0;
            
            // Texts and images of the tile
            TileData tileData = new TileData(new PlayableItemDataModel(item), appContext);
            item.title = tileData.title;
            item.subtitle = tileData.subtitle;
            item.thumbnailUrl = tileData.description;
            item.startTime2 = tileData.getTimeText();
            item.imageUrl = tileData.imageUrl;
            item.badge = tileData.badge;
            item.durationText = tileData.getDurationText();
            item.logoUrl = tileData.genre;
            item.seasonNumber = tileData.progress;
            item.progressColor = tileData.progressColor;
            item.progressBackgroundColor = tileData.progressBackgroundColor;
            
            // The clock is read again for each item, so the items of one list are judged against
            // slightly different times.
            long currentTime = System.currentTimeMillis();
            long startTime = source.startTime;
            // Live means start inclusive and end exclusive.
            boolean isLive = currentTime >= startTime && currentTime < source.endTime;
            boolean canUseArchive = CoreApplication.instance.contentAccessControl.isArchiveAvailable(source);
            BookmarkDataModel latestBookmark = Bookmarks.findLatestEpgBookmark(Bookmarks
                    .filterBookmarks((List<BookmarkDataModel>) CoreApplication.instance.bookmarks.getValue(),
                            BookmarkDataModel.Type.TVRADIO, source.channelId), source);
            boolean hasBookmark = latestBookmark != null;
            boolean bookmarkOverlaps = Bookmarks.overlapsEpg(latestBookmark, source);
            
            // Find a recording of this event
            NpvrDataModel recording = null;
            List<NpvrDataModel> recordings = (List<NpvrDataModel>) CoreApplication.instance.npvrs.getValue();
            if (recordings != null) {
                for (NpvrDataModel candidate : recordings) {
                    // A recording is matched by event id alone, and the first match wins.
                    if (candidate.id == source.id) {
                        recording = candidate;
                        break;
                    }
                }
            }
            
            // Status icon and click actions
            EpgCacDataModel.ClickAction playFromStart = EpgCacDataModel.ClickAction.PLAY_FROM_START;
            // The branch order sets precedence: live, then future, then no archive, then
            // overlapping bookmark, then other bookmark, then plain archived. Live plays from
            // start on primary and live on secondary. Future opens details. Past without archive
            // has no action.
            if (isLive) {
                item.startOffset = R.drawable.ref_icon_epg_event_status_live;
                item.statusTextRes = R.string.now;
                item.primaryAction = playFromStart;
                item.secondaryAction = EpgCacDataModel.ClickAction.PLAY_LIVE;
            } else if (startTime > currentTime) {
                item.primaryAction = item.secondaryAction = EpgCacDataModel.ClickAction.GO_TO_DETAILS;
            } else if (!canUseArchive) {
                item.startOffset = R.drawable.ref_icon_epg_event_status_no_recording;
                item.primaryAction = item.secondaryAction = noAction;
            } else if (bookmarkOverlaps) {
                item.startOffset = R.drawable.ref_icon_epg_event_status_completed;
                item.secondaryAction = playFromStart;
                item.primaryAction = playFromStart;
            } else if (hasBookmark) {
                item.startOffset = R.drawable.ref_icon_epg_event_status_watching;
                item.primaryAction = item.secondaryAction = EpgCacDataModel.ClickAction.CONTINUE_BOOKMARK;
            } else {
                item.startOffset = R.drawable.ref_icon_epg_event_status_recordable;
                item.secondaryAction = playFromStart;
                item.primaryAction = playFromStart;
            }
            
            // Recording icon
            if (recording != null) {
                long now = System.currentTimeMillis();
                NpvrDataModel.RecordingState state;
                // The state comes from the recording's own times at this moment: past its end is
                // completed, past its start is capturing, otherwise scheduled.
                if (now >= recording.endTime) {
                    state = NpvrDataModel.RecordingState.COMPLETED;
                } else if (now >= recording.startTime) {
                    state = NpvrDataModel.RecordingState.CAPTURING;
                } else {
                    state = NpvrDataModel.RecordingState.SCHEDULED;
                }
                if (state == NpvrDataModel.RecordingState.COMPLETED) {
                    item.endOffset = R.drawable.ic_recorded;
                } else if (state == NpvrDataModel.RecordingState.CAPTURING) {
                    item.endOffset = R.drawable.ic_play;
                } else if (state == NpvrDataModel.RecordingState.SCHEDULED) {
                    item.endOffset = R.drawable.ic_epg_scheduled;
                }
            }
            item.recording = reminderEnabled;
            
            // Check whether we have an active item here
            if (activeTimestamp != -1) {
                if (DateUtils.isInRange(activeTimestamp, source.startTime, source.endTime)) {
                    item.active = true;
                    activeIndex = i;
                } else {
                    item.active = false;
                }
            }
            if (activeItemId != -1) {
                if (item.id == activeItemId) {
                    item.active = true;
                    activeIndex = i;
                } else {
                    item.active = false;
                }
            }
            clickableItems.add(item);
        }
        
        return new Pair<>(clickableItems, activeIndex);
    }
}
