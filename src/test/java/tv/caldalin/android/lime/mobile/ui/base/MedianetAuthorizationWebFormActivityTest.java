/*
 * Tests the registration portal: the register button in the splash dialog opens the portal
 * activity on its URL. The test then reports the portal's redirect page as finished. It advances
 * the main looper's clock to check that the portal finishes with RESULT_OK ten seconds later and
 * not before.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;

/**
 * The portal form of the program's own variant (MEDIANET): registering from the log-in
 * dialog opens the portal, which closes itself a while after the portal's redirect page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MedianetAuthorizationWebFormActivityTest {

    /**
     * A class rule, so one server is shared by the test in this class.
     */
    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void registeringOpensThePortalWhichClosesTenSecondsAfterItsRedirectPage() {
        SplashActivity splash = startPointedAtStandIn().get();
        // Registering is offered in a dialog shown over the splash screen, so the test waits for
        // its button first.
        waitFor(() -> shownDialogWith(R.id.btnDialogRegister)).findViewById(R.id.btnDialogRegister).performClick();
        MedianetAuthorizationWebFormActivity portal = waitFor(() -> nextActivity(splash, MedianetAuthorizationWebFormActivity.class));
        WebView webView = portal.findViewById(R.id.webView);
        assertEquals(MedianetAuthorizationWebFormActivity.URL, shadowOf(webView).getLastLoadedUrl());

        // Robolectric's WebView loads no pages, so the client's onPageFinished is called directly
        // with a URL that starts with URL_REDIRECT and carries a query.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, MedianetAuthorizationWebFormActivity.URL_REDIRECT + "?done=1");
        // idleFor moves the main looper's clock on and runs the delayed tasks that fall due; at
        // nine seconds the portal must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(portal.isFinishing());
        // One more second, ten in all, must close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(portal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(portal).getResultCode());
    }
}
