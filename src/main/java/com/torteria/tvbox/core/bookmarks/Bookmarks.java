/*
 * Static helpers that pick bookmarks for VOD items and EPG entries and attach them to EPG lists.
 * filterBookmarks narrows a list by type and position, the findLatest methods keep the bookmark
 * with the largest timestamp, and attachBookmarks chains them per EPG entry to build copies
 * carrying the chosen programId. overlapsEpg and isResumable test a bookmark's programId against
 * an EPG range or a VOD duration within a 60000 window.
 */
package com.torteria.tvbox.core.bookmarks;

import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.VodItemDataModel;

import java.util.ArrayList;
import java.util.List;

/** Utility methods for handling bookmarks **/

public abstract class Bookmarks
{
    public static BookmarkDataModel findLatestVodBookmark(List<BookmarkDataModel> sourceList, VodItemDataModel vodItem)
    {
        if(vodItem == null)
            return null;

        BookmarkDataModel latestBookmark = null;

        // Only VOD bookmarks whose position equals the item's refId count; the strict comparison
        // keeps the earliest-listed bookmark when timestamps tie.
        for(BookmarkDataModel bookmark : filterBookmarks(sourceList, BookmarkDataModel.Type.VOD, vodItem.refId))
        {
            if(latestBookmark == null || latestBookmark.timestamp < bookmark.timestamp)
                latestBookmark = bookmark;
        }

        return latestBookmark;
    }

    public static BookmarkDataModel findLatestEpgBookmark(ArrayList<BookmarkDataModel> sourceList, EpgDataModel epg)
    {
        if(epg == null)
            return null;

        ArrayList<BookmarkDataModel> found = new ArrayList<BookmarkDataModel>();

        //collect the bookmarks that fall within the EPG item's time range
        if(sourceList.size() > 0)
        {
            // This unset-time check runs only for a non-empty list; an empty list falls through
            // and still returns null.
            if(epg.startTime == Long.MIN_VALUE || epg.endTime == Long.MIN_VALUE)
                return null;

            for(BookmarkDataModel bookmark : sourceList)
            {
                // Half-open range: a programId equal to endTime is excluded here, while
                // overlapsEpg includes it.
                if(bookmark.programId >= epg.startTime && bookmark.programId < epg.endTime)
                    found.add(bookmark);
            }
        }

        BookmarkDataModel latestBookmark = null;

        for(BookmarkDataModel bookmark : found)
        {
            if(latestBookmark == null || latestBookmark.timestamp < bookmark.timestamp)
                latestBookmark = bookmark;
        }

        return latestBookmark;
    }

    public static ArrayList<BookmarkDataModel> filterBookmarks(List<BookmarkDataModel> sourceList, BookmarkDataModel.Type type, long position)
    {
        ArrayList<BookmarkDataModel> found = new ArrayList<BookmarkDataModel>();

        for(BookmarkDataModel bookmark : sourceList)
        {
            if(bookmark.type == type && bookmark.position == position)
                found.add(bookmark);
        }

        return found;
    }

    public static boolean overlapsEpg(BookmarkDataModel bookmark, EpgDataModel epg)
    {
        if(bookmark == null || epg == null)
            return false;

        if(bookmark.programId >= epg.startTime && bookmark.programId <= epg.endTime && epg.startTime < epg.endTime)
        {
            // Entries shorter than 60000 overlap anywhere in range; otherwise, e.g. start 0 and
            // end 3600000, programId 3570000 passes (at least 3540000) but 1000000 fails.
            if((epg.endTime - epg.startTime) < 60000)
                return true;

            return (bookmark.programId >= epg.startTime && bookmark.programId <= epg.endTime && bookmark.programId >= epg.endTime - 60000);
        }

        return false;
    }

    public static boolean isResumable(BookmarkDataModel bookmark, VodItemDataModel vodItem)
    {
        if(bookmark == null)
            return false;

        // Below 1 is resumable without checking the item; otherwise a null item or non-positive
        // duration gives false, and true needs programId within the last 60000 of duration.
        if(bookmark.programId < 1)
            return true;

        if(vodItem != null && vodItem.duration < 1)
            return false;

        return (vodItem != null && bookmark.programId >= vodItem.duration - 60000);
    }

    /**
     * Given an EPG data list, this returns a new EPG data list with the same items, but with bookmarks attached to the items.
     * @param sourceList is the EPG data to be copied
     * @param bookmarkDataList is the list of all available bookmarks (associated to any EPG item)
     * @return the destination list of EPG items with the latest bookmark attached to each item
     */
    public static List<EpgDataModel> attachBookmarks(List<EpgDataModel> sourceList, ArrayList<BookmarkDataModel> bookmarkDataList)
    {
        // Null or empty input is returned as is, so callers get the same instance rather than a
        // copy.
        if(sourceList == null || sourceList.size() < 1)
            return sourceList;

        ArrayList<EpgDataModel> destinationList = new ArrayList<EpgDataModel>(sourceList.size());
        BookmarkDataModel bookmark;
        long linkedBookmarkId;

        for (EpgDataModel epg : sourceList)
        {
            // Narrows to TVRADIO bookmarks whose position matches the entry's channelId, then to
            // the latest one inside the entry's time range.
            bookmark = findLatestEpgBookmark(filterBookmarks(bookmarkDataList, BookmarkDataModel.Type.TVRADIO, epg.channelId), epg);
            // Long.MIN_VALUE marks an entry with no bookmark.
            linkedBookmarkId = (bookmark == null ? Long.MIN_VALUE : bookmark.programId);

            // Metadata goes into a new ItemMetadataData built from the original; the other fields
            // pass through unchanged.
            destinationList.add(new EpgDataModel(epg.id, epg.channelId, epg.startTime, epg.endTime, linkedBookmarkId, epg.live, new ItemMetadataData(epg.metadata), epg.favorite, epg.parts));
        }

        return destinationList;
    }
}
