package tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.text.SimpleDateFormat;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.VodSteps;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DRMManager;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseEpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.internal.utils.MD5;
import tv.caldalin.android.sdk.sdp.objects.DRMToken;
import tv.caldalin.android.smartplayer.ControlSmartPlayer;
import tv.caldalin.android.smartplayer.SmartPlayer;
import tv.caldalin.smlexoplayer.Player;

/**
 * Channels by category and channel search, a channel's guide and watching a channel
 * live, from the start as a user: after signing in the main screen shows the categories, the
 * channels and the guide of the first channel, whose live stream plays.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsFragmentTest {

    private static final int EXO_STATE_READY = 3;

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    /**
     * The main screen of the test; its fragments listen on the program's one bus, so it is closed
     * after the test, as leaving it does, lest they act in the next test.
     */
    private static ActivityController<? extends Activity> shown;

    @Before
    public void setUp() {
        prepare();
    }

    @After
    public void closeMainScreen() {
        if (shown != null) {
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void onAPhoneTheFirstChannelPlaysOverItsChannelListWhoseChannelsOpenTheirs() throws Exception {
        Activity main = signedIn(MainPhoneActivityNew.class);
        waitFor(() -> textsOnScreen(main).contains("TV guide. First"));
        // the collapsed guide shows the programme on air and more, wholly; the guide lists the day's
        // programmes, so just after midnight, while the one on air began the day before, the day's first
        long dayStart = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).parse(day(0)).getTime();
        EPGDomain first = ChannelWorker.getEpgByChannel(main.getContentResolver(), 1L, dayStart, dayStart + 24L * 60 * 60 * 1000).get(0);
        RecyclerView guide = main.findViewById(R.id.recyclerView);
        waitFor(() -> shownRows(guide).size() >= 3 && shownRows(guide).stream().anyMatch(programme -> programme.onAir()
                || first.getId().equals(programme.getId()) && first.epg.getStartDate().getTime() > System.currentTimeMillis()));
        // the guide lists no further down than the screen shows it, so that its last rows can be scrolled into view
        Rect shown = new Rect();
        assertTrue(guide.getGlobalVisibleRect(shown) && shown.height() == guide.getHeight());
        assertPlays(main);

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        String screen = textsOnScreen(main);
        for (String text : new String[]{"All channels", "General", "News", "First", "News 24"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }
        click(waitFor(() -> row(main.findViewById(R.id.lvCurProgramms), "News 24")));
        waitFor(() -> textsOnScreen(main).contains("TV guide. News 24"));
        waitFor(() -> player(shown((MainPhoneActivityNew) main, BaseEpgPlayFragment.class)).getPlayedChannelId() == 2);
        assertPlays(main);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletACategoryAndASearchNarrowTheChannels() {
        Activity main = signedIn(MainTabletActivity.class);
        ViewGroup channels = waitFor(() -> main.findViewById(R.id.lvCurProgramms));
        waitFor(() -> texts(channels).contains("Sport Plus"));

        clickItem(main.findViewById(R.id.lvCategories), "News");
        waitFor(() -> !texts(channels).contains("First"));
        assertTrue(texts(channels).contains("News 24"));

        clickItem(main.findViewById(R.id.lvCategories), "All channels");
        waitFor(() -> texts(channels).contains("First"));
        ((EditText) main.findViewById(R.id.search_channel)).setText("spo");
        waitAdvancing(() -> !texts(channels).contains("First"));
        assertEquals(List.of("Sport Plus"), channelNames(channels));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theGuideMovesToTheNextAndThePreviousDay() {
        Activity main = signedIn(MainPhoneActivityNew.class);
        TextView date = waitFor(() -> main.findViewById(R.id.text_date));
        RecyclerView guide = main.findViewById(R.id.recyclerView);
        String today = day(0);
        waitFor(() -> today.equals(date.getText().toString()));

        dragUntil(guide, true, () -> day(1).equals(date.getText().toString()));
        // the list settles on the next day's programmes
        waitAdvancing(() -> guide.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !shownRows(guide).isEmpty()
                && shownRows(guide).stream().allMatch(programme -> day(1).equals(day(programme))));
        dragUntil(guide, false, () -> day(-1).equals(date.getText().toString()));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aChannelWithDrmGetsItsTokenAndPlays() throws Exception {
        Activity main = signedIn(MainTabletActivity.class);
        waitFor(() -> textsOnScreen(main).contains("TV guide. First"));
        createSurface(main);
        click(waitFor(() -> row(main.findViewById(R.id.lvCurProgramms), "News 24")));
        waitFor(() -> textsOnScreen(main).contains("TV guide. News 24"));
        List<DRMToken> tokens = waitFor(() -> new DRMManager().loadListDrmTokenFromDatabase(RuntimeEnvironment.getApplication(), 2L));
        assertEquals("live", tokens.get(0).getActions().get(0));
        assertFalse(tokens.get(0).getToken().isEmpty());
        waitReady();
        // The stream's host, asking for credentials, gets the account's number and a pass made of it
        PasswordAuthentication credentials = Authenticator.requestPasswordAuthentication("127.0.0.1", null, PORT, "http", "", "basic");
        String account = PreferenceUtils.getKeyServiceAccountNumber();
        assertEquals(account, credentials.getUserName());
        assertEquals(MD5.calculateMD5(account), new String(credentials.getPassword()));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aChannelOutsideTheAccountsServicesIsRefusedWithTheCodesWarning() {
        Activity main = signedIn(MainTabletActivity.class);
        waitFor(() -> textsOnScreen(main).contains("TV guide. First"));
        click(waitFor(() -> row(main.findViewById(R.id.lvCurProgramms), "Sport Plus")));
        waitFor(() -> textsOnScreen(main).contains("The channel is not available in your subscription"));
        assertTrue(textsOnScreen(main).contains("TV guide. First"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aSwipeOverTheChannelSwitchesToTheNextChannel() {
        Activity main = signedIn(MainPhoneActivityNew.class);
        waitFor(() -> textsOnScreen(main).contains("TV guide. First"));
        View logo = main.findViewById(R.id.logoContainer);
        long down = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 600, 100, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 400, 100, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor(() -> textsOnScreen(main).contains("TV guide. News 24"));
    }

    /**
     * Starts the program as a new user, signs in as anna and returns the main screen.
     */
    private static <T extends Activity> T signedIn(Class<T> mainClass) {
        ActivityController<SplashActivity> splash = startPointedAtStandIn();
        signIn(splash.get(), "anna", "anna-pass1");
        SplashActivity reloaded = waitFor(() -> nextActivity(splash.get(), SplashActivity.class));
        Intent intent = waitFor(() -> shadowOf(reloaded).peekNextStartedActivity());
        assertEquals(mainClass.getName(), intent.getComponent().getClassName());
        shadowOf(reloaded).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(mainClass, intent).setup();
        shown = controller;
        // The main page opens first; its TV tab opens the channels.
        waitFor(() -> controller.get().<View>findViewById(R.id.tabBtnTv)).performClick();
        return controller.get();
    }

    /**
     * The channel's guide is shown with its player: the window gives the player's view a surface,
     * as a device does, and the stream reaches the ready state.
     */
    private static void assertPlays(Activity main) {
        createSurface(main);
        waitReady();
    }

    /**
     * Does what the window manager does for a shown surface view: creates its surface.
     */
    private static void createSurface(Activity activity) {
        VodSteps.createSurface(waitFor(() -> VodSteps.find(activity.getWindow().getDecorView(), SurfaceView.class)));
    }

    /**
     * Lets time pass (the player's clock is the device's) until the player has been ready to play:
     * the stand-in's tone is short, so the state is seen by a listener rather than by polling.
     */
    private static void waitReady() {
        boolean[] ready = {false};
        Object[] listened = {null};
        Player.Listener listener = (Player.Listener) Proxy.newProxyInstance(
                Player.Listener.class.getClassLoader(), new Class<?>[]{Player.Listener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onPlayerStateChanged") && (int) args[1] == EXO_STATE_READY) {
                        ready[0] = true;
                    }
                    return null;
                });
        waitAdvancing(() -> {
            SmartPlayer player = ControlSmartPlayer.myCaldalinPlayer == null ? null
                    : ControlSmartPlayer.myCaldalinPlayer.getSmartPlayer();
            if (player != null && player != listened[0]) {
                listened[0] = player;
                player.addListenerSP(listener);
                ready[0] |= player.getPlaybackStateSP() >= EXO_STATE_READY;
            }
            return ready[0];
        });
    }

    private static void waitAdvancing(Supplier<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.get();
        });
    }

    private static String day(int offset) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() + offset * 24L * 60 * 60 * 1000));
    }

    private static String day(EPGDomain programme) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(programme.epg.getStartDate());
    }

    /**
     * @return the programmes of the guide's rows that show wholly in its shown part
     */
    private static List<EPGDomain> shownRows(RecyclerView guide) {
        Rect shown = new Rect();
        List<EPGDomain> programmes = new ArrayList<>();
        if (!guide.getGlobalVisibleRect(shown)) {
            return programmes;
        }
        for (int i = 0; i < guide.getChildCount(); i++) {
            View row = guide.getChildAt(i);
            Rect rowShown = new Rect();
            RecyclerView.ViewHolder holder = guide.getChildViewHolder(row);
            if (holder instanceof BaseEpgPlayFragment.EpgViewHolder && row.getGlobalVisibleRect(rowShown)
                    && rowShown.height() == row.getHeight() && shown.contains(rowShown)) {
                programmes.add(((BaseEpgPlayFragment.EpgViewHolder) holder).getEpgInVh());
            }
        }
        return programmes;
    }

    /**
     * Drags a finger over the guide, on to later (or earlier) programmes, until the condition
     * holds: at the end (or the start) of the list the next (or the previous) day loads.
     */
    private static void dragUntil(RecyclerView guide, boolean later, Supplier<Boolean> condition) {
        waitAdvancing(() -> {
            if (!condition.get() && guide.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                drag(guide, later);
            }
            return condition.get();
        });
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the row of the list showing the text.
     */
    private static void clickItem(android.widget.ListView list, String text) {
        View row = waitFor(() -> row(list, text));
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * @return the row of the list showing the text, or null
     */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> channelNames(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvChannelName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
