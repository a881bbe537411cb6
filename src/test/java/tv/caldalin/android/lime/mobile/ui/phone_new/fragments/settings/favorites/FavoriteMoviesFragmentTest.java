/*
 * Marks films as favourites on their card and checks that they are listed under My > Favourite
 * movies. Both tests reach the card's favourite box through the Movies tab, click it and then open
 * the list from the toolbar menu. The second test runs the queued FavoritesService starts by hand:
 * once after a mark, and once after an unmark and a remark. It then checks that the favourites DAO
 * holds the film's id exactly once for the current profile.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.*;
import static tv.caldalin.android.lime.mobile.VodSteps.*;

import android.content.Intent;
import android.view.View;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.services.FavoritesService;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MoviesFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.ParentMovies3Fragment;

/**
 * The profile's favourite films: a film marked on its card is listed under My.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavoriteMoviesFragmentTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @Test
    public void aFilmMarkedFavouriteOnItsCardIsListedAmongTheFavouriteMovies() {
        MainPhoneActivityNew main = signInTo(MainPhoneActivityNew.class, "anna", "anna-pass1");
        View favourite = favouriteBoxOnTheCardOf(main, "Summer in Rome");
        favourite.performClick();
        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Favourite movies");
        View favourites = top(main, FavoriteMoviesFragment.class).getView();
        waitForText(favourites, "Summer in Rome");
    }

    @Test
    public void aFilmUnmarkedAndMarkedAgainBeforeTheServiceRunsStaysAFavourite() throws Exception {
        MainPhoneActivityNew main = signInTo(MainPhoneActivityNew.class, "anna", "anna-pass1");
        // not the other test's film: the stand-in keeps the favourites it was sent for the whole class
        View favourite = favouriteBoxOnTheCardOf(main, "Paper Birds");
        // runs the FavoritesService starts the card made, as the system does, each until it stops itself
        Runnable servicesRun = () -> {
            // getNextStartedService hands over and removes the oldest queued start, so the loop
            // ends when the queue is empty and runs each start once.
            for (Intent started; (started = shadowOf(main).getNextStartedService()) != null; ) {
                // Starts of other services are taken from the queue and dropped without being run.
                if (FavoritesService.class.getName().equals(started.getComponent().getClassName())) {
                    // Builds the service with the queued intent and, after onCreate, delivers the
                    // intent with no flags as start id 1.
                    FavoritesService service = Robolectric.buildService(FavoritesService.class, started).create().startCommand(0, 1).get();
                    // Each service must stop itself before the next start is taken, so the starts'
                    // work never overlaps.
                    waitFor(() -> shadowOf(service).isStoppedBySelf());
                }
            }
        };
        favourite.performClick();
        // The first mark is run on its own, so the film is stored before the unmark and the remark
        // below.
        servicesRun.run();
        // un-marked and marked again before the service runs
        favourite.performClick();
        favourite.performClick();
        // Whatever the two clicks queued is run here, in queue order.
        servicesRun.run();
        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Favourite movies");
        View favourites = top(main, FavoriteMoviesFragment.class).getView();
        waitForText(favourites, "Paper Birds");
        // The exact list [104] fails on a duplicate or a missing id; 104 is the id that the movie
        // test gives Paper Birds.
        assertEquals(List.of(104L), MetaDataManager.Companion.getFactoryDAO().getFavoritesDAO()
                .getFavorites(FavoritesDomain.MoviesType, DataCache.getInst().getCurProfile().getIdString()).getValues());
    }

    private static View favouriteBoxOnTheCardOf(MainPhoneActivityNew main, String title) {
        main.findViewById(R.id.tabBtnMovie).performClick();
        tapCard(top(main, MoviesFragment.class).getView(), title);
        View film = top(main, ParentMovies3Fragment.class).getView();
        // The lambda returns null until the card has the box and the box is shown, so a box on a
        // card not yet loaded, or one still hidden, is never returned.
        return waitFor(() -> {
            View box = film.findViewById(R.id.cbMovieFavorite);
            return box != null && box.isShown() ? box : null;
        });
    }
}
