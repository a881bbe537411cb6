/*
 * Runs the app from a command line: main starts the Middleware server unless "offline" is given,
 * runs the Tv or Phone test class with JUnitCore and stops the server afterwards. The offline flag
 * reaches the tests through a system property, since JUnitCore creates the test classes. run
 * starts the app, waits for the login screen, or with offline for the network wait and 65 s of
 * looper time, then prints the texts on screen and writes the screenshot. The exit status is 0
 * only if the run succeeded.
 */
package com.torteria.tvbox;

import static com.torteria.tvbox.TvStart.*;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.login.NetWaitFragment;
import com.torteria.tvbox.core.login.UserPassFragment;
import com.torteria.tvbox.core.net.NetStateMon;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import standin.tv.Middleware;
import tv.caldalin.android.lime.mobile.MobileStart;

/**
 * Starts the middleware stand-in and the TV-box program in Robolectric as a TV or a phone, runs it
 * until the login screen shows, prints the texts on screen and writes target/tv-tv.png or
 * target/tv-phone.png (tv-tv-offline.png, tv-phone-offline.png). With "offline" the stand-in is not started: the program's network check
 * fails, and the run goes on past the wait's timeout.
 * Usage: java -cp ... com.torteria.tvbox.TvRun tv|phone [offline]
 */
public final class TvRun {

    public static void main(String[] args) throws Exception {
        // Set before any Robolectric run; with false, Robolectric does not use its preinstrumented
        // Android jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        boolean offline = Arrays.asList(args).contains("offline");
        // Read back with Boolean.getBoolean in run and the nested classes, which JUnitCore creates
        // and starts with no arguments.
        System.setProperty("tvrun.offline", String.valueOf(offline));
        // Null when offline, so the app's network check fails.
        Middleware middleware = offline ? null : Middleware.start(Middleware.DEFAULT_PORT);
        Result result;
        try {
            // "phone" as the first argument picks Phone; no argument or any other word picks Tv.
            result = new JUnitCore().run(Request.aClass(args.length > 0 && "phone".equals(args[0]) ? Phone.class : Tv.class));
        } finally {
            // Stops the server even when the run threw.
            if (middleware != null) {
                middleware.stop();
            }
        }
        // Failures are printed here, since JUnitCore reports nothing by itself.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits the process so its status reports the result: 0 on success, 1 on a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void run(boolean tv, String png) throws Exception {
        FragmentActivity main = start(tv);
        // The offline path shows the network wait and then what appears after its timeout; the
        // other path stops at the login screen.
        if (Boolean.getBoolean("tvrun.offline")) {
            waitFor(() -> shown(main, NetWaitFragment.class));
            // Waits until the monitor has left UNKNOWN, so the printed state is the probe's
            // result.
            waitFor(() -> CoreApplication.instance.netStateMonitor.state != NetStateMon.State.UNKNOWN);
            System.out.println("=== Network check: " + CoreApplication.instance.netStateMonitor.getStateInfo().first + " ===");
            System.out.println(textsOnScreen(main));
            // Moves the looper's clock 65 s on, so the second printout shows the screen after the
            // wait's timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
            System.out.println("=== After the wait's timeout (65 s) ===");
        } else {
            waitFor(() -> shown(main, UserPassFragment.class));
            System.out.println("=== Login screen ===");
        }
        // Printed in both paths: after the timeout when offline, otherwise on the login screen.
        System.out.println(textsOnScreen(main));
        MobileStart.screenshot(main, new File(png));
        System.out.println("Screenshot: " + new File(png).getAbsolutePath());
        // Closes the screens and waits for calls under way before the test returns, which lets
        // main stop the server.
        close();
    }

    /**
     * NATIVE graphics mode draws real pixels, so the screenshot shows the rendered screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = TV)
    public static class Tv {
        @Test
        public void start() throws Exception {
            // The file name tells online and offline runs apart, so one run does not overwrite the
            // other's picture.
            run(true, Boolean.getBoolean("tvrun.offline") ? "target/tv-tv-offline.png" : "target/tv-tv.png");
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = PHONE)
    public static class Phone {
        @Test
        public void start() throws Exception {
            // The phone run uses start(false) and its own file names.
            run(false, Boolean.getBoolean("tvrun.offline") ? "target/tv-phone-offline.png" : "target/tv-phone.png");
        }
    }
}
