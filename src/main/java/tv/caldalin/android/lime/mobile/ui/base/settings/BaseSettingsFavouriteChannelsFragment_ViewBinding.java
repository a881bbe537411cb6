/*
 * Looks up three required views in a source view and stores them in the fragment's fields, then
 * clears those fields on unbind.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

/**
 * Wires the grid and the two buttons of the favourite channels screen into
 * BaseSettingsFavouriteChannelsFragment.
 */
public class BaseSettingsFavouriteChannelsFragment_ViewBinding implements Unbinder {
  private BaseSettingsFavouriteChannelsFragment target;

  public BaseSettingsFavouriteChannelsFragment_ViewBinding(BaseSettingsFavouriteChannelsFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or of another type.
    target.gvProgramms = Utils.findRequiredViewAsType(source, R.id.gvProgramms, "field 'gvProgramms'", GridView.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", Button.class);
    // The field btnRemoveAll is bound to the view whose id is clearAll.
    target.btnRemoveAll = Utils.findRequiredViewAsType(source, R.id.clearAll, "field 'btnRemoveAll'", Button.class);
  }

  @Override
  public void unbind() {
    BaseSettingsFavouriteChannelsFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvProgramms = null;
    target.btnDelete = null;
    target.btnRemoveAll = null;
  }
}
