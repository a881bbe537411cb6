/*
 * Tests refused logins on the splash screen. A wrong password and then an empty one each show the
 * incorrect-login message, and each time the login dialog stays open. The message is dismissed
 * between the two tries.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import static org.junit.Assert.assertNotNull;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;

/**
 * A refused login: the code's message is shown and the login dialog stays for another try.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginDialogFragmentTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsTheIncorrectLoginMessageAndKeepsTheForm() {
        // The controller is kept so that every step acts on the same splash activity through
        // get().
        ActivityController<SplashActivity> splash = startPointedAtStandIn();
        signIn(splash.get(), "anna", "wrong");
        waitFor(() -> textsOnScreen(splash.get()).contains("Login or password is incorrect"));
        assertNotNull(dialog(splash.get(), LoginDialogFragment.class));
        // Closing the message first means the second check sees a message shown by the second try,
        // not the one left over from the first.
        shownDialogWith(R.id.tvDialogText).findViewById(R.id.btnDialogOk).performClick();

        signIn(splash.get(), "anna", "");
        waitFor(() -> textsOnScreen(splash.get()).contains("Login or password is incorrect"));
        assertNotNull(dialog(splash.get(), LoginDialogFragment.class));
    }
}
