/*
 * Runs the mobile program once, outside a test suite, as a phone or a tablet, and reports what it
 * shows. main chooses one of the two nested test classes and starts the Sdp server on PORT around
 * a JUnitCore run of it. It then prints each failure's trace and exits with 0 on success or 1
 * otherwise. Both nested classes call start, which resets state, points the splash at the server,
 * restarts, signs in and follows each next activity to the main screen, printing every screen and
 * saving the last as a PNG.
 */
package tv.caldalin.android.lime.mobile;

import static tv.caldalin.android.lime.mobile.MobileStart.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.mobile.Sdp;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;

/**
 * Starts the SDP stand-in and the mobile program in Robolectric as a phone or a tablet, goes
 * through the start as a new user (server setting, restart, login) and prints the texts of each
 * screen; the main screen is written to target/mobile-phone.png or target/mobile-tablet.png.
 * Usage: java -cp ... tv.caldalin.android.lime.mobile.MobileRun phone|tablet
 */
public final class MobileRun {

    public static void main(String[] args) throws Exception {
        // Set before JUnitCore creates the Robolectric runner that reads it.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Only an exact "tablet" picks Tablet; "Tablet", any other word or no argument gives
        // Phone.
        Class<?> run = args.length > 0 && "tablet".equals(args[0]) ? Tablet.class : Phone.class;
        Sdp sdp = Sdp.start(PORT);
        Result result;
        try {
            result = new JUnitCore().run(Request.aClass(run));
        } finally {
            sdp.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static <T extends Activity> void start(Class<T> mainScreen, String png) throws Exception {
        prepare();
        ActivityController<SplashActivity> splash = startSplash();
        print("Splash, before the server is set", splash.get());
        setServer(splash.get(), STAND_IN);
        // The restart destroys the first splash and starts a new one, which opens the login
        // dialog.
        splash = restart(splash);
        SplashActivity first = splash.get();
        // first is a final copy of the reassigned splash variable, so the lambdas below can use
        // it.
        waitFor(() -> dialog(first, tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment.class));
        print("Splash after the restart, pointed at " + STAND_IN, first);
        signIn(first, "anna", "anna-pass1");
        // Signing in starts another splash, which in turn starts the main screen; each waitFor
        // polls the activity before it.
        SplashActivity loading = waitFor(() -> nextActivity(first, SplashActivity.class));
        T main = waitFor(() -> nextActivity(loading, mainScreen));
        print("Splash when loading ended", loading);
        print("Main screen " + main.getClass().getSimpleName(), main);
        screenshot(main, new File(png));
        System.out.println("Screenshot: " + new File(png).getAbsolutePath());
    }

    private static void print(String title, Activity activity) {
        System.out.println("=== " + title + " ===");
        System.out.println(textsOnScreen(activity));
    }

    /**
     * Native graphics give the screenshot real drawing; the qualifiers describe a 360 by 640 dp
     * xhdpi phone.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Phone {
        @Test
        public void start() throws Exception {
            MobileRun.start(MainPhoneActivityNew.class, "target/mobile-phone.png");
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xlarge-land-mdpi")
    public static class Tablet {
        @Test
        public void start() throws Exception {
            MobileRun.start(MainTabletActivity.class, "target/mobile-tablet.png");
        }
    }
}
