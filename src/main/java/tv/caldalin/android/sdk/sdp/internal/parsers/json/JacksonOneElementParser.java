package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Like JacksonSingleParser, for a main field that may also hold a list: its first element is
 * read (an empty list reads as an empty object).
 */
public abstract class JacksonOneElementParser<T> extends JacksonSingleParser<T> {
    @Override
    protected JsonNode select(JsonNode node) {
        return node.isArray() ? (node.size() > 0 ? node.get(0) : MAPPER.createObjectNode()) : node;
    }
}
