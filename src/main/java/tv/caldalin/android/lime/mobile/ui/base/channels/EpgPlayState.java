package tv.caldalin.android.lime.mobile.ui.base.channels;

import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;

/**
 * What a channel needs to play: the channel, its DRM tokens, and the license server (with its
 * headers) of a DRM that takes no token.
 */
public class EpgPlayState {

    private final ChannelDomain channel;
    private final List<DRMToken> drmToken;
    private final String licenseServer;
    private final List<String> licenseServerHeaders;

    public EpgPlayState(ChannelDomain channel, List<DRMToken> drmToken, String licenseServer, List<String> licenseServerHeaders) {
        this.channel = channel;
        this.drmToken = drmToken;
        this.licenseServer = licenseServer;
        this.licenseServerHeaders = licenseServerHeaders;
    }

    public ChannelDomain getChannel() {
        return channel;
    }

    public List<DRMToken> getDrmToken() {
        return drmToken;
    }

    public String getLicenseServer() {
        return licenseServer;
    }

    public List<String> getLicenseServerHeaders() {
        return licenseServerHeaders;
    }
}
