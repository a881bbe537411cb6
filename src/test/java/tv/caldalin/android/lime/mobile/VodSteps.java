package tv.caldalin.android.lime.mobile;

import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;
import tv.caldalin.android.smartplayer.ControlSmartPlayer;

/**
 * What a user does with the films and serials of the mobile program, for the tests: signs in,
 * taps tabs, cards and dialog entries, lets the player play, reads the screen.
 */
public final class VodSteps {

    private VodSteps() {
    }

    /**
     * Signs a new device in with the account and returns the main screen it opens on.
     */
    public static <T extends BaseTabletActivity> T signInTo(Class<T> mainScreen, String login, String password) {
        prepare();
        // The program's one player control of an earlier test still shows in that test's screen.
        ControlSmartPlayer.myCaldalinPlayer = null;
        ShadowLog.clear();
        ActivityController<SplashActivity> splash = startPointedAtStandIn();
        signIn(splash.get(), login, password);
        SplashActivity reloaded = waitFor(() -> nextActivity(splash.get(), SplashActivity.class));
        return waitFor(() -> nextActivity(reloaded, mainScreen));
    }

    /**
     * @return the screen shown on top, once it is the one of the class and has its view
     */
    public static <T extends BaseFragment> T top(BaseTabletActivity main, Class<T> screen) {
        return waitFor(() -> {
            BaseFragment top = main.getTopFragment();
            return screen.isInstance(top) && top.getView() != null ? screen.cast(top) : null;
        });
    }

    /**
     * Lets the program work for a while (its threads run, its main looper's clock moves on).
     */
    public static void work(long ms) {
        for (long spent = 0; spent < ms; spent += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * @return the shown texts of the view and the views in it, in order
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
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
     * Waits until the screen shows the text, then returns its texts.
     */
    public static List<String> waitForText(View screen, String text) {
        return waitFor(() -> texts(screen).contains(text) ? texts(screen) : null);
    }

    /**
     * Taps the shown view with the text (a row of a list taps as the list's item).
     */
    public static void tap(View root, String text) {
        View view = waitFor(() -> withText(root, text));
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the entry with the text of a shown dialog.
     */
    public static void tapInDialog(String text) {
        tap(waitFor(() -> dialogWith(text)), text);
    }

    /**
     * @return the window of the shown dialog with the text, or null
     */
    public static View dialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && withText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog.getWindow().getDecorView();
            }
        }
        return null;
    }

    /**
     * Types the PIN into the shown PIN prompt and confirms it.
     */
    public static void enterPin(String pin) {
        View prompt = waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.etPin) != null) {
                    return dialog.getWindow().getDecorView();
                }
            }
            return null;
        });
        ((TextView) prompt.findViewById(R.id.etPin)).setText(pin);
        tap(prompt, "OK");
    }

    private static View withText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the card with the title in the first list of the screen (the title may be hidden on
     * the card, as the MEDIANET cards hide it).
     */
    public static void tapCard(View screen, String title) {
        View card = waitFor(() -> card(screen, title));
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * @return the card with the title among the shown lists of the view, or null
     */
    public static View card(View view, String title) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (titles(list.getChildAt(i)).contains(title)) {
                    return list.getChildAt(i);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = card(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * @return the texts of the view, shown or hidden
     */
    public static List<String> titles(View view) {
        List<String> titles = new ArrayList<>();
        if (view instanceof TextView) {
            titles.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles.addAll(titles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return titles;
    }

    /**
     * Lets time pass (the player's clock is the device's) until the condition holds, doing what
     * the window manager does for each surface view shown: creates its surface, so the
     * player can play.
     */
    public static void playUntil(Activity activity, java.util.function.Supplier<Boolean> condition) {
        java.util.Set<SurfaceView> created = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (SurfaceView view : findAll(activity.getWindow().getDecorView(), SurfaceView.class, new ArrayList<>())) {
                if (created.add(view)) {
                    createSurface(view);
                }
            }
            return condition.get();
        });
    }

    /**
     * Does what the window manager does for a shown surface view: creates its surface.
     */
    public static void createSurface(SurfaceView view) {
        Surface surface = new Surface(new SurfaceTexture(0));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        SurfaceHolder created = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(created);
        }
    }

    /**
     * @return the first view of the type in the view and the views in it, or null
     */
    public static <T> T find(View view, Class<T> type) {
        List<T> found = findAll(view, type, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * @return the views of the type in the view and the views in it, in order, added to found
     */
    private static <T> List<T> findAll(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * @return whether the player got ready to play the address it was last given (its ready
     * state lasts only until the short test stream ends, so it is read from the player's log)
     */
    public static boolean played() {
        boolean prepared = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ControlSmartPlayer")) {
            if (item.msg.startsWith("setVideoURI")) {
                prepared = false;
            } else if (item.msg.equals("onPrepared")) {
                prepared = true;
            }
        }
        return prepared;
    }

    /**
     * @return the address the player was last given to play, or null
     */
    public static String playedUrl() {
        String url = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ControlSmartPlayer")) {
            if (item.msg.startsWith("setVideoURI")) {
                url = item.msg.substring("setVideoURI".length()).trim();
            }
        }
        return url;
    }

    /**
     * @return the positions, in ms, that the player was told to start from, in order
     */
    public static List<Long> playerStarts() {
        List<Long> starts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ControlSmartPlayer")) {
            Matcher offset = Pattern.compile("runExoLogic, .*offset (\\d+)").matcher(item.msg);
            if (offset.find()) {
                starts.add(Long.parseLong(offset.group(1)));
            }
        }
        return starts;
    }
}
