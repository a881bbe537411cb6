/*
 * Maps one parsed JSON node onto a DeviceSetting. Six prefixed string keys, three player keys,
 * four payment keys and a live-games path are all read from the same flat node and copied onto the
 * result and its two nested settings objects. Nothing here reads the stream itself: the class
 * supplies only a main field name and the node-to-object mapping.
 */
package tv.caldalin.android.sdk.sdp.internal.parsers.json;

import com.fasterxml.jackson.databind.JsonNode;

import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;

public class JacksonSettingParser extends JacksonOneElementParser<DeviceSetting> implements ISettingParser {

     @Override
     public String getMainField() {
          return "result";
     }

     @Override
     protected DeviceSetting parseTree(JsonNode root) {
          // A missing node and an explicit JSON null both yield null instead of an empty
          // DeviceSetting.
          if (root == null || root.isNull()) {
               return null;
          }
          DeviceSetting item = new DeviceSetting();
          item.setMegogoDeviceName(readText(root, "megogo.deviceName"));
          item.setMegogoSalt(readText(root, "megogo.salt"));
          item.setMegogoPrivateKey(readText(root, "megogo.privateKey"));
          item.setMegogoHost(readText(root, "megogo.host"));
          item.setMegogoPartnerKey(readText(root, "megogo.partnerKey"));
          item.setMegogoPublicKey(readText(root, "megogo.publicKey"));
          // Both nested settings objects are created and attached whenever the node is non-null,
          // so a returned DeviceSetting never has null player or payment settings, even when none
          // of their keys appear.
          DeviceSetting.PlayerSettings playerSettings = new DeviceSetting.PlayerSettings();

          playerSettings.accumulateDynamicManifest = readBoolean(root, "accumulateDynamicManifest");
          playerSettings.accumulateDynamicManifestDurationMs = readLong(root, "accumulateDynamicManifestDurationMs");
          playerSettings.accumulateDynamicManifestThresholdUs = readLong(root, "accumulateDynamicManifestThresholdUs");

          item.setPlayerSettings(playerSettings);

          DeviceSetting.PaymentSettings paymentSettings = new DeviceSetting.PaymentSettings();
          paymentSettings.paymentRule = readInteger(root, "paymentRule");
          paymentSettings.paymentText = readText(root, "paymentText");
          paymentSettings.paymentTextRu = readText(root, "paymentText_ru");
          paymentSettings.paymentImage = readText(root, "paymentImage");
          item.setPaymentSettings(paymentSettings);

          item.setLiveGamesPath(readText(root, "liveGamesPath"));

          return item;
     }
}
