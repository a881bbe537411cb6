package tv.caldalin.android.sdk.sdp.dao;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.sdk.IMetadataProvider;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.internal.transport.TransportException;
import tv.caldalin.android.sdk.internal.utils.IOUtils;
import tv.caldalin.android.sdk.internal.utils.URIBuilder;
import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.SdpHttpUnauthorizedException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleMessageParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonBasicParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonListParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonSingleMessageParser;
import tv.caldalin.android.sdk.sdp.internal.parsers.json.JacksonSingleParser;
import tv.caldalin.android.sdk.sdp.objects.BasicResponse;
import tv.caldalin.android.sdk.sdp.objects.Language;
import tv.caldalin.android.sdk.sdp.objects.Message;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;
import tv.caldalin.android.sdk.sdp.objects.PurchaseOffer;

/**
 * HTTP transport and parsers shared by the DAOs. A request is a GET of the service endpoint of
 * the metadata provider (backendURL + "/api/v1/") plus the path and query the DAO built, sent
 * with the device UID and type in the X-Device-UID and X-Device-Type headers. The SDP answers
 * a JSON object: lists under "list", single objects under "single", settings and maps under
 * "result", plain answers as {"code":1,"message":"OK"}. A refusal comes with an HTTP error
 * status and {"code":..,"message":..,"additional":{..}}: 401 gives SdpHttpUnauthorizedException,
 * any other status SdpException; no answer at all gives TransportException.
 */
public abstract class BasicDAO {
    private static final int TIMEOUT_MS = 30000;

    protected final Context context;
    protected final IMetadataProvider metadataProvider;

    public BasicDAO(Context context, IMetadataProvider metadataProvider) {
        this.context = context;
        this.metadataProvider = metadataProvider;
    }

    protected Language getLanguage() {
        return metadataProvider.getLanguage();
    }

    protected InputStream sendQueryToSdp(String pathAndQuery) throws SdkException {
        String endpoint = metadataProvider.getServiceEndpoint();
        if (endpoint == null || endpoint.isEmpty()) {
            throw new TransportException("No server address");
        }
        return send(endpoint + pathAndQuery);
    }

    /** The device manager is served by the same host as the SDP. */
    protected InputStream sendQueryToDeviceManager(String pathAndQuery) throws SdkException {
        return sendQueryToSdp(pathAndQuery);
    }

    private InputStream send(String url) throws SdkException {
        HttpURLConnection connection;
        int status;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("X-Device-UID", metadataProvider.getUID());
            connection.setRequestProperty("X-Device-Type", metadataProvider.getDeviceType());
            connection.setRequestProperty("Accept", "application/json");
            status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }
        } catch (IOException | RuntimeException e) {
            throw new TransportException(e);
        }
        throw readError(status, connection.getErrorStream());
    }

    private SdpException readError(int status, InputStream errorStream) {
        Integer code = status;
        String message = "HTTP " + status;
        Map<String, String> additional = null;
        try {
            JsonNode root = errorStream == null ? null : JacksonBasicParser.MAPPER.readTree(errorStream);
            if (root != null && root.isObject()) {
                code = root.path("code").asInt(status);
                message = root.path("message").asText(message);
                JsonNode extra = root.get("additional");
                if (extra != null && extra.isObject()) {
                    additional = new HashMap<String, String>();
                    for (Iterator<Map.Entry<String, JsonNode>> it = extra.fields(); it.hasNext(); ) {
                        Map.Entry<String, JsonNode> entry = it.next();
                        additional.put(entry.getKey(), entry.getValue().asText());
                    }
                }
            }
        } catch (IOException ignored) {
            // the status alone tells the error
        } finally {
            IOUtils.closeQuietly(errorStream);
        }
        return status == HttpURLConnection.HTTP_UNAUTHORIZED ? new SdpHttpUnauthorizedException(code, message, additional)
                : new SdpException(code, message);
    }

    /** Reads an answer of the SDP. */
    protected interface AnswerReader<T> {
        T read(InputStream in) throws Exception;
    }

    /**
     * Sends the request and reads the answer; an SDP refusal is thrown as it is, any other
     * failure wrapped in SdpException. The answer stream is closed on every path.
     */
    protected <T> T load(URIBuilder uri, AnswerReader<T> reader) throws SdpException {
        InputStream in = null;
        try {
            in = sendQueryToSdp(uri.toString());
            return reader.read(in);
        } catch (SdpException e) {
            throw e;
        } catch (Exception e) {
            throw new SdpException(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /** Sends the request and reads the "list" of the answer into objects of the given class. */
    protected <T> List<T> loadList(URIBuilder uri, Class<T> type) throws SdpException {
        return load(uri, new JacksonListParser<T>(type, "list")::parse);
    }

    /** Sends the request and reads the "single" object of the answer, null when there is none. */
    protected <T> T loadSingle(URIBuilder uri, Class<T> type) throws SdpException {
        return load(uri, singleParser(type, "single")::parse);
    }

    /** Sends the request and reads the plain {code, message} answer. */
    protected BasicResponse loadResponse(URIBuilder uri) throws SdpException {
        return load(uri, getCommonResponseParser()::parse);
    }

    protected static <T> JacksonSingleParser<T> singleParser(final Class<T> type, final String mainField) {
        return new JacksonSingleParser<T>() {
            @Override
            public String getMainField() {
                return mainField;
            }

            @Override
            protected T parseTree(JsonNode node) throws IOException {
                return bind(node, type);
            }
        };
    }

    protected JacksonListParser<Message> getMessagesParser() {
        return new JacksonListParser<Message>(Message.class, "list");
    }

    protected ISingleMessageParser getSingleMessageParser() {
        return new JacksonSingleMessageParser();
    }

    protected JacksonSingleParser<BasicResponse> getCommonResponseParser() {
        return singleParser(BasicResponse.class, null);
    }

    protected JacksonSingleParser<BasicResponse> getSingleCommonResponseParser() {
        return getCommonResponseParser();
    }

    protected JacksonListParser<MetaContent> getMetaContentParser() {
        return new JacksonListParser<MetaContent>(MetaContent.class, "list");
    }

    protected JacksonSingleParser<MetaContent> getSingleMetaContentParser() {
        return singleParser(MetaContent.class, "single");
    }

    /** Reads the "result" object of id to text pairs, such as {"result":{"5":"A film about..."}}. */
    protected JacksonSingleParser<Map<Long, String>> getDescriptionParser() {
        return new JacksonSingleParser<Map<Long, String>>() {
            @Override
            public String getMainField() {
                return "result";
            }

            @Override
            protected Map<Long, String> parseTree(JsonNode node) {
                Map<Long, String> result = new HashMap<Long, String>();
                for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> entry = it.next();
                    result.put(Long.valueOf(entry.getKey()), entry.getValue().asText());
                }
                return result;
            }
        };
    }

    protected JacksonListParser<PurchaseOffer> getPurchaseOfferParser() {
        return new JacksonListParser<PurchaseOffer>(PurchaseOffer.class, "list");
    }

    protected JacksonListParser<PurchaseAvailable> getPurchaseAvailableParser() {
        return new JacksonListParser<PurchaseAvailable>(PurchaseAvailable.class, "list");
    }
}
