package tv.caldalin.android.lime.mobile.ui.base;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

/**
 * Wires the views of the record player screen into BasePlayerFragment (and the screens built on
 * it). A missing or wrongly typed view throws while binding.
 */
public class BasePlayerFragment_ViewBinding implements Unbinder {
  private BasePlayerFragment target;

  public BasePlayerFragment_ViewBinding(BasePlayerFragment target, View source) {
    this.target = target;

    target.availableMessage = Utils.findRequiredViewAsType(source, R.id.availableMessage, "field 'availableMessage'", TextView.class);
    target.mediaPlayer = Utils.findRequiredView(source, R.id.mediaPlayer, "field 'mediaPlayer'");
    target.btnShowServices = Utils.findRequiredViewAsType(source, R.id.btnDialogOk, "field 'btnShowServices'", Button.class);
  }

  @Override
  public void unbind() {
    BasePlayerFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.availableMessage = null;
    target.mediaPlayer = null;
    target.btnShowServices = null;
  }
}
