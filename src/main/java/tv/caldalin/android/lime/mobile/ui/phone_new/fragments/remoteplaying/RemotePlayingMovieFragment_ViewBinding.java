/*
 * Binds the remote-playing movie screen's views and click handlers onto a
 * RemotePlayingMovieFragment, and later releases them. The constructor looks up each view in the
 * given source view and writes it into the fragment's fields. It also attaches debouncing click
 * listeners: the five direction and center buttons forward to onClickControlBtns, and the
 * watch-here button forwards to onClickBtnWatchHere. The clickable views are kept in this object's
 * own fields so unbind can detach their listeners. unbind works once, after the constructor has
 * run.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class RemotePlayingMovieFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bound views; unbind sets it to null, which is how a second unbind
   * is detected.
   */
  private RemotePlayingMovieFragment target;

  /**
   * Clickable views are held here only so unbind can clear their listeners; watchHereBtnView has
   * no matching field on the fragment.
   */
  private View upBtnView;
  private View downBtnView;
  private View leftBtnView;
  private View rightBtnView;
  private View centerBtnView;
  private View watchHereBtnView;

  public RemotePlayingMovieFragment_ViewBinding(final RemotePlayingMovieFragment target,
      View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class; the quoted text names the field in that error message.
    target.tvMovieName = Utils.findRequiredViewAsType(source, R.id.tvMovieName, "field 'tvMovieName'", TextView.class);
    target.tvMoviesDirectorName = Utils.findRequiredViewAsType(source, R.id.tvMoviesDirectorName, "field 'tvMoviesDirectorName'", TextView.class);
    target.tvMoviesDirector = Utils.findRequiredViewAsType(source, R.id.tvMoviesDirector, "field 'tvMoviesDirector'", TextView.class);
    target.tvMoviesActorsName = Utils.findRequiredViewAsType(source, R.id.tvMoviesActorsName, "field 'tvMoviesActorsName'", TextView.class);
    target.tvMoviesActors = Utils.findRequiredViewAsType(source, R.id.tvMoviesActors, "field 'tvMoviesActors'", TextView.class);
    target.tvAbout = Utils.findRequiredViewAsType(source, R.id.tvAbout, "field 'tvAbout'", TextView.class);
    target.ivMovieScreen = Utils.findRequiredViewAsType(source, R.id.ivMovieScreen, "field 'ivMovieScreen'", ImageView.class);
    // Buttons are first found as plain views and then cast, because the same view both fills a
    // fragment field and receives a click listener.
    view = Utils.findRequiredView(source, R.id.btnUp, "field 'upBtn' and method 'onClickControlBtns'");
    target.upBtn = Utils.castView(view, R.id.btnUp, "field 'upBtn'", ImageView.class);
    upBtnView = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession, so rapid
    // taps do not send the same control command twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five direction and center buttons share one handler; the fragment tells them apart
        // by the view passed in.
        target.onClickControlBtns(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDown, "field 'downBtn' and method 'onClickControlBtns'");
    target.downBtn = Utils.castView(view, R.id.btnDown, "field 'downBtn'", ImageView.class);
    downBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickControlBtns(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLeft, "field 'leftBtn' and method 'onClickControlBtns'");
    target.leftBtn = Utils.castView(view, R.id.btnLeft, "field 'leftBtn'", ImageView.class);
    leftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickControlBtns(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRight, "field 'rightBtn' and method 'onClickControlBtns'");
    target.rightBtn = Utils.castView(view, R.id.btnRight, "field 'rightBtn'", ImageView.class);
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickControlBtns(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCenter, "field 'centerBtn' and method 'onClickControlBtns'");
    target.centerBtn = Utils.castView(view, R.id.btnCenter, "field 'centerBtn'", ImageView.class);
    centerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickControlBtns(p0);
      }
    });
    // The watch-here button is bound only for its click and gets no fragment field.
    view = Utils.findRequiredView(source, R.id.btnWatchHere, "method 'onClickBtnWatchHere'");
    watchHereBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnWatchHere(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RemotePlayingMovieFragment target = this.target;
    // A second unbind throws here, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the views.
    target.tvMovieName = null;
    target.tvMoviesDirectorName = null;
    target.tvMoviesDirector = null;
    target.tvMoviesActorsName = null;
    target.tvMoviesActors = null;
    target.tvAbout = null;
    target.ivMovieScreen = null;
    target.upBtn = null;
    target.downBtn = null;
    target.leftBtn = null;
    target.rightBtn = null;
    target.centerBtn = null;

    // Listeners are removed before the view references are dropped, so the views stop calling into
    // the fragment.
    upBtnView.setOnClickListener(null);
    upBtnView = null;
    downBtnView.setOnClickListener(null);
    downBtnView = null;
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
    centerBtnView.setOnClickListener(null);
    centerBtnView = null;
    watchHereBtnView.setOnClickListener(null);
    watchHereBtnView = null;
  }
}
