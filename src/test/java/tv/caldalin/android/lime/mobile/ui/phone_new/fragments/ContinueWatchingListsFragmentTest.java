package tv.caldalin.android.lime.mobile.ui.phone_new.fragments;

import static org.junit.Assert.assertEquals;
import static tv.caldalin.android.lime.mobile.MobileStart.*;
import static tv.caldalin.android.lime.mobile.VodSteps.*;

import android.view.View;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.main.MainFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;

/**
 * The whole continue-watching list, opened from the first card of the main page's row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContinueWatchingListsFragmentTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void aFilmLeftOnAnotherDeviceIsListedUnderAllAndGoesOnFromItsPosition() throws Exception {
        leftOnAnotherDeviceGoesOnFromAll(MainPhoneActivityNew.class, ContinueWatchingListsFragment.class);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletTheTabletsListOpens() throws Exception {
        leftOnAnotherDeviceGoesOnFromAll(MainTabletActivity.class,
                tv.caldalin.android.lime.mobile.ui.tablet.fragments.ContinueWatchingListsFragment.class);
    }

    private static void leftOnAnotherDeviceGoesOnFromAll(Class<? extends BaseTabletActivity> mainScreen,
                                                         Class<? extends BaseFragment> listScreen) throws Exception {
        // Paper Birds left at 42 s on the account's box; the start brings the account's positions.
        fromAnotherDevice("media_positions/set?profileId=1&contentId=104&type=VIDEOMOVIE&action=STOP&value=42");
        BaseTabletActivity main = signInTo(mainScreen, "anna", "anna-pass1");
        tap(top(main, MainFragment.class).getView(), "All");
        View list = top(main, listScreen).getView();
        // The lists take no second tap within a second and a half of the first, by the wall clock.
        Thread.sleep(1600);
        tapCard(list, "Paper Birds");
        // The test stream ends as soon as it plays, so the player is asked where it was told to start.
        playUntil(main, () -> !playerStarts().isEmpty());
        assertEquals(Long.valueOf(42_000), playerStarts().get(0));
    }
}
