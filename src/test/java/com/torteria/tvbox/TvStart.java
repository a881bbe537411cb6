package com.torteria.tvbox;

import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.impl.WorkManagerImpl;

import com.facebook.soloader.SoLoader;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.login.ProfileSelectionFragment;
import com.torteria.tvbox.core.login.UserPassFragment;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowUIModeManager;

import retrofit2.Retrofit;

import tv.caldalin.android.lime.mobile.MobileStart;

import static tv.caldalin.android.lime.mobile.MobileStart.waitFor;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.dranoto.DranotoAdapter;
import com.torteria.tvbox.core.login.ProfileSelectionFragment;
import com.torteria.tvbox.core.login.UserPassFragment;
import com.torteria.tvbox.core.profiles.ProfileAdapter;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import mv.medianet.app.android.R;

/**
 * Starts the TV-box program in Robolectric as a device would (a TV or a phone) and drives it: the
 * application is created here (tests run with a lazy application), then the launcher screen.
 */
public final class TvStart {

    /** Robolectric qualifiers of a TV and of a phone */
    public static final String TV = "w960dp-h540dp-land-television-xhdpi";
    public static final String PHONE = "w360dp-h640dp-xhdpi";

    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private TvStart() {
    }

    /**
     * Creates the application on a TV or on a phone and starts the launcher screen; returns the
     * main screen it hands over to.
     */
    public static FragmentActivity start(boolean tv) {
        // The host has no native libraries to load; SoLoader's own mode for that.
        SoLoader.setInTestMode();
        // Statics of an earlier test's application: the device type it read, its image loader.
        clearStatic(CoreUtils.class, "isTvModeCache");
        clearStatic(Picasso.class, "singleton");
        // What the device reports: a TV is in the television UI mode (the one mode of all managers).
        new ShadowUIModeManager().setCurrentModeType(tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
        // A phone is touched, so its screens are in touch mode (no view keeps focus); a TV is driven by its remote
        InstrumentationRegistry.getInstrumentation().setInTouchMode(!tv);
        clearStatic(AppInitializer.class, "sInstance");
        clearStatic(WorkManagerImpl.class, "sDelegatedInstance");
        clearStatic(WorkManagerImpl.class, "sDefaultInstance");
        FirebaseApp.clearInstancesForTest();
        RuntimeEnvironment.getApplication();
        // What a device does before the launcher screen: the manifest's androidx.startup provider
        // initializes WorkManager and the process lifecycle.
        Robolectric.setupContentProvider(InitializationProvider.class);
        screens.add(Robolectric.buildActivity(StartupActivity.class).setup());
        Intent main = shadowOf(screens.get(0).get()).getNextStartedActivity();
        Class<? extends FragmentActivity> screen = tv ? MainActivityTv.class : MainActivity.class;
        screens.add(Robolectric.buildActivity(screen, main).setup());
        return (FragmentActivity) screens.get(1).get();
    }

    /**
     * Gives the box its AAC decoder (the host has none): silence out for each frame in, so the
     * player chooses among the audio tracks.
     */
    public static void addAudioDecoder() {
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.box.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).build()).build());
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(1024, 2048, (in, out) -> {
            in.position(in.limit());
            out.put(new byte[2048]);
        }));
    }

    /**
     * Closes the program's screens, so the process lifecycle stops as on a device (its end is
     * dispatched 700 ms after the last screen stops).
     */
    public static void close() {
        waitForMiddlewareCalls();
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Waits until the middleware calls under way have answered and their answers reached the
     * program (the loads a log-in starts: channels, guide, bookmarks). Closing waits too: an
     * answer arriving later would reach the closed program in the next test (on a device its
     * process ends with it).
     */
    public static void waitForMiddlewareCalls() {
        CoreApplication app = CoreApplication.instance;
        if (app == null || app.puzzleware == null || app.puzzleware.service == null) {
            return;
        }
        try {
            // the services' client, held by the Retrofit instance that created them
            InvocationHandler service = Proxy.getInvocationHandler(app.puzzleware.service);
            Field retrofit = service.getClass().getDeclaredField("this$0");
            retrofit.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(service)).callFactory()).dispatcher();
            waitFor(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
     * @return the fragment the main screen's navigation host shows, when it is of the class and
     * resumed (it takes focus on resuming), or null
     */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> fragmentClass) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.navFragment);
        if (!(host instanceof NavHostFragment)) {
            return null;
        }
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        return fragmentClass.isInstance(shown) && shown.isResumed() ? fragmentClass.cast(shown) : null;
    }

    /**
     * @return the texts on the screen (MobileStart.textsOnScreen) and the shown input fields with
     * their hints, one a line
     */
    public static String textsOnScreen(Activity activity) {
        StringBuilder texts = new StringBuilder(MobileStart.textsOnScreen(activity));
        fields(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void fields(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextInputLayout) {
            texts.append("\n[field: ").append(((TextInputLayout) view).getHint()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Logs in as ana@torteria.test and chooses her profile Ana (no PIN at login), as a new user
     * would; returns when the home destination shows.
     */
    public static void logInToHome(FragmentActivity main) {
        UserPassFragment login = waitFor(() -> shown(main, UserPassFragment.class));
        login.usernameEdit.setText("ana@torteria.test");
        login.passwordEdit.setText("ana-pass1");
        login.loginButton.performClick();
        ProfileSelectionFragment profiles = waitFor(() -> shown(main, ProfileSelectionFragment.class));
        click(profiles.profileGridView, holder -> holder instanceof ProfileAdapter.ProfileViewHolder
                && ((ProfileAdapter.ProfileViewHolder) holder).profile != null
                && ((ProfileAdapter.ProfileViewHolder) holder).profile.profileName.equals("Ana"));
        waitFor(() -> Navigation.findNavController(main, R.id.navFragment).getCurrentDestination().getId() == R.id.mainHomeFragment);
        waitForMiddlewareCalls();
    }

    /** Clicks the first shown item of the list that matches, once one shows. */
    public static void click(RecyclerView list, Predicate<RecyclerView.ViewHolder> item) {
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (item.test(list.getChildViewHolder(list.getChildAt(i)))) return list.getChildAt(i).performClick();
            }
            return null;
        });
    }

    /** Clicks the shown menu item with the title. */
    public static void clickMenu(RecyclerView menu, int titleRes) {
        click(menu, holder -> ((MenuItemAdapter.MenuItemViewHolder) holder).menuItem != null
                && ((MenuItemAdapter.MenuItemViewHolder) holder).menuItem.titleRes == titleRes);
    }

    /** Starts the screen the last one asked for, as the system would. */
    public static FragmentActivity startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(activityClass(next), next).setup();
        screens.add(screen);
        return (FragmentActivity) screen.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(View root, int editTextId, String text) {
        ((EditText) root.findViewById(editTextId)).setText(text);
    }
    /**
     * Logs in as ana (ana@torteria.test, ana-pass1) and selects her profile Ana, as a new user
     * does; waits for the home destination.
     */
    public static void home(FragmentActivity main) {
        UserPassFragment login = waitFor(() -> shown(main, UserPassFragment.class));
        login.usernameEdit.setText("ana@torteria.test");
        login.passwordEdit.setText("ana-pass1");
        login.loginButton.performClick();
        ProfileSelectionFragment profiles = waitFor(() -> shown(main, ProfileSelectionFragment.class));
        waitFor(() -> profiles.profileAdapter.getItemCount() == 3);
        RecyclerView grid = profiles.profileGridView;
        waitFor(() -> grid.getChildCount() == 3 ? grid.getChildAt(0) : null).performClick();
        waitFor(() -> Navigation.findNavController(main, R.id.navFragment).getCurrentDestination().getId() == R.id.mainHomeFragment);
        waitForMiddlewareCalls();
    }

    /**
     * Clicks the shown view that shows the text (the innermost clickable one holding it).
     */
    public static void clickText(Activity activity, String text) {
        View view = waitFor(() -> withText(activity.getWindow().getDecorView(), text));
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** @return the shown tile of the item with the title, once one shows */
    public static View tile(Activity activity, String title) {
        return waitFor(() -> tile(activity.getWindow().getDecorView(), title));
    }

    /** @return the tile of the item with the title shown in the view, or null */
    public static View tile(View view, String title) {
        if (view instanceof RecyclerView) {
            RecyclerView grid = (RecyclerView) view;
            for (int i = 0; i < grid.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = grid.getChildViewHolder(grid.getChildAt(i));
                PlayableItemDataModel item = holder instanceof DranotoAdapter.DranotoViewHolder ? ((DranotoAdapter.DranotoViewHolder) holder).item : null;
                if (item != null && title.equals(CoreApplication.instance.getItemMetadata(item).getTitle())) {
                    return holder.itemView;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View tile = tile(((ViewGroup) view).getChildAt(i), title);
                if (tile != null) return tile;
            }
        }
        return null;
    }

    public static View withText(View view, String text) {
        if (!view.isShown()) {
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
}
