package tv.caldalin.android.lime.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import standin.mobile.Sdp;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment;

/**
 * Drives the mobile program in Robolectric the way a user would: starts the splash screen, waits
 * for what the program shows, types and taps.
 */
public final class MobileStart {

    /**
     * The stand-in's port: Sdp.DEFAULT_PORT, or the system property standin.port (for runs beside
     * other runs on one machine).
     */
    public static final int PORT = Integer.getInteger("standin.port", Sdp.DEFAULT_PORT);
    public static final String STAND_IN = "http://127.0.0.1:" + PORT;
    private static final long TIMEOUT_MS = 30_000;

    private MobileStart() {
    }

    /**
     * Runs the SDP stand-in on PORT for the tests of a class.
     */
    public static final class StandIn extends ExternalResource {
        private Sdp sdp;

        @Override
        public void before() throws IOException {
            sdp = Sdp.start(PORT);
        }

        @Override
        public void after() {
            sdp.stop();
        }
    }

    /**
     * Gives the device a new ANDROID_ID (a device not linked yet), points the program's network
     * probe at the stand-in, the one server of these runs, and forgets the data manager of an
     * earlier run in this class loader.
     */
    public static String prepare() {
        String uid = "ROBO-" + UUID.randomUUID();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, uid);
        System.setProperty("online.check.address", "127.0.0.1:" + PORT);
        MetaDataManager.Companion.resetDataManager();
        // Statics of an earlier test point at that test's application and files.
        clearStatic(BaseDbProvider.class, "sDbHelper");
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        // What the manifest's androidx.startup provider does when a device starts the program.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        return uid;
    }

    private static void clearStatic(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the program from its launcher screen.
     */
    public static ActivityController<SplashActivity> startSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /**
     * Closes the program's screen and starts the program again.
     */
    public static ActivityController<SplashActivity> restart(ActivityController<? extends Activity> running) {
        running.pause().stop().destroy();
        return startSplash();
    }

    /**
     * Runs the main looper until the value is non-null, letting the loaders' threads work.
     */
    public static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Timed out; on screen: " + textsOnScreen(null));
    }

    /**
     * @return the shown dialog fragment of the class, or null
     */
    public static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> dialogClass) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (dialogClass.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return dialogClass.cast(fragment);
            }
        }
        return null;
    }

    /**
     * @return the activity the program started next from this one, built and shown, or null
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextActivity(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || !activityClass.getName().equals(intent.getComponent().getClassName())) {
            return null;
        }
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Starts the program, points it at the stand-in with the server dialog and starts it again,
     * as a new user does; the device is not linked yet, so the login dialog opens.
     */
    public static ActivityController<SplashActivity> startPointedAtStandIn() {
        ActivityController<SplashActivity> splash = startSplash();
        setServer(splash.get(), STAND_IN);
        return restart(splash);
    }

    /**
     * Types the login and password into the shown login dialog and presses its sign-in button.
     */
    public static void signIn(SplashActivity splash, String login, String password) {
        LoginDialogFragment dialog = waitFor(() -> dialog(splash, LoginDialogFragment.class));
        type(dialog.getView(), R.id.etLogin, login);
        type(dialog.getView(), R.id.etPassword, password);
        dialog.getView().findViewById(R.id.btnDialogLogin).performClick();
    }

    /**
     * @return the window of a shown dialog holding the view, or null
     */
    public static View shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    public static void type(View root, int editTextId, String text) {
        ((EditText) root.findViewById(editTextId)).setText(text);
    }

    /**
     * Long-presses the version text of the splash, sets the server address in the dialog that
     * opens and confirms it.
     */
    public static void setServer(SplashActivity splash, String url) {
        splash.findViewById(R.id.tvAppVersion).performLongClick();
        View dialog = waitFor(() -> shownDialogWith(R.id.etServerUrl));
        type(dialog, R.id.etServerUrl, url);
        dialog.findViewById(R.id.btnDialogOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * @return the texts of the activity's screen and of the dialogs shown over it, one a line
     */
    public static String textsOnScreen(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return String.join("\n", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static void screenshot(Activity activity, File png) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
