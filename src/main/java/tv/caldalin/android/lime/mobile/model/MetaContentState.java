/*
 * The constructor that is called decides the DRM kind. The fields the other kind would use get
 * defaults: an empty list, a null server or asset id 0. The object can't change after it is built.
 */
package tv.caldalin.android.lime.mobile.model;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;

/**
 * A film ready to be played: its details with the DRM it needs, either tokens or a license
 * server with the headers to send to it.
 */
public class MetaContentState {

    private final MetaContentDomain content;
    private final List<DRMToken> drmToken;
    private final String licenseServer;
    private final List<String> licenseServerHeaders;
    private final int assetId;

    /**
     * Token form: the license server stays null and the headers become an empty list. The token
     * list is kept as passed, so it is null if the caller passes null.
     */
    public MetaContentState(MetaContentDomain content, List<DRMToken> drmToken, int assetId) {
        this.content = content;
        this.drmToken = drmToken;
        this.licenseServer = null;
        this.licenseServerHeaders = new ArrayList<>();
        this.assetId = assetId;
    }

    /**
     * License-server form: there are no tokens and assetId is 0, so a nonzero asset id comes only
     * from the token form. The headers list is kept as passed.
     */
    public MetaContentState(MetaContentDomain content, String licenseServer, List<String> licenseServerHeaders) {
        this.content = content;
        this.drmToken = new ArrayList<>();
        this.licenseServer = licenseServer;
        this.licenseServerHeaders = licenseServerHeaders;
        this.assetId = 0;
    }

    public MetaContentDomain getContent() {
        return content;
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

    public int getAssetId() {
        return assetId;
    }
}
