/*
 * Sends usage statistics to the SDP without returning anything to the caller. Player, session and
 * auth events go to statistics/event, and content actions go to statistics/metacontent_action.
 * Every event method starts from the event helper, which puts csi and event first, then chains its
 * own parameters and passes the builder to send. send discards the SDP's answer, so a caller
 * learns of a failure only through SdpException.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;

/**
 * Care statistics: playback and session events of the player, each tagged with the session id
 * (csi) of the application run, and actions on content items.
 */
public class StatisticsDAO extends BasicDAO {
    public StatisticsDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * The shortest event form, with only csi, event and values.
     */
    public void sendEvent(String csi, String event, String values) throws SdpException {
        send(event(csi, event).addParameter("values", values));
    }

    /**
     * For events about one content item; adds status, contentId, programId and version after csi
     * and event.
     */
    public void sendEvent(String csi, String event, String status, Long contentId, Long programId, String version) throws SdpException {
        send(event(csi, event).addParameter("status", status).addParameter("contentId", contentId)
                .addParameter("programId", programId).addParameter("version", version));
    }

    /**
     * The fullest event form, for playback reports with channel, bitrate and error details; the
     * parameters are chained in the order of the arguments.
     */
    public void sendEvent(String csi, String event, String status, Long channelId, Long contentId, Long programId, String values,
                          String bitrate, String errorCode, String errorMessage, Long time, String version) throws SdpException {
        send(event(csi, event).addParameter("status", status).addParameter("channelId", channelId)
                .addParameter("contentId", contentId).addParameter("programId", programId).addParameter("values", values)
                .addParameter("bitrate", bitrate).addParameter("errorCode", errorCode).addParameter("errorMessage", errorMessage)
                .addParameter("time", time).addParameter("version", version));
    }

    /**
     * Same parameters as the first sendEvent, plus version.
     */
    public void sendAuthEvent(String csi, String event, String values, String version) throws SdpException {
        send(event(csi, event).addParameter("values", values).addParameter("version", version));
    }

    /** diff is "fwd" or "bwd" and differ the seek distance, for a seek. */
    public void sendPlayerStatus(String csi, String event, String values, Long time, String diff, Integer differ) throws SdpException {
        // For example, a forward seek of 30 is sent as diff "fwd" and differ 30 alongside values
        // and time.
        send(event(csi, event).addParameter("values", values).addParameter("time", time)
                .addParameter("diff", diff).addParameter("differ", differ));
    }

    /**
     * Does not use the event helper, so no csi or event is sent; the content is identified by
     * profileId and assetId alone.
     */
    public void sendMetaContentAction(Long profileId, String actionType, Integer assetId) throws SdpException {
        send(new URIBuilder("statistics/metacontent_action").addParameter("profileId", profileId)
                .addParameter("actionType", actionType).addParameter("assetId", assetId));
    }

    /**
     * Shared prefix of every event query; changing it changes all five event methods at once.
     */
    private static URIBuilder event(String csi, String event) {
        return new URIBuilder("statistics/event").addParameter("csi", csi).addParameter("event", event);
    }

    /**
     * The BasicResponse from loadResponse is dropped, which is why the public methods return void.
     */
    private void send(URIBuilder uriBuilder) throws SdpException {
        loadResponse(uriBuilder);
    }
}
