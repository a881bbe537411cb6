package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;
import tv.caldalin.android.sdk.sdp.objects.DrmAdditionalParam;

/**
 * Shared Jackson set-up of the SDP parsers. Every SDP answer is a JSON object; objects are read
 * field by field, the JSON keys being the field names of the sdp.objects classes, dates in epoch
 * milliseconds and unknown keys skipped.
 */
public abstract class JacksonBasicParser {
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .addMixIn(DrmAdditionalParam.class, DrmAdditionalParamCreator.class);

    /** DrmAdditionalParam has no empty constructor: Jackson builds it through its two-value one. */
    abstract static class DrmAdditionalParamCreator {
        @JsonCreator
        DrmAdditionalParamCreator(@JsonProperty("paramName") String paramName, @JsonProperty("paramValue") String paramValue) {
        }
    }

    protected JsonParser getParser(InputStream inputStream) throws IOException {
        return MAPPER.getFactory().createParser(inputStream);
    }

    /** The root object of an answer; anything else, an empty answer included, is refused. */
    protected JsonNode readRoot(InputStream inputStream) throws IOException, ParserException {
        JsonNode root = inputStream == null ? null : MAPPER.readTree(inputStream);
        if (root == null || !root.isObject()) {
            throw new ParserException("Error: root should be object: quiting.");
        }
        return root;
    }

    public static <T> T bind(JsonNode node, Class<T> type) throws IOException {
        return MAPPER.treeToValue(node, type);
    }

    protected String readText(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    protected Integer readInteger(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asInt();
    }

    protected Long readLong(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asLong();
    }

    protected Boolean readBoolean(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asBoolean();
    }
}
