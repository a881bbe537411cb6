package tv.caldalin.android.sdk.internal.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds an SDP request path with its query, such as "messages/get?lang=en&id=5". Null values are
 * left out, lists are comma-joined, enums are sent by name and other objects by toString. Values
 * are URL-encoded as UTF-8.
 */
public class URIBuilder {
    private final StringBuilder uri;
    private boolean hasQuery;

    public URIBuilder(String path) {
        uri = new StringBuilder(path);
    }

    public URIBuilder addParameter(String name, Object value) {
        if (value == null) {
            return this;
        }
        String text = value instanceof List ? ListUtils.toString((List<?>) value)
                : value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        try {
            uri.append(hasQuery ? '&' : '?').append(name).append('=').append(URLEncoder.encode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        hasQuery = true;
        return this;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
