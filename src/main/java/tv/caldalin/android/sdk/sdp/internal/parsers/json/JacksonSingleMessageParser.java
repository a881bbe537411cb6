/*
 * Maps one parsed node onto a Message, reading id, name, status, logo, text, start and end dates
 * and the autohide timeout.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.internal.parsers.ISingleMessageParser;
import tv.caldalin.android.sdk.sdp.objects.Message;

public class JacksonSingleMessageParser extends JacksonSingleParser<Message> implements ISingleMessageParser {

     @Override
     public String getMainField() {
          return "single";
     }

     @Override
     protected Message parseTree(JsonNode root) {
          // Null or JSON-null input gives null, not an empty Message.
          if (root == null || root.isNull()) {
               return null;
          }
          Message item = new Message();
          item.setId(readInteger(root, "id"));
          item.setName(readText(root, "name"));
          item.setStatus(readInteger(root, "status"));
          // A missing or null status defaults to 1, so messages this method builds always carry a
          // status.
          if(item.getStatus() == null) {
               item.setStatus(1);
          }
          item.setLogo(readText(root, "logo"));
          item.setText(readText(root, "text"));
          item.setStartDate(readLong(root, "startDate"));
          item.setEndDate(readLong(root, "endDate"));
          item.setAutohideTimeout(readInteger(root, "autohideTimeout"));
          return item;
     }
}
