/*
 * A generated ButterKnife binder for AnimationFragment2. Its constructor looks up each required
 * view in the source view, assigns it to the fragment's fields, and routes btnTest clicks to
 * target.click. unbind clears those fields and the listener, and it may run only once.
 */
package tv.caldalin.android.lime.mobile.animation;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class AnimationFragment2_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null value means the bindings are already released.
   */
  private AnimationFragment2 target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View btnTest;

  public AnimationFragment2_ViewBinding(final AnimationFragment2 target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, so a layout change
    // surfaces at bind time.
    target.rootAnimationView = Utils.findRequiredViewAsType(source, R.id.rootAnimationView, "field 'rootAnimationView'", ViewGroup.class);
    target.smallLayout = Utils.findRequiredViewAsType(source, R.id.smallLayout, "field 'smallLayout'", ViewGroup.class);
    target.devicesLayout = Utils.findRequiredViewAsType(source, R.id.devicesLayout, "field 'devicesLayout'", ViewGroup.class);
    target.deviceItem1 = Utils.findRequiredViewAsType(source, R.id.deviceItem1, "field 'deviceItem1'", ViewGroup.class);
    target.deviceItem2 = Utils.findRequiredViewAsType(source, R.id.deviceItem2, "field 'deviceItem2'", ViewGroup.class);
    target.deviceItem3 = Utils.findRequiredViewAsType(source, R.id.deviceItem3, "field 'deviceItem3'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btnTest, "method 'click'");
    btnTest = view;
    // The debouncing listener ignores further clicks that arrive before the current one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.click(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AnimationFragment2 target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootAnimationView = null;
    target.smallLayout = null;
    target.devicesLayout = null;
    target.deviceItem1 = null;
    target.deviceItem2 = null;
    target.deviceItem3 = null;

    btnTest.setOnClickListener(null);
    btnTest = null;
  }
}
