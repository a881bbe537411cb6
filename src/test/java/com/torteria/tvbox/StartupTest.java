/*
 * Checks the first screens after start, once per device configuration. On a TV with the Middleware
 * server listening, the login screen shows its user, password and button views. On a phone with no
 * server, the app stays on the network-wait screen, and its skip button appears only after the
 * looper's clock has been advanced past the wait's timeout.
 */
package com.torteria.tvbox;

import static com.torteria.tvbox.TvStart.*;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.login.NetWaitFragment;
import com.torteria.tvbox.core.login.UserPassFragment;
import com.torteria.tvbox.core.net.NetStateMon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import standin.tv.Middleware;

/**
 * The start: the network check, then the login screen; without the middleware the program
 * keeps waiting for the network and offers to skip after its timeout.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartupTest {

    /**
     * close shuts the screens and waits for calls under way, so the next test starts with nothing
     * left from this one.
     */
    @After
    public void closeProgram() {
        close();
    }

    @Test
    @Config(qualifiers = TV)
    public void withTheMiddlewareTheTvShowsTheLoginScreen() throws Exception {
        // The server is started inside this test only; the phone test runs without one.
        Middleware middleware = Middleware.start(Middleware.DEFAULT_PORT);
        try {
            FragmentActivity main = start(true);
            UserPassFragment login = waitFor(() -> shown(main, UserPassFragment.class));
            assertEquals(View.VISIBLE, login.usernameEdit.getVisibility());
            assertEquals(View.VISIBLE, login.passwordEdit.getVisibility());
            assertEquals(View.VISIBLE, login.loginButton.getVisibility());
        } finally {
            // Stopped in finally, so a failed assertion still frees the port for the tests after
            // it.
            middleware.stop();
        }
    }

    @Test
    @Config(qualifiers = PHONE)
    public void withoutTheMiddlewareThePhoneWaitsForTheNetworkThenOffersToSkip() {
        // start(false) sets up the phone mode: normal UI mode and touch mode.
        FragmentActivity main = start(false);
        NetWaitFragment wait = waitFor(() -> shown(main, NetWaitFragment.class));
        // The probe fails (DISCONNECTED: Robolectric reports no default network)
        waitFor(() -> CoreApplication.instance.netStateMonitor.state == NetStateMon.State.DISCONNECTED);
        // Hidden at first: skipping is offered only after the timeout.
        assertEquals(View.INVISIBLE, wait.skipButton.getVisibility());
        // Moves the main looper's clock 65 s on, past the wait's timeout, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        // After the timeout the app still shows the wait screen; only the skip button has changed.
        assertTrue(wait.isResumed());
        assertEquals(View.VISIBLE, wait.skipButton.getVisibility());
    }
}
