package tv.caldalin.android.lime.mobile.ui.base.movies;

import static org.junit.Assert.assertEquals;
import static tv.caldalin.android.lime.mobile.MobileStart.*;
import static tv.caldalin.android.lime.mobile.VodSteps.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MoviesFragment;

/**
 * The film catalogue: the Movies tab of the main page lists the films under the title
 * Movies, and its filter narrows them by genre and by a range of years.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BaseMoviesFragmentTest {

    @ClassRule
    public static final StandIn STAND_IN_SERVER = new StandIn();

    @Test
    public void theCatalogueListsTheFilmsAndItsFilterNarrowsThemByGenreAndByYears() {
        MainPhoneActivityNew main = signInTo(MainPhoneActivityNew.class, "anna", "anna-pass1");
        main.findViewById(R.id.tabBtnMovie).performClick();
        View movies = top(main, MoviesFragment.class).getView();
        waitForTitles(movies, List.of("The Quiet Harbour", "Summer in Rome", "Night Train", "Paper Birds"));
        assertEquals("Movies", String.valueOf(main.getTitle()));

        tap(movies, "Filter");
        tapInDialog("Drama");
        tapInDialog("Apply");
        waitForTitles(movies, List.of("The Quiet Harbour"));

        // The chosen genre stays chosen; all genres again, and the years of the 2010s.
        tap(movies, "Filter");
        tapInDialog("All genres");
        tapInDialog("2010s");
        tapInDialog("Apply");
        waitForTitles(movies, List.of("The Quiet Harbour", "Paper Birds"));
    }

    private static void waitForTitles(View movies, List<String> titles) {
        RecyclerViewTitles list = new RecyclerViewTitles(movies.findViewById(R.id.gvCurMovies));
        waitFor(() -> titles.equals(list.titles()));
        assertEquals(titles, list.titles());
    }

    /**
     * The titles of the catalogue's cards (the cards of this variant do not show them).
     */
    private static final class RecyclerViewTitles {
        private final ViewGroup list;

        RecyclerViewTitles(ViewGroup list) {
            this.list = list;
        }

        List<String> titles() {
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(R.id.tvMovieName)).getText()));
            }
            return titles;
        }
    }
}
