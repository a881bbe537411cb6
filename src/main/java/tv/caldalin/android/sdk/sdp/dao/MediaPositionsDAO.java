/*
 * Sends one playback position of a content item for a profile to the SDP, and reads back every
 * position the SDP keeps for a profile, each through a single query built with URIBuilder.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.MediaPosition;

/**
 * Where playback of content items stopped (in seconds), kept a profile.
 */
public class MediaPositionsDAO extends BasicDAO {
    public MediaPositionsDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * All five arguments go as query parameters of media_positions/set; the SDP's answer comes
     * back as the BasicResponse from loadResponse.
     */
    public BasicResponse setMediaPosition(Long profileId, Long contentId, String type, String action, Long value) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("media_positions/set");
        uriBuilder.addParameter("profileId", profileId);
        uriBuilder.addParameter("contentId", contentId);
        uriBuilder.addParameter("type", type);
        uriBuilder.addParameter("action", action);
        uriBuilder.addParameter("value", value);
        return loadResponse(uriBuilder);
    }

    /**
     * Only profileId is sent, so the list covers every content item of that profile.
     */
    public List<MediaPosition> getMediaPositions(Long profileId) throws SdpException {
        return loadList(new URIBuilder("media_positions/list").addParameter("profileId", profileId), MediaPosition.class);
    }
}
