/*
 * Runs on the loader's background thread and builds one EpgPlayState for a channel id. It reads
 * the stored channel, then takes one of three DRM paths: request tokens, use a license server with
 * headers, or set neither.
 */
package tv.caldalin.android.lime.mobile.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DRMManager;
import tv.caldalin.android.lime.mobile.ui.base.channels.EpgPlayState;
import tv.caldalin.android.sdk.sdp.objects.Channel;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;
import tv.caldalin.android.sdk.sdp.objects.DrmAdditionalParam;

/**
 * Gathers what a channel needs to play: the stored channel and, for a Widevine channel, its DRM
 * tokens (kept until they expire, requested from the server otherwise) or the license server of
 * a DRM that takes no token.
 */
public class EpgStateLoader extends BaseAsyncTaskLoader<EpgPlayState> {

    /**
     * Compared with equals against the channel's DRM type strings, so the match is case-sensitive.
     */
    private static final String WIDEVINE = "widevine";

    private final long channelId;

    public EpgStateLoader(Context context, long channelId) {
        super(context);
        this.channelId = channelId;
    }

    @Override
    public EpgPlayState loadInBackgroundCustom() {
        // A missing channel still yields a state, wrapping a ChannelDomain built from a null
        // Channel, so the receiver gets a result rather than null.
        ChannelDomain channel = ChannelWorker.getChannelById(getContext(), channelId);
        if (channel == null) {
            return new EpgPlayState(new ChannelDomain((Channel) null), null, null, null);
        }
        List<DRMToken> tokens = null;
        String licenseServer = null;
        List<String> headers = null;
        Channel c = channel.channel;
        // Either the channel's DRM type or its Dvr DRM type being Widevine enables the DRM step.
        // Any other types leave tokens, license server and headers null.
        if (WIDEVINE.equals(c.getDrmType()) || WIDEVINE.equals(c.getDvrDrmType())) {
            // The channel's own DRM id wins when its DRM type is Widevine and the id is set;
            // otherwise the Dvr DRM id is used, which may itself be null.
            Long drmId = WIDEVINE.equals(c.getDrmType()) && c.getDrmId() != null ? c.getDrmId() : c.getDvrDrmId();
            Dictionary drm = ContentWorker.getDrmResourceById(drmId);
            // Tokens are requested unless the dictionary explicitly says no token is needed, so a
            // missing dictionary or a null flag both lead to the token request.
            if (drm == null || !Boolean.FALSE.equals(drm.getDrmTokenNeeded())) {
                tokens = new DRMManager().loadDrmTokens(getContext(), null, channelId, drmId, WIDEVINE, "channel");
            } else if (drm.getDrmLicenseServers() != null && !drm.getDrmLicenseServers().isEmpty()) {
                // Only the first listed license server is used. When no token is needed and the
                // list is null or empty, neither tokens nor a server are set.
                licenseServer = drm.getDrmLicenseServers().get(0);
                headers = new ArrayList<>();
                if (drm.getDrmAdditionalParams() != null) {
                    for (DrmAdditionalParam param : drm.getDrmAdditionalParams()) {
                        // Each extra parameter becomes one header string in the form "name:
                        // value".
                        headers.add(param.paramName + ": " + param.paramValue);
                    }
                }
            }
        }
        return new EpgPlayState(channel, tokens, licenseServer, headers);
    }
}
