package tv.caldalin.android.lime.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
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
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import standin.mobile.Sdp;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseEpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.LoginDialogFragment;

/**
 * Drives the mobile program in Robolectric the way a user would: starts the splash screen, waits
 * for what the program shows, types and taps.
 */
public final class MobileStart {

    /**
     * A free port for the stand-in of this run, so that runs side by side on one machine do not
     * meet; kept in a system property, so every class loader of the run (Robolectric's too) has it.
     */
    public static final int PORT = port();
    public static final String STAND_IN = "http://127.0.0.1:" + PORT;
    private static final long TIMEOUT_MS = 60_000;
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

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

        public Sdp sdp() {
            return sdp;
        }
    }

    /**
     * Gives the device a new ANDROID_ID (a device not linked yet), points the program's network
     * probe at the stand-in, the one server of these runs, and forgets the data manager of an
     * earlier run in this class loader.
     */
    public static String prepare() {
        STARTED.clear();
        String uid = "ROBO-" + UUID.randomUUID();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, uid);
        System.setProperty("online.check.address", "127.0.0.1:" + PORT);
        MetaDataManager.Companion.resetDataManager();
        // Statics of an earlier test point at that test's application and files.
        clearStatic(BaseDbProvider.class, "sDbHelper");
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        setStatic(LoginDialogFragment.class, "initDialogLogin", false);
        // What the manifest's androidx.startup provider does when a device starts the program.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        return uid;
    }

    private static synchronized int port() {
        Integer port = Integer.getInteger("standin.mobile.port");
        if (port == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            } catch (IOException e) {
                port = Sdp.DEFAULT_PORT;
            }
            System.setProperty("standin.mobile.port", String.valueOf(port));
        }
        return port;
    }

    private static void clearStatic(Class<?> owner, String name) {
        setStatic(owner, name, null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Closes the screens the test left open, as leaving the program does, so that the late
     * results of their loaders go nowhere (not into the next test).
     */
    public static void closeScreens() {
        for (ActivityController<? extends Activity> started : STARTED) {
            if (!started.get().isDestroyed()) {
                started.pause().stop().destroy();
            }
        }
        STARTED.clear();
    }

    /**
     * Starts the program from its launcher screen.
     */
    public static ActivityController<SplashActivity> startSplash() {
        return started(Robolectric.buildActivity(SplashActivity.class).setup());
    }

    /**
     * Keeps the controller and closes the activities that finished, as the system does once the
     * next one shows.
     */
    private static <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        for (ActivityController<? extends Activity> earlier : new ArrayList<>(STARTED)) {
            if (earlier.get().isFinishing() && !earlier.get().isDestroyed()) {
                earlier.pause().stop().destroy();
                STARTED.remove(earlier);
            }
        }
        STARTED.add(controller);
        return controller;
    }

    /**
     * Closes the program's screen and starts the program again.
     */
    public static ActivityController<SplashActivity> restart(ActivityController<? extends Activity> running) {
        if (!running.get().isDestroyed()) {
            running.pause().stop().destroy();
        }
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
    public static <T extends Activity> T nextActivity(Activity from, Class<T> activityClass) {
        ActivityController<T> next = nextActivityController(from, activityClass);
        return next == null ? null : next.get();
    }

    /**
     * @return the controller of the activity the program started next from this one, built and
     * shown, or null
     */
    public static <T extends Activity> ActivityController<T> nextActivityController(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || !activityClass.getName().equals(intent.getComponent().getClassName())) {
            return null;
        }
        shadowOf(from).getNextStartedActivity();
        return started(Robolectric.buildActivity(activityClass, intent).setup());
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
     * Starts the program as a new user, signs in as anna and waits for the main screen.
     */
    public static <T extends Activity> ActivityController<T> signedIn(Class<T> mainScreen) {
        ActivityController<SplashActivity> splash = startPointedAtStandIn();
        signIn(splash.get(), "anna", "anna-pass1");
        SplashActivity reloaded = waitFor(() -> nextActivity(splash.get(), SplashActivity.class));
        return waitFor(() -> nextActivityController(reloaded, mainScreen));
    }

    /**
     * Calls the stand-in as another device of anna's account, linking it first, as a box of the
     * account does; path is the call with its parameters. Returns the stand-in's answer.
     */
    public static String fromAnotherDevice(String path) throws IOException {
        String answer = null;
        for (String call : new String[]{"multiroom/link?login=anna&password=anna-pass1", path}) {
            HttpURLConnection connection = (HttpURLConnection) new URL(STAND_IN + "/api/v1/" + call).openConnection();
            connection.setRequestProperty("X-Device-UID", "BOX-OF-ANNA");
            connection.setRequestProperty("X-Device-Type", "STB");
            if (connection.getResponseCode() != 200) {
                throw new IOException(call + ": " + connection.getResponseCode());
            }
            answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            connection.disconnect();
        }
        return answer;
    }

    /**
     * Waits for a list on the screen with an entry showing the text and picks that entry.
     */
    public static void pick(Activity activity, String text) {
        int[] position = new int[1];
        ListView list = waitFor(() -> listWith(activity.getWindow().getDecorView(), text, position));
        shadowOf(list).performItemClick(position[0]);
    }

    private static ListView listWith(View view, String text, int[] position) {
        if (view instanceof ListView && view.isShown() && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), text)) {
                    position[0] = i;
                    return list;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                ListView found = listWith(((ViewGroup) view).getChildAt(i), text, position);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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

    /**
     * The screen of the class opened last (screens opened over others come after them).
     */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> screen) {
        return last(activity.getSupportFragmentManager(), screen);
    }

    public static <T extends Fragment> T last(FragmentManager manager, Class<T> screen) {
        T found = null;
        for (Fragment fragment : manager.getFragments()) {
            if (screen.isInstance(fragment) && fragment.isResumed()) {
                found = screen.cast(fragment);
            }
            T inside = fragment.isAdded() ? last(fragment.getChildFragmentManager(), screen) : null;
            found = inside != null ? inside : found;
        }
        return found;
    }

    /**
     * The channel screen's player control (a member the Kotlin module keeps to itself).
     */
    public static ControlLimeChannelPlayer player(BaseEpgPlayFragment fragment) {
        try {
            for (Method method : BaseEpgPlayFragment.class.getMethods()) {
                if (method.getName().startsWith("getControlLimeChannelPlayer")) {
                    return (ControlLimeChannelPlayer) method.invoke(fragment);
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Drags a finger over the shown part of the view and lifts it, as a touch screen delivers it
     * at the window's root: upward (on to what comes later in a list) or downward.
     */
    public static void drag(View view, boolean up) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.centerX();
        float from = up ? shown.bottom - 1 : shown.top + 1;
        float to = up ? shown.top + 1 : shown.bottom - 1;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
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
