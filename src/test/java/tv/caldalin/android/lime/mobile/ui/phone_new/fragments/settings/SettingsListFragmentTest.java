/*
 * Walks the settings and the My lists from the phone main screen's toolbar menu. Entries are
 * opened by their shown text with pick, and onBackPressed steps back between them. One test stores
 * the audio track, lists the devices and switches the app to tablet mode, which must restart
 * through the splash screen into the tablet main screen. The other lists the services, opens a
 * message and waits until the message DAO reports a new status for it. prepare() runs before each
 * test and closeScreens after it.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import org.junit.Before;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Message;

/**
 * Settings as reached from the main screen's toolbar: the audio track language, the app mode,
 * the account's devices; and the account's lists: services and messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsListFragmentTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @After
    public void tearDown() {
        closeScreens();
    }

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void theAudioTrackIsKeptTheDevicesAreListedAndTheTabletModeRestartsOnTheTabletScreen() {
        MainPhoneActivityNew main = signedIn(MainPhoneActivityNew.class).get();
        shadowOf(main).clickMenuItem(R.id.menuItemSettings);
        pick(main, "Audio track");
        pick(main, "English");
        // The preference holds the code "EN", not the picked label; the empty default makes the
        // assert fail if nothing was stored.
        assertEquals("EN", PreferenceUtils.getString("key_app_audio_track", ""));

        // Back returns to the settings list, so the next pick finds "Devices" there; the same
        // holds before "App mode" below.
        main.onBackPressed();
        pick(main, "Devices");
        waitFor(() -> textsOnScreen(main).contains("Living room box (STB-ANNA-1)"));

        main.onBackPressed();
        pick(main, "App mode");
        pick(main, "Tablet");
        // The splash screen is awaited as the main screen's next activity, and the tablet screen
        // as that splash's next activity, so the restart must go through both steps in this order.
        SplashActivity restarted = waitFor(() -> nextActivity(main, SplashActivity.class));
        waitFor(() -> nextActivity(restarted, MainTabletActivity.class));
    }

    @Test
    public void myListsShowTheServicesAndAMessageReadHereIsMarkedReadOnTheServer() {
        MainPhoneActivityNew main = signedIn(MainPhoneActivityNew.class).get();
        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Services");
        waitFor(() -> textsOnScreen(main).contains("Basic TV"));

        main.onBackPressed();
        pick(main, "Messages");
        pick(main, "Welcome");
        waitFor(() -> textsOnScreen(main).contains("Welcome to the service."));
        waitFor(() -> serverStatus(1) == 3);
    }

    /**
     * Returns -1 when the DAO lists no message with the id, which never equals the awaited status,
     * so the wait goes on. An SdkException becomes an AssertionError, so the test fails with its
     * cause.
     */
    private static int serverStatus(int messageId) {
        try {
            for (Message message : MetaDataManager.Companion.getFactoryDAO().getMessageDAO().loadMessages()) {
                if (message.getId() == messageId) {
                    return message.getStatus();
                }
            }
            return -1;
        } catch (SdkException e) {
            throw new AssertionError(e);
        }
    }
}
