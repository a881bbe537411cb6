package tv.caldalin.android.sdk.sdp.dao;

import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.notifications.NotificationListener;

/**
 * Push notifications of the SDP for this device.
 */
public interface INotificationsDAO {
    /**
     * Starts receiving the notifications of the device and of the comma-separated topics (such
     * as "bchannel,epg,productOffer_42") and hands each to the listener, until unsubscribe.
     */
    void subscribe(String uid, String topics, NotificationListener listener) throws SdkException;

    void unsubscribe();
}
