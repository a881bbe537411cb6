/*
 * Sends a profile's audio track choice for a content item to the SDP and lists the stored choices.
 * Both go through BasicDAO's load helpers, which send the built path and parse the answer.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

/**
 * The audio track a profile chose for each content item.
 */
public class AudioTracksDAO extends BasicDAO {
    public AudioTracksDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    public BasicResponse setAudioTrack(Long profileId, Long contentId, String type, String langCode, String codec,
                                       String channel, String name, String extra) throws SdpException {
        // URIBuilder drops each null argument from the query, so only the given fields are sent.
        // Example: with only profileId 4 and contentId 9 set, the path is
        // "audio_tracks/set?profileId=4&contentId=9".
        URIBuilder uriBuilder = new URIBuilder("audio_tracks/set");
        uriBuilder.addParameter("profileId", profileId);
        uriBuilder.addParameter("contentId", contentId);
        uriBuilder.addParameter("type", type);
        uriBuilder.addParameter("langCode", langCode);
        uriBuilder.addParameter("codec", codec);
        uriBuilder.addParameter("channel", channel);
        uriBuilder.addParameter("name", name);
        uriBuilder.addParameter("extra", extra);
        return loadResponse(uriBuilder);
    }

    public List<AudioTrackInfo> getAudioTracks(Long profileId) throws SdpException {
        // A null profileId gives a bare "audio_tracks/list" request with no query.
        return loadList(new URIBuilder("audio_tracks/list").addParameter("profileId", profileId), AudioTrackInfo.class);
    }
}
