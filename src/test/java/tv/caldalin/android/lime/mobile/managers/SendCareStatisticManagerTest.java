package tv.caldalin.android.lime.mobile.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;

/**
 * Care statistics: the start reports its authorization to the server, in the session named
 * by the device and the time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SendCareStatisticManagerTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @Test
    public void theSuccessfulAuthorizationOfTheStartReachesTheServerInTheDevicesSession() {
        String uid = prepare();
        signedIn(MainPhoneActivityNew.class);
        // The statistic may arrive after the main screen opens, so the search repeats until one
        // entry matches both the event name and the uid.
        JsonObject auth = waitFor(() -> STAND_IN_SERVER.sdp().statistics().stream()
                .filter(s -> "AUTH".equals(s.get("event").getAsString()) && uid.equals(s.get("uid").getAsString()))
                .findFirst().orElse(null));
        assertEquals("SUCCESS", auth.get("values").getAsString());
        String csi = auth.get("csi").getAsString();
        // csi holds two hex digits per character, e.g. "4142" decodes to the bytes 0x41 0x42, read
        // as "AB".
        String session = new String(hex(csi), StandardCharsets.US_ASCII);
        assertTrue(session, session.startsWith(uid + "#ANDROID#"));
    }

    /**
     * Each pair of hex digits becomes one byte. An odd-length text loses its last digit, and a
     * non-hex pair throws NumberFormatException.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
