/*
 * Binds the container and text of the quota line when constructed, both as required views of the
 * given types. unbind nulls both fields and clears the target before doing so, so a second unbind
 * throws.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

/**
 * Wires the quota line of the records screen into BaseFavoriteRecordsFragment.
 */
public class BaseFavoriteRecordsFragment_ViewBinding implements Unbinder {
  private BaseFavoriteRecordsFragment target;

  public BaseFavoriteRecordsFragment_ViewBinding(BaseFavoriteRecordsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or its view has another type, and the
    // error names the field.
    target.quotaStatusContainer = Utils.findRequiredViewAsType(source, R.id.quotaStatusContainer, "field 'quotaStatusContainer'", LinearLayout.class);
    target.quotaStatusText = Utils.findRequiredViewAsType(source, R.id.quotaStatusText, "field 'quotaStatusText'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseFavoriteRecordsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quotaStatusContainer = null;
    target.quotaStatusText = null;
  }
}
