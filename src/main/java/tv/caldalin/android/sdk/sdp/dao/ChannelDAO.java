package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.util.LongSparseArray;

import java.util.Date;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.ChannelSubject;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.EPG;

/**
 * Channels, their categories and programmes, and DRM tokens.
 */
public class ChannelDAO extends BasicDAO {
    public ChannelDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    public List<ChannelSubject> getChannelSubjects() throws SdpException {
        return loadList(new URIBuilder("channel/subjects").addParameter("lang", getLanguage()), ChannelSubject.class);
    }

    /** The channels of the account, with their stream URLs. */
    public List<Channel> getChannels() throws SdpException {
        return loadList(new URIBuilder("channel/list").addParameter("lang", getLanguage()), Channel.class);
    }

    /**
     * Programmes of the channels that overlap the time window, ordered by channel and start;
     * from and to select an index range of them.
     */
    public List<EPG> getEpg(List<Long> channelIds, Date start, Date end, Integer from, Integer to) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("epg/list");
        uriBuilder.addParameter("lang", getLanguage());
        uriBuilder.addParameter("channelId", channelIds);
        uriBuilder.addParameter("start", start != null ? start.getTime() : null);
        uriBuilder.addParameter("end", end != null ? end.getTime() : null);
        uriBuilder.addParameter("from", from);
        uriBuilder.addParameter("to", to);
        return loadList(uriBuilder, EPG.class);
    }

    /** Programmes by their ids. */
    public List<EPG> getEpgByIds(List<Long> epgIds) throws SdpException {
        return loadList(new URIBuilder("epg/get").addParameter("lang", getLanguage()).addParameter("id", epgIds), EPG.class);
    }

    /** Description of a programme, keyed by its id; a programme without one is absent. */
    public LongSparseArray<String> getDescription(Long epgId) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("epg/get_dsc");
        uriBuilder.addParameter("id", epgId);
        uriBuilder.addParameter("lang", getLanguage());

        Map<Long, String> descriptions = load(uriBuilder, getDescriptionParser()::parse);
        LongSparseArray<String> result = new LongSparseArray<String>();
        if (descriptions != null) {
            for (Map.Entry<Long, String> entry : descriptions.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * A DRM token for a channel (contentType "channel", action live, tstv, npvr or pauselive) or
     * a content item (contentType "meta"); null when the SDP has none for it.
     */
    public DRMToken getDrmToken(Long drmId, String drmType, String contentType, Long contentId, Long assetId, String action) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("drm/token");
        uriBuilder.addParameter("drmId", drmId);
        uriBuilder.addParameter("drmType", drmType);
        uriBuilder.addParameter("contentType", contentType);
        uriBuilder.addParameter("contentId", contentId);
        uriBuilder.addParameter("assetId", assetId);
        uriBuilder.addParameter("action", action);
        return loadSingle(uriBuilder, DRMToken.class);
    }
}
