package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * DRM token for a channel or a content item, with the license servers it is valid for and the
 * actions (live, tstv, npvr, pauselive) it allows until expiration.
 */
public class DRMToken implements Serializable {
    private String token;
    private List<String> licenseServers;
    private Date expiration;
    private List<String> actions;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<String> getLicenseServers() {
        return licenseServers;
    }

    public void setLicenseServers(List<String> licenseServers) {
        this.licenseServers = licenseServers;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public List<String> getActions() {
        return actions;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }
}
