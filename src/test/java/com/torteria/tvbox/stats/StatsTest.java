/*
 * Checks the usage statistics that the TV program sends to the Middleware server the test starts.
 * Before each test the server starts on its default port and then the program starts; after each
 * test the program closes before the server stops. Each test logs into home and advances the main
 * looper's clock five minutes so the buffered messages are flushed. It then polls the server's
 * received messages until the expected ones are there.
 */
package com.torteria.tvbox.stats;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.torteria.tvbox.dranoto.DranotoFragment;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mv.medianet.app.android.R;

import standin.tv.Middleware;

/**
 * Usage statistics reaching the middleware.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV)
public class StatsTest {

    private Middleware middleware;
    private FragmentActivity main;

    @Before
    public void startProgram() throws IOException {
        middleware = Middleware.start(Middleware.DEFAULT_PORT);
        main = start(true);
    }

    @After
    public void closeProgram() {
        close();
        middleware.stop();
    }

    @Test
    public void theProfilesHelloReachesTheMiddlewareAtTheNextFlush() {
        logInToHome(main);
        // Buffered messages are sent every five minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // waitFor keeps looping while the lambda returns null, so this waits for the first message
        // to arrive and returns it as a map.
        Map<?, ?> hello = (Map<?, ?>) waitFor(() -> middleware.stats().isEmpty() ? null : middleware.stats().get(0));
        assertEquals("HELLO", hello.get("type"));
        // Read through Number, so the check holds whatever numeric type the decoded message uses.
        assertEquals(1001, ((Number) hello.get("customerId")).intValue());
        assertEquals(1, ((Number) hello.get("profileId")).intValue());
    }

    @Test
    public void aTileClickedAfterComingBackFromItsDetailsIsReportedWithItsPage() {
        logInToHome(main);
        tile(main, "The River Road").performClick();
        waitFor(() -> shown(main, VodItemDetailsFragmentTv.class));
        // Navigation runs on the UI thread; popping the details screen returns to home.
        main.runOnUiThread(() -> Navigation.findNavController(main, R.id.navFragment).popBackStack());
        waitFor(() -> shown(main, DranotoFragment.class));
        tile(main, "Paper Planets").performClick();
        waitFor(() -> shown(main, VodItemDetailsFragmentTv.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        List<Map<?, ?>> clicks = waitFor(() -> {
            List<Map<?, ?>> found = new ArrayList<>();
            for (Object message : middleware.stats())
                if ("DRANOTO_CLICKED".equals(((Map<?, ?>) message).get("type"))) found.add((Map<?, ?>) message);
            // Stays null until exactly two clicks have arrived, which keeps waitFor polling.
            return found.size() == 2 ? found : null;
        });
        // Both clicks, including the one made after coming back from details, must carry the home
        // page.
        assertEquals("home", clicks.get(0).get("pageId"));
        assertEquals("home", clicks.get(1).get("pageId"));
    }
}
