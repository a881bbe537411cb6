package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import java.io.InputStream;
import java.util.List;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Device;

/**
 * Linking the device to an account and the other devices of that account.
 */
public class MultiRoomDAO extends BasicDAO {
    public MultiRoomDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * Links this device to the account with the login and password. Code 1 means linked; wrong
     * credentials are refused with SdpException 1006. A transport failure is thrown as it is.
     */
    public BasicResponse linkToAccount(String login, String password) throws SdkException {
        URIBuilder uriBuilder = new URIBuilder("multiroom/link");
        uriBuilder.addParameter("login", login);
        uriBuilder.addParameter("password", password);

        InputStream in = null;
        try {
            in = sendQueryToSdp(uriBuilder.toString());
            return getCommonResponseParser().parse(in);
        } catch (SdkException e) {
            throw e;
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /** Removes this device from its account. */
    public BasicResponse removeDeviceFromGroup() throws SdpException {
        return loadResponse(new URIBuilder("multiroom/unlink"));
    }

    /** The devices linked to the account, this one included. */
    public List<Device> getDeviceList() throws SdpException {
        return loadList(new URIBuilder("multiroom/devices"), Device.class);
    }
}
