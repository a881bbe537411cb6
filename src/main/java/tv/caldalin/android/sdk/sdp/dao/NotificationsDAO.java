package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonBasicParser;
import tv.caldalin.android.sdk.sdp.notifications.DefaultNotificationHandler;
import tv.caldalin.android.sdk.sdp.notifications.NotificationListener;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;

/**
 * Push notifications: receiving them by long polling, and sending commands to another device of
 * the account (a box). A notification is a query string such as
 * "command?commandType=Control&commandName=reloadChannel".
 */
public class NotificationsDAO extends BasicDAO implements INotificationsDAO {
    private static final String TAG = "NotificationsDAO";
    private static final long RETRY_DELAY_MS = 5000;

    private Thread pollThread;

    public NotificationsDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    /**
     * A background thread asks the SDP for new notifications again and again (the SDP holds each
     * request until there is one or some seconds passed) and hands each to a
     * DefaultNotificationHandler of the listener. After a failure it waits and asks again.
     */
    @Override
    public synchronized void subscribe(String uid, String topics, NotificationListener listener) throws SdkException {
        if (uid == null || uid.isEmpty()) {
            throw new IllegalArgumentException("uid is empty");
        }
        unsubscribe();
        final String query = new URIBuilder("notifications/poll").addParameter("uid", uid).addParameter("topics", topics).toString();
        final DefaultNotificationHandler handler = new DefaultNotificationHandler(listener);
        pollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    InputStream in = null;
                    try {
                        in = sendQueryToSdp(query);
                        JsonNode list = JacksonBasicParser.MAPPER.readTree(in).path("list");
                        for (JsonNode notification : list) {
                            if (Thread.currentThread().isInterrupted()) {
                                return;
                            }
                            handler.handleResponse(notification.asText());
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "poll: " + e.getMessage());
                        try {
                            Thread.sleep(RETRY_DELAY_MS);
                        } catch (InterruptedException interrupted) {
                            return;
                        }
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                }
            }
        }, TAG);
        pollThread.setDaemon(true);
        pollThread.start();
    }

    @Override
    public synchronized void unsubscribe() {
        if (pollThread != null) {
            pollThread.interrupt();
            pollThread = null;
        }
    }

    /** Sends the notification to the device with the uid. */
    public BasicResponse notifyByUID(String uid, String notification) throws SdpException {
        return loadResponse(new URIBuilder("notifications/send").addParameter("uid", uid).addParameter("message", notification));
    }

    /** Like notifyByUID, but a failure is only logged; returns whether the SDP took it. */
    public boolean notifySafeByUID(String uid, String notification) {
        try {
            notifyByUID(uid, notification);
            return true;
        } catch (SdpException e) {
            Log.w(TAG, "notify " + uid + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Tells the box to play the movie from the position (in seconds). The exceptions besides
     * SdkException are declared for the callers, which handle them.
     */
    public BasicResponse sendVideoMovieNotificationToDevice(String uid, Long movieId, Long positionSec, Long providerId)
            throws NoSuchAlgorithmException, UnsupportedEncodingException, SdkException {
        return notifyByUID(uid, command("playVod") + "&contentId=" + movieId + "&position=" + positionSec + "&providerId=" + providerId);
    }

    /** Tells the box to play the recording of the programme from the time (epoch seconds). */
    public BasicResponse sendNPVRNotificationToDevice(String uid, Long epgId, Long timeSec)
            throws NoSuchAlgorithmException, UnsupportedEncodingException, SdkException {
        return notifyByUID(uid, command("playNpvr") + "&epgId=" + epgId + "&time=" + timeSec);
    }

    /** Tells the box to play the channel, live when timeSec is null, else from that offset in seconds. */
    public BasicResponse sendBroadcastChannelNotificationToDevice(String uid, Long channelId, Long timeSec)
            throws NoSuchAlgorithmException, UnsupportedEncodingException, SdkException {
        return notifyByUID(uid, command("playChannel") + "&channelId=" + channelId + (timeSec != null ? "&time=" + timeSec : ""));
    }

    private static String command(String name) {
        return "command?commandType=Control&commandName=" + name;
    }
}
