package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;

/**
 * Reads the list under the main field of the answer into objects of one class; a missing or
 * null list gives an empty list.
 */
public class JacksonListParser<T> extends JacksonBasicParser {
    private final Class<T> type;
    private final String mainField;

    public JacksonListParser(Class<T> type, String mainField) {
        this.type = type;
        this.mainField = mainField;
    }

    public List<T> parse(InputStream stream) throws ParserException, IOException {
        JsonNode list = readRoot(stream).get(mainField);
        List<T> result = new ArrayList<T>();
        if (list == null || list.isNull()) {
            return result;
        }
        if (!list.isArray()) {
            throw new ParserException("Error: " + mainField + " should be an array.");
        }
        for (JsonNode item : list) {
            result.add(bind(item, type));
        }
        return result;
    }
}
