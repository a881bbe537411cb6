package tv.caldalin.android.lime.mobile.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import org.junit.Before;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

/**
 * Server push notifications: while the main screen shows, the program listens to the SDP and
 * acts on what it pushes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationManagerTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @After
    public void tearDown() {
        closeScreens();
    }

    private String uid;

    @Before
    public void setUp() {
        // The uid is the address the push commands are sent to, so setUp must run before any
        // notify call.
        uid = prepare();
    }

    @Test
    public void aPushedMessageIsShownAndKeptAndAMessageIdIsLoadedFromTheServer() {
        MainPhoneActivityNew main = signedIn(MainPhoneActivityNew.class).get();
        STAND_IN_SERVER.sdp().notify(uid, "command?commandType=Message&commandName=msgDisplay&message=Match%20at%209");
        waitFor(() -> textsOnScreen(main).contains("Match at 9"));
        // Passing shows the text is also kept under this preference key, not only drawn on screen.
        assertEquals("Match at 9", PreferenceUtils.getString("key_message_text", null));

        // This command carries no text, only id 2, so the text that must appear can only come from
        // the server.
        STAND_IN_SERVER.sdp().notify(uid, "command?commandType=Message&commandName=msgDisplay&id=2");
        waitFor(() -> textsOnScreen(main).contains("Maintenance on Sunday night"));
    }

    @Test
    public void aChannelViewBanBansTheChannelForItsSecondsAndTellsItsScreen() {
        MainPhoneActivityNew main = signedIn(MainPhoneActivityNew.class).get();
        // Seconds since the epoch, the unit of the ban end time. It is read before the push, so
        // end >= before + 600 holds however long delivery takes.
        long before = System.currentTimeMillis() / 1000;
        STAND_IN_SERVER.sdp().notify(uid, "command?commandType=Control&commandName=ChannelViewBan&channel=2&seconds=600");
        ChannelDomain banned = waitFor(() -> {
            ChannelDomain channel = ChannelDomain.load(RuntimeEnvironment.getApplication().getContentResolver(), 2);
            // Returning null keeps the wait going while the stored row still has end time 0.
            return channel.channel.getEndBanTime() > 0 ? channel : null;
        });
        assertTrue(banned.channel.getEndBanTime() >= before + 600);
        // the screen is told after the ban is stored
        assertEquals(Long.valueOf(2), waitFor(() -> NotificationManager.getInstance(main).getSingleEventBanChannel().getValue()).peekContent());
        // Channel 1 keeps end time 0, so the ban reaches only the channel named in the command.
        assertEquals(0, ChannelDomain.load(RuntimeEnvironment.getApplication().getContentResolver(), 1).channel.getEndBanTime());
    }
}
