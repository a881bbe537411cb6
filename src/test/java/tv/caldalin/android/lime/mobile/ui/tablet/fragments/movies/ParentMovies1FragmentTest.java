/*
 * Robolectric tests on a landscape tablet configuration ("xlarge-land"). Each test signs in
 * against the server held by the class rule, opens a film's screen from the movies tab or from the
 * main page's recommended row, then checks the screen's card text, the URL the player plays and
 * where playback starts. tearDown closes the screens after every test, so each test begins from a
 * fresh sign-in.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies;

import static org.junit.Assert.assertEquals;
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
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.main.MainFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MoviesFragment;
import tv.caldalin.android.sdk.sdp.objects.MediaPosition;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;

/**
 * A film's screen on the tablet: its card beside its player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ParentMovies1FragmentTest {

    /**
     * The film's id. The saved position is keyed by its string "104", and the first test expects
     * the played URL to end in /media/vod/104.wav.
     */
    private static final long PAPER_BIRDS = 104;

    /**
     * A class rule, so both tests in this class share one server instance rather than getting one
     * each.
     */
    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @After
    public void tearDown() {
        // Closing the screens after each test keeps one test's player and fragments from still
        // running when the next test signs in.
        closeScreens();
    }

    @Test
    public void aFilmOpensItsCardBesideItsPlayerWhichPlaysTheBoughtFilm() {
        MainTabletActivity main = signInTo(MainTabletActivity.class, "anna", "anna-pass1");
        main.findViewById(R.id.tabBtnMovie).performClick();
        tapCard(top(main, MoviesFragment.class).getView(), "Paper Birds");
        View film = top(main, ParentMovies1Fragment.class).getView();
        // The card's texts are read only once "Watch" appears, so the assertion does not run on a
        // half-loaded card.
        List<String> card = waitForText(film.findViewById(R.id.parentFrameMenu1), "Watch");
        assertTrue(card.toString(), card.containsAll(List.of("Paper Birds", "2015 / France / Animation, Comedy",
                "An animated tale of folded wings.")));
        waitFor(() -> film.findViewById(R.id.slidingUpPanelLayout));
        playUntil(main, VodSteps::played);
        // The played URL ends with the film's id, which shows the film that was tapped is the one
        // that plays.
        assertTrue(playedUrl(), playedUrl().endsWith("/media/vod/104.wav"));
        assertTrue(LimeMoviePlayer.getInstance(main).isPlayerShown());
        // The player leaves with the film's screen.
        main.onBackPressed();
        // Confirms the movies list is back on top after Back, before checking that the player has
        // gone.
        top(main, MoviesFragment.class);
        // The player may hide after the fragment change, so this waits for it rather than
        // asserting at once.
        waitFor(() -> !LimeMoviePlayer.getInstance(main).isPlayerShown());
    }

    @Test
    public void aFilmWithASavedPositionGoesOnFromIt() {
        MainTabletActivity main = signInTo(MainTabletActivity.class, "anna", "anna-pass1");
        // Positions are kept in seconds; the player is told where to start in ms.
        MediaPositionDomain.save(new MediaPosition(String.valueOf(PAPER_BIRDS), MediaPositionDomain.ContentType.VIDEOMOVIE.name(),
                42L, "STOP", "anna"), "", main.getContentResolver());
        // The main page's rows open the film's screen too.
        tapCard(top(main, MainFragment.class).getView().findViewById(R.id.gvRecomMovies), "Paper Birds");
        top(main, ParentMovies1Fragment.class);
        // Playback runs until the player has been given at least one start position.
        playUntil(main, () -> !playerStarts().isEmpty());
        // The saved 42 seconds become 42 × 1000 = 42_000 ms, and this is the first start position
        // the player receives.
        assertEquals(Long.valueOf(42_000), playerStarts().get(0));
    }
}
