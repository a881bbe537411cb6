/*
 * Asks the device manager whether a device's firmware meets a minimal version and reads back the
 * minimalVersion and blockAuth fields. checkMinimalVersion builds a check_minimal_version query
 * and sends it with the inherited sendQueryToDeviceManager. It passes the reply stream to
 * parseJson, which turns it into a CheckVersion. The stream is closed in a finally block, and I/O
 * errors from sending or parsing are rethrown as TransportException.
 */
package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.objects.CheckVersion;

public class DeviceDAO extends BasicDAO {

    public DeviceDAO(Context context, IMetadataProvider metadataProvider) {
        super(context, metadataProvider);
    }

    public CheckVersion checkMinimalVersion(String board, String product, String deviceUid, String version) throws SdkException {
        InputStream in = null;
        try {
            URIBuilder uriBuilder = new URIBuilder("check_minimal_version");
            uriBuilder.addParameter("uid", deviceUid);
            // board and product are optional and are left out of the query when null, while uid
            // and version are always added as given.
            if (board != null) {
                uriBuilder.addParameter("board", board);
            }
            if (product != null) {
                uriBuilder.addParameter("product", product);
            }
            uriBuilder.addParameter("version", version);

            in = sendQueryToDeviceManager(uriBuilder.toString());

            return parseJson(in);
        } catch (IOException e) {
            throw new TransportException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Reads minimalVersion and blockAuth from the JSON response.
     * Returns null unless both are present.
     */
    private CheckVersion parseJson(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("Input stearm should not be null");
        }

        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

        // Both start as null so that a key missing from the reply can be told apart from a false
        // or empty value.
        String firmwareVersion = null;
        Boolean blockAuth = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("minimalVersion")) {
                firmwareVersion = reader.nextString();
            } else if (name.equals("blockAuth")) {
                blockAuth = reader.nextBoolean();
            } else {
                // Any other key is skipped, nested values included, so extra fields in the reply
                // do not break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();

        // For example, a reply of {"minimalVersion":"2.0"} with no blockAuth yields null, so
        // callers must check for it.
        if (firmwareVersion != null && blockAuth != null) {
            return new CheckVersion(firmwareVersion, blockAuth);
        }

        return null;
    }
}
