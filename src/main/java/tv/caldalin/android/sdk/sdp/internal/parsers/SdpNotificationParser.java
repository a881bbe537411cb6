package tv.caldalin.android.sdk.sdp.internal.parsers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.caldalin.android.sdk.sdp.objects.SdpNotification;

/**
 * Reads one push notification. A notification has the form of a query,
 * "command?commandType=Control&commandName=reloadChannel&key=value...", with URL-encoded values;
 * the part before '?' is not read.
 */
public final class SdpNotificationParser {
    private SdpNotificationParser() {
    }

    public static SdpNotification parse(String notification) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String query = notification.substring(notification.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return new SdpNotification(params);
    }
}
