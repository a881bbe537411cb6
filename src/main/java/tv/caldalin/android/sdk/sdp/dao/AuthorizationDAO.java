package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccount;

/**
 * Authorization of the device at the SDP. The account of the last successful authorization is
 * kept; the device counts as authorized while there is one. A device not linked to an account is
 * refused with SdpHttpUnauthorizedException code 77101 (additional demoAvailable tells whether
 * the demo entry is offered).
 */
public class AuthorizationDAO extends BasicDAO {
    private ServiceAccount serviceAccount;

    public AuthorizationDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * Authorizes the device by its UID, as the demo account when isDemo is set, and returns the
     * account it is linked to.
     */
    public ServiceAccount authorize(String uid, boolean isDemo) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("authorize");
        uriBuilder.addParameter("uid", uid);
        uriBuilder.addParameter("deviceType", metadataProvider.getDeviceType());
        uriBuilder.addParameter("version", metadataProvider.getAppVersion());
        uriBuilder.addParameter("demo", isDemo);
        return keep(loadSingle(uriBuilder, ServiceAccount.class));
    }

    /**
     * Authorizes the device with a token from the web-form log-in, which also links it to the
     * token's account.
     */
    public ServiceAccount authorizeWithToken(String token) throws SdpException {
        URIBuilder uriBuilder = new URIBuilder("authorize/token");
        uriBuilder.addParameter("uid", metadataProvider.getUID());
        uriBuilder.addParameter("deviceType", metadataProvider.getDeviceType());
        uriBuilder.addParameter("token", token);
        return keep(loadSingle(uriBuilder, ServiceAccount.class));
    }

    private ServiceAccount keep(ServiceAccount account) {
        serviceAccount = account;
        return account;
    }

    public boolean isAuthorized() {
        return serviceAccount != null;
    }

    public boolean isDemoUser() {
        return serviceAccount != null && Boolean.TRUE.equals(serviceAccount.getDemo());
    }

    /** The account of the last authorization, null before one succeeded. */
    public ServiceAccount getServiceAccount() {
        return serviceAccount;
    }

    public void setServiceAccount(ServiceAccount serviceAccount) {
        this.serviceAccount = serviceAccount;
    }
}
