package tv.caldalin.android.lime.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;

/**
 * The start with the login: a device not yet linked signs in, the splash loads the
 * account's data into the local database and the main screen of the device's mode opens; a PIN,
 * a partly blocked account, a stopped server and a server where nothing listens are answered as
 * the code does.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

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
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void signInLoadsTheAccountIntoTheDatabaseAndOpensThePhoneMainScreen() {
        ActivityController<SplashActivity> splash = startPointedAtStandIn();
        signIn(splash.get(), "anna", "anna-pass1");
        // After sign-in the splash starts a new splash, and it is that one which opens the main
        // screen.
        SplashActivity reloaded = waitFor(() -> nextActivity(splash.get(), SplashActivity.class));
        waitFor(() -> nextActivity(reloaded, MainPhoneActivityNew.class));
        // The signed-in account has four channels, and each one must be stored.
        assertEquals(4, count(ChannelContract.CONTENT_URI));
        assertTrue(count(EPGContract.CONTENT_URI) > 0);

        // Left and started again, the linked device goes on to the main screen with the data it keeps.
        closeScreens();
        ActivityController<SplashActivity> again = startSplash();
        waitFor(() -> nextActivity(again.get(), MainPhoneActivityNew.class));
        assertEquals(4, count(ChannelContract.CONTENT_URI));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void demoEntryLoadsAndOpensTheTabletMainScreen() {
        ActivityController<SplashActivity> splash = startPointedAtStandIn();
        // The demo button sits in a dialog, so the wait lasts until that dialog is shown.
        waitFor(() -> shownDialogWith(R.id.btnDialogDemo)).findViewById(R.id.btnDialogDemo).performClick();
        SplashActivity reloaded = waitFor(() -> nextActivity(splash.get(), SplashActivity.class));
        waitFor(() -> nextActivity(reloaded, MainTabletActivity.class));
        assertTrue(count(ChannelContract.CONTENT_URI) > 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aProfileWithAPinAndAPartlyBlockedAccountAskForThePinThenWarnBeforeTheMainScreen() {
        ActivityController<SplashActivity> splash = startPointedAtStandIn();
        signIn(splash.get(), "bor", "bor-pass1");
        // Signing in again starts a new splash, and the PIN dialog belongs to that one.
        SplashActivity reloaded = waitFor(() -> nextActivity(splash.get(), SplashActivity.class));
        View pin = waitFor(() -> shownDialogWith(R.id.etPin));
        type(pin, R.id.etPin, "1111");
        pin.findViewById(android.R.id.button1).performClick();
        // A correct PIN starts yet another splash, which shows the partial-block warning.
        SplashActivity withPin = waitFor(() -> nextActivity(reloaded, SplashActivity.class));
        waitFor(() -> textsOnScreen(withPin).contains("Your account is partially blocked"));
        // Only after the warning is confirmed does the main screen open.
        shownDialogWith(R.id.tvDialogText).findViewById(R.id.btnDialogOk).performClick();
        waitFor(() -> nextActivity(withPin, MainPhoneActivityNew.class));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void withTheServerStoppedTheSplashReportsNoNetwork() throws Exception {
        ActivityController<SplashActivity> splash = startSplash();
        // The splash is pointed at the running server first, so that only stopping the server
        // differs.
        setServer(splash.get(), STAND_IN);
        // The rule's after() and before() are called by hand to stop it; the finally block calls
        // before() so the later tests of the class still find a running server.
        STAND_IN_SERVER.after();
        try {
            // The restart makes the splash connect again, this time with no server.
            ActivityController<SplashActivity> restarted = restart(splash);
            waitFor(() -> textsOnScreen(restarted.get()).contains("No network connection"));
        } finally {
            STAND_IN_SERVER.before();
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aServerWhereNothingListensIsReportedInTheProgramsWords() throws Exception {
        ActivityController<SplashActivity> splash = startSplash();
        int closedPort;
        // Port 0 lets the system pick a free port, and closing the socket at once leaves that port
        // with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setServer(splash.get(), "http://127.0.0.1:" + closedPort);
        // The restarted splash connects to the closed port and must show the app's own connection
        // error.
        ActivityController<SplashActivity> restarted = restart(splash);
        waitFor(() -> textsOnScreen(restarted.get()).contains("Could not connect to Skyview multiscreen service"));
    }

    /**
     * Rows are counted by querying only the _id column, and try-with-resources closes the cursor
     * after the count.
     */
    private static int count(Uri uri) {
        try (Cursor cursor = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{"_id"}, null, null, null)) {
            return cursor.getCount();
        }
    }
}
