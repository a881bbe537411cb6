/*
 * Sets, deletes and lists bookmarks of content items at the SDP. Each method builds a path with
 * URIBuilder and hands it to BasicDAO, which sends it and parses either a plain code/message
 * answer or a list of Bookmark objects.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;

/**
 * Bookmarks (positions in seconds) in content items.
 */
public class BookmarkDAO extends BasicDAO {
    public BookmarkDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * URIBuilder URL-encodes type and comment as UTF-8, so a comment "a b" is sent as "a+b".
     */
    public BasicResponse setBookmark(Long contentId, String type, long value, Long profileId, String comment) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("bookmarks/set");
        uriBuilder.addParameter("contentId", contentId);
        uriBuilder.addParameter("type", type);
        // value is a primitive long, so it is always sent, even when it is 0. The boxed ids and
        // strings are left out when null.
        uriBuilder.addParameter("value", value);
        uriBuilder.addParameter("profileId", profileId);
        uriBuilder.addParameter("comment", comment);
        return loadResponse(uriBuilder);
    }

    public BasicResponse deleteBookmark(Long profileId, Long contentId, long value) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("bookmarks/delete");
        uriBuilder.addParameter("profileId", profileId);
        uriBuilder.addParameter("contentId", contentId);
        uriBuilder.addParameter("value", value);
        return loadResponse(uriBuilder);
    }

    public List<Bookmark> getBookmarks(Long profileId) throws SdpException {
        return loadList(new URIBuilder("bookmarks/list").addParameter("profileId", profileId), Bookmark.class);
    }
}
