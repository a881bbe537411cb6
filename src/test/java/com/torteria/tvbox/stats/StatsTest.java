package com.torteria.tvbox.stats;

import static com.torteria.tvbox.TvStart.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import standin.tv.Middleware;

/**
 * Usage statistics reaching the middleware (T29).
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
        Map<?, ?> hello = (Map<?, ?>) waitFor(() -> middleware.stats().isEmpty() ? null : middleware.stats().get(0));
        assertEquals("HELLO", hello.get("type"));
        assertEquals(1001, ((Number) hello.get("customerId")).intValue());
        assertEquals(1, ((Number) hello.get("profileId")).intValue());
    }
}
