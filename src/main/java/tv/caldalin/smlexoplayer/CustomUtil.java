/*
 * Works out which kind of stream a URI points to, returning one of the C.TYPE_ constants or 3 for
 * the udp and igmp schemes. The path suffix and the scheme are checked first. Failing those, an
 * http URI with a listener and no override extension starts a background HEAD request: its
 * Content-Type is mapped to a type and posted back on the caller's looper, and the call itself
 * returns -1. In the other branches, except for an empty URI, the result is both returned and
 * handed to the listener at once.
 */
package tv.caldalin.smlexoplayer;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

class CustomUtil {

    private static final String TAG = "CustomUtil";

    /**
     * Matched with equals, so a Content-Type that carries parameters after a semicolon matches
     * none of these.
     */
    private static final String VIDEO_DASH = "video/vnd.mpeg.dash.mpd";
    private static final String APP_DASH = "application/dash+xml";

    private static final String APP_HLS = "application/vnd.apple.mpegurl";
    private static final String APP_M3U8 = "application/x-mpegURL";


    /**
     * The tag passed to inferContentType comes back with the type, so a caller can match each
     * answer to its request.
     */
    interface ContentTypeListener {
        /**
         * Called when the type is known.
         */
        void onContentTypeKnown(int type, int tag);
    }

    static int inferContentType(String uriString, String overrideExtension,
                                String userAgent, Map<String, String> customHttpHeaders,
                                final int tag, final ContentTypeListener listener) {
        Uri uri = Uri.parse(uriString);
        // An empty URI returns TYPE_OTHER without calling the listener.
        if (Uri.EMPTY.equals(uri)) {
            return C.TYPE_OTHER;
        }
        int result;
        final String path = uri.getPath();
        final String scheme = uri.getScheme();
        // Suffix checks are case-sensitive and run in this order, so a path ending in ".m3u8" is
        // HLS before the scheme is ever looked at.
        if (path != null && path.endsWith(".m3u8")) {
            result = C.TYPE_HLS;
        } else if (path != null && path.endsWith(".mpd")) {
            result = C.TYPE_DASH;
        } else if (path != null && (path.endsWith(".ism") || path.endsWith("Manifest"))) {
            result = C.TYPE_SS;
        } else if (scheme != null && (scheme.equals("udp") || scheme.equals("igmp"))) {
            result = 3;
        } else if (listener != null && TextUtils.isEmpty(overrideExtension)
                && scheme != null && scheme.startsWith("http")) {
            // Reached only for schemes starting with "http", with a listener and an empty override
            // extension.
            Log.v(TAG, "check type for uri " + uriString);
            // Bound to the calling thread's looper, or the main looper if the thread has none, so
            // the listener runs there and not on the worker thread.
            final Handler resultHandler = new Handler(Util.getCurrentOrMainLooper());
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    String mimeType = requestContentType(uriString, userAgent, customHttpHeaders);
                    // A failed request yields null, which maps to TYPE_OTHER.
                    int type = determineTypeByMime(mimeType);
                    Log.i(TAG, "uri " + uriString + " is determined to be " + type
                            + " from requested mime type " + mimeType);
                    resultHandler.post(() -> listener.onContentTypeKnown(type, tag));
                    return null;
                }
            };
            task.execute();
            // -1 tells the caller the type is not known yet and will come through the listener.
            return -1;
        } else {
            // overrideExtension is matched as a MIME string here: "application/dash+xml" gives
            // TYPE_DASH, while null or any unmatched value gives TYPE_OTHER.
            result = determineTypeByMime(overrideExtension);
        }
        Log.i(TAG, "uri " + uriString + " is determined to be " + result);
        // The synchronous branches notify the listener before returning, so it is called on the
        // caller's thread.
        if (listener != null) {
            listener.onContentTypeKnown(result, tag);
        }
        return result;
    }

    private static String requestContentType(String uriString,
                                             String userAgent, Map<String, String> customHttpHeaders) {
        HttpURLConnection con = null;
        try {
            URL url = new URL(uriString);
            con = (HttpURLConnection) url.openConnection();
            if (!TextUtils.isEmpty(userAgent)) {
                con.setRequestProperty("User-Agent", userAgent);
            }
            if (customHttpHeaders != null) {
                for (Map.Entry<String, String> entry : customHttpHeaders.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            Map<String, List<String>> requestProperties = con.getRequestProperties();
            // The empty Accept-Encoding header is added only when the caller's headers did not
            // already set one.
            if (!requestProperties.containsKey("Accept-Encoding")) {
                // don't request gzip encoding
                con.setRequestProperty("Accept-Encoding", "");
            }
            // A HEAD request fetches only headers; with a 500 ms limit on both connecting and
            // reading, a slow server yields null.
            con.setRequestMethod("HEAD");
            con.setConnectTimeout(500);
            con.setReadTimeout(500);
            con.connect();
            return con.getContentType();
        } catch (IOException e) {
            // Any IOException, including a malformed URL or a timeout, is logged and turned into a
            // null result.
            Log.e(TAG, "failed to request content type of " + uriString + ": " + e.toString());
            return null;
        } finally {
            // The connection is released on both the success path and the failure path.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static int determineTypeByMime(String contentType) {
        int result = C.TYPE_OTHER;
        if (contentType != null) {
            Log.v(TAG, "checking mime: " + contentType);
            if (contentType.equals(APP_DASH) || contentType.equals(VIDEO_DASH)) {
                result = C.TYPE_DASH;
            } else if (contentType.equals(APP_HLS) || contentType.equals(APP_M3U8)) {
                result = C.TYPE_HLS;
            }
        }
        return result;
    }
}
