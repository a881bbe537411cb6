/*
 * Reads a JSON stream token by token, requires the root to be an object, and passes the value of
 * one named top-level field to the subclass's parseTree. Every other top-level field is logged and
 * skipped. The one-argument parse takes the field name from getMainField. The result is null when
 * that field is absent, is not an object, or is an empty object.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;

import tv.caldalin.android.sdk.sdp.SdpException;
import tv.caldalin.android.sdk.sdp.internal.parsers.ParserException;

public abstract class JacksonSingleErrorParser<T> extends JacksonBasicParser {

     public T parse(InputStream stream)
             throws ParserException, IOException, SdpException {
          return parse(stream, getMainField());
     }

     public abstract String getMainField();

     protected abstract T parseTree(JsonNode node);

     public T parse(InputStream inputStream, String mainField)
             throws ParserException, IOException, SdpException {
          JsonParser jp = getParser(inputStream);

          // Any root other than an object, including an empty stream, fails here with
          // ParserException.
          if (jp.nextToken() != JsonToken.START_OBJECT) {
               throw new ParserException("Error: root should be object: quiting.");
          }
          T item = null;
          while (jp.nextToken() != JsonToken.END_OBJECT) {
               String name = jp.getCurrentName();
               // Moves from the field name onto its value, so the branches below see the value's
               // first token.
               JsonToken token = jp.nextToken();
               if (name.equals(mainField)) {
                    if (token == JsonToken.START_OBJECT) {
                         // Peeks inside the object: an empty {} ends here and leaves item as it
                         // was; otherwise the parser sits on the first inner field when the tree
                         // is read.
                         final JsonToken firstValueToken = jp.nextToken();
                         if (firstValueToken != JsonToken.END_OBJECT) {
                              JsonNode node = jp.readValueAsTree();
                              item = parseTree(node);
                         }
                    } else {
                         Log.w("JsonBasicParser", "Error: records should be an array or object: skipping.");
                         jp.skipChildren();
                    }
               } else {
                    Log.w("JsonBasicParser", "Unprocessed property: " + name);
                    jp.skipChildren();
               }
          }
          return item;
     }
}
