/*
 * Copies the main page's views into fields of the target fragment when constructed, and clears
 * them in unbind. Each lookup carries the field or method name, so a binding failure names what
 * was missing. The six tab buttons listed in TABS share one kind of debounced listener that passes
 * the clicked view to onClickTabBtn. Three of those tabs are also kept as fields.
 */
package tv.caldalin.android.lime.mobile.ui.base.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import tv.caldalin.android.lime.mobile.R;

/**
 * Wires the main page's views into BaseMainFragment (and the screens built on it), and its tab
 * buttons to onClickTabBtn. A missing or wrongly typed view throws while binding.
 */
public class BaseMainFragment_ViewBinding implements Unbinder {
  /**
   * The constructor and unbind both walk this array, so adding an id here is enough for that tab
   * to be bound to the handler and released later.
   */
  private static final int[] TABS = {R.id.tabBtnTv, R.id.tabBtnMovie, R.id.tabBtnSettings, R.id.tabBtnSeries,
      R.id.tabBtnMy, R.id.tabBtnLiveGames};

  private BaseMainFragment target;
  /**
   * Keeps the views that received listeners, so unbind can detach them without going through the
   * target's fields.
   */
  private View[] tabs = new View[TABS.length];

  public BaseMainFragment_ViewBinding(final BaseMainFragment target, View source) {
    this.target = target;

    target.svMainPage = Utils.findRequiredViewAsType(source, R.id.sv_main_page, "field 'svMainPage'", NestedScrollView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mSwipeRefreshLayout'", SwipyRefreshLayout.class);
    target.gvRecomItems = Utils.findRequiredViewAsType(source, R.id.gvRecomMovies, "field 'gvRecomItems'", LinearLayout.class);
    target.nextBanner = Utils.findRequiredViewAsType(source, R.id.image_button_next_banner, "field 'nextBanner'", ImageButton.class);
    target.backBanner = Utils.findRequiredViewAsType(source, R.id.image_button_back_banner, "field 'backBanner'", ImageButton.class);
    target.fabReturnToUpPage = Utils.findRequiredViewAsType(source, R.id.fab_return_to_up_page, "field 'fabReturnToUpPage'", FloatingActionButton.class);
    target.tabBtnMovie = Utils.findRequiredView(source, R.id.tabBtnMovie, "field 'tabBtnMovie'");
    target.tabBtnSeries = Utils.findRequiredView(source, R.id.tabBtnSeries, "field 'tabBtnSeries'");
    target.tabBtnLiveGames = Utils.findRequiredView(source, R.id.tabBtnLiveGames, "field 'tabBtnLiveGames'");
    target.bannerPage = Utils.findRequiredViewAsType(source, R.id.banner_page, "field 'bannerPage'", FrameLayout.class);
    for (int i = 0; i < TABS.length; i++) {
      tabs[i] = Utils.findRequiredView(source, TABS[i], "method 'onClickTabBtn'");
      // The debouncing listener ignores further clicks until the current one has been handled, so
      // a quick double tap reaches onClickTabBtn only once.
      tabs[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickTabBtn(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    BaseMainFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind call fails the check above instead
    // of touching the fragment again.
    this.target = null;

    target.svMainPage = null;
    target.mSwipeRefreshLayout = null;
    target.gvRecomItems = null;
    target.nextBanner = null;
    target.backBanner = null;
    target.fabReturnToUpPage = null;
    target.tabBtnMovie = null;
    target.tabBtnSeries = null;
    target.tabBtnLiveGames = null;
    target.bannerPage = null;
    for (int i = 0; i < tabs.length; i++) {
      // Removing the listener drops the anonymous class's hold on the target, since the tab views
      // may outlive the fragment.
      tabs[i].setOnClickListener(null);
      tabs[i] = null;
    }
  }
}
