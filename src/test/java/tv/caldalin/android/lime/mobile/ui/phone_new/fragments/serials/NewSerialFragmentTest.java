package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials;

import static org.junit.Assert.assertTrue;
import static tv.caldalin.android.lime.mobile.MobileStart.*;
import static tv.caldalin.android.lime.mobile.VodSteps.*;

import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.VodSteps;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;

/**
 * A serial's screen: its seasons and their episodes; a bought episode plays. The tablet has a
 * serial screen of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSerialFragmentTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aSerialShowsItsSeasonsAndEpisodesAndAnEpisodePlays() {
        showsSeasonsAndEpisodesAndPlaysOne(MainPhoneActivityNew.class, NewSerialFragment.class);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletTheSerialOpensInTheTabletsSerialScreen() {
        // The tablet's fragment has the same simple name, NewSerialFragment, as this package's
        // phone fragment, so it has to be named in full here.
        showsSeasonsAndEpisodesAndPlaysOne(MainTabletActivity.class,
                tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment.class);
    }

    private static void showsSeasonsAndEpisodesAndPlaysOne(Class<? extends BaseTabletActivity> mainScreen,
                                                          Class<? extends BaseFragment> serialScreen) {
        BaseTabletActivity main = signInTo(mainScreen, "anna", "anna-pass1");
        main.findViewById(R.id.tabBtnSeries).performClick();
        tapCard(top(main, SerialsFragment.class).getView(), "Harbour Lights");
        View serial = top(main, serialScreen).getView();
        // The shown texts are taken only once "2. Storm" is among them, and the containsAll below
        // checks the other labels in that same snapshot.
        List<String> shown = waitForText(serial, "2. Storm");
        assertTrue(shown.toString(), shown.containsAll(List.of("Season 1", "Season 2", "1. Arrival")));
        tap(serial, "1. Arrival");
        // The episode's year and S1E1 line must be shown before playUntil runs, so playback is
        // checked after the tapped episode is on screen.
        waitForText(serial, "2020 / S1E1. Arrival");
        playUntil(main, VodSteps::played);
        // The suffix is under /media/vod/, so a trailer's stream, which the movie test finds under
        // /media/trailer/, fails this check.
        assertTrue(playedUrl(), playedUrl().endsWith("/media/vod/211.wav"));
    }
}
