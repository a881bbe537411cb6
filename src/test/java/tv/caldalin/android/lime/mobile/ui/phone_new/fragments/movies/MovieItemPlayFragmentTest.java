package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.caldalin.android.lime.mobile.MobileStart.*;
import static tv.caldalin.android.lime.mobile.VodSteps.*;

import android.view.View;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.VodSteps;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.main.MainFragment;

/**
 * A film's screen: its card and its player; a film left while playing waits under continue
 * watching on the main page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MovieItemPlayFragmentTest {

    private static final long PAPER_BIRDS = 104;

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void aFilmsCardShowsItsDetailsAndTheBoughtFilmPlays() {
        MainPhoneActivityNew main = openFilm("Paper Birds");
        View film = top(main, ParentMovies3Fragment.class).getView();
        List<String> card = waitForText(film, "Watch");
        assertTrue(card.toString(), card.containsAll(List.of("Paper Birds", "2015 / France / Animation, Comedy",
                "An animated tale of folded wings.")));
        playUntil(main, VodSteps::played);
        assertTrue(playedUrl(), playedUrl().endsWith("/media/vod/104.wav"));
    }

    @Test
    public void aFilmNotBoughtOffersItsPriceAndPlaysItsTrailer() {
        MainPhoneActivityNew main = openFilm("The Quiet Harbour");
        waitForText(top(main, ParentMovies3Fragment.class).getView(), "Buy for 2 EUR");
        playUntil(main, VodSteps::played);
        assertTrue(playedUrl(), playedUrl().endsWith("/media/trailer/101.wav"));
    }

    @Test
    public void aFilmBoughtWithTheProfilesPinEndsInTheServersRefusalToAnUnpaidAccount() {
        MainPhoneActivityNew main = openFilm("The Quiet Harbour");
        tap(top(main, ParentMovies3Fragment.class).getView(), "Buy for 2 EUR");
        tapInDialog("Buy for 2 EUR");
        enterPin("1234");
        waitFor(() -> dialogWith("The purchase did not go through: Payment required: the purchase was not paid"));
    }

    @Test
    public void aFilmLeftWhilePlayingWaitsUnderContinueWatchingAndGoesOnFromItsPosition() throws InterruptedException {
        MainPhoneActivityNew main = openFilm("Paper Birds");
        playUntil(main, () -> LimeMoviePlayer.getInstance(main).getCurrentPosition() >= 3000);
        main.onBackPressed();
        main.onBackPressed();
        MainFragment page = top(main, MainFragment.class);
        long saved = waitFor(() -> MediaPositionDomain.load(main.getContentResolver(), PAPER_BIRDS)).value;
        assertTrue("saved at " + saved + " s", saved >= 3);
        // The position is saved in the background; the page, shown again, reads it.
        waitFor(() -> {
            page.onFragmentUpdateData();
            work(1000);
            return continueWatchingCard(page);
        });
        work(2000);
        View card = waitFor(() -> continueWatchingCard(page));
        assertEquals(List.of("Continue watching", "All"), texts((View) card.getParent().getParent()).subList(0, 2));

        // The test stream ends as soon as it plays, so the player is asked where it was told to start.
        int starts = playerStarts().size();
        // The main page takes no tap within a second and a half of the last one (the Movies tab's), by the wall clock.
        Thread.sleep(1600);
        card.performClick();
        playUntil(main, () -> playerStarts().size() > starts);
        long offset = playerStarts().get(starts);
        assertTrue("plays from " + offset + " ms", offset >= saved * 1000);
    }

    /**
     * @return the film's card in the continue-watching row of the main page, or null
     */
    private static View continueWatchingCard(MainFragment page) {
        // The row's first card stands for the whole list; the film follows.
        View found = card(page.getView().findViewById(R.id.gvRecomMovies), "Paper Birds");
        return found != null && texts((View) found.getParent().getParent()).contains("Continue watching") ? found : null;
    }

    /**
     * Signs in and opens the film from the catalogue.
     */
    private static MainPhoneActivityNew openFilm(String title) {
        MainPhoneActivityNew main = signInTo(MainPhoneActivityNew.class, "anna", "anna-pass1");
        main.findViewById(R.id.tabBtnMovie).performClick();
        tapCard(top(main, MoviesFragment.class).getView(), title);
        return main;
    }
}
