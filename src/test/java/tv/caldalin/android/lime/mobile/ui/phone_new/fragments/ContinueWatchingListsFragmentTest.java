package tv.caldalin.android.lime.mobile.ui.phone_new.fragments;

import static org.junit.Assert.assertTrue;
import static tv.caldalin.android.lime.mobile.MobileStart.*;
import static tv.caldalin.android.lime.mobile.VodSteps.*;

import android.view.View;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;

/**
 * The whole continue-watching list (M17), opened from the first card of the main page's row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContinueWatchingListsFragmentTest {

    private static final long PAPER_BIRDS = 104;

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @Test
    public void aFilmLeftWhilePlayingIsListedUnderAllAndGoesOnFromItsPosition() throws InterruptedException {
        MainPhoneActivityNew main = openFilm("Paper Birds");
        View row = (View) leaveForContinueWatching(main, "Paper Birds").getParent();
        long saved = MediaPositionDomain.load(main.getContentResolver(), PAPER_BIRDS).value;

        tap(row, "All");
        View list = top(main, ContinueWatchingListsFragment.class).getView();
        // The lists take no second tap within a second and a half of the first, by the wall clock.
        Thread.sleep(1600);
        long offset = playsFrom(main, () -> tapCard(list, "Paper Birds"));
        assertTrue("plays from " + offset + " ms", offset >= saved * 1000);
    }
}
