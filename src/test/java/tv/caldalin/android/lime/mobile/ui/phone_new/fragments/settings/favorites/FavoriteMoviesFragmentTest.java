package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites;

import static org.robolectric.Shadows.shadowOf;
import static tv.caldalin.android.lime.mobile.MobileStart.*;
import static tv.caldalin.android.lime.mobile.VodSteps.*;

import android.view.View;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MoviesFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.ParentMovies3Fragment;

/**
 * The profile's favourite films (M16): a film marked on its card is listed under My.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavoriteMoviesFragmentTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @Test
    public void aFilmMarkedFavouriteOnItsCardIsListedAmongTheFavouriteMovies() {
        MainPhoneActivityNew main = signInTo(MainPhoneActivityNew.class, "anna", "anna-pass1");
        main.findViewById(R.id.tabBtnMovie).performClick();
        tapCard(top(main, MoviesFragment.class).getView(), "Summer in Rome");
        View film = top(main, ParentMovies3Fragment.class).getView();
        View favourite = waitFor(() -> {
            View box = film.findViewById(R.id.cbMovieFavorite);
            return box != null && box.isShown() ? box : null;
        });
        favourite.performClick();
        shadowOf(main).clickMenuItem(R.id.menuItemMy);
        pick(main, "Favourite movies");
        View favourites = top(main, FavoriteMoviesFragment.class).getView();
        waitForText(favourites, "Summer in Rome");
    }
}
