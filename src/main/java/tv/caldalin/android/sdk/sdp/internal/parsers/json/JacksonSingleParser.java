package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;

/**
 * Reads one object: the value of the main field of the answer, or the whole answer when the main
 * field is null. A missing or null value gives null.
 */
public abstract class JacksonSingleParser<T> extends JacksonBasicParser {

    public abstract String getMainField();

    protected abstract T parseTree(JsonNode node) throws IOException;

    public T parse(InputStream stream) throws ParserException, IOException, SdpException {
        JsonNode root = readRoot(stream);
        JsonNode node = getMainField() == null ? root : root.get(getMainField());
        return node == null || node.isNull() ? null : parseTree(select(node));
    }

    protected JsonNode select(JsonNode node) {
        return node;
    }
}
