package tv.caldalin.android.smartplayer.model;

import java.util.List;

/**
 * What the player needs for a Widevine license: a token with the license server, or a license
 * server with the HTTP headers ("Name:value") to send with each request.
 */
public class DRMParams {

    private String drmToken;
    private String drmServer;
    private List<String> drmServerHeaders;

    public DRMParams(String drmToken, String drmServer) {
        this.drmToken = drmToken;
        this.drmServer = drmServer;
    }

    public DRMParams(String drmServer, List<String> drmServerHeaders) {
        this.drmServer = drmServer;
        this.drmServerHeaders = drmServerHeaders;
    }

    public String getDrmToken() {
        return drmToken;
    }

    public String getDrmServer() {
        return drmServer;
    }

    public List<String> getDrmServerHeaders() {
        return drmServerHeaders;
    }
}
