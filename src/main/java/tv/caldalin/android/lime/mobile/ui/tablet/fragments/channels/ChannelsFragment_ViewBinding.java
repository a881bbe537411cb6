/*
 * The constructor looks up five views by id in the source view and stores them, cast to their
 * types, in the fragment's fields. unbind then clears those fields and the stored target, so the
 * fragment no longer holds the views and the binding is marked as used.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

/**
 * Wires the views of the channel list into ChannelsFragment. A missing or wrongly typed view
 * throws while binding.
 */
public class ChannelsFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private ChannelsFragment target;

  public ChannelsFragment_ViewBinding(ChannelsFragment target, View source) {
    this.target = target;

    // The quoted string names the field in the error raised when the view is absent.
    target.gvCurProgramms = Utils.findRequiredViewAsType(source, R.id.gvCurProgramms, "field 'gvCurProgramms'", GridView.class);
    target.gvCurProgramms5 = Utils.findRequiredViewAsType(source, R.id.gvCurProgramms_5, "field 'gvCurProgramms5'", GridView.class);
    target.lvCurProgramms = Utils.findRequiredViewAsType(source, R.id.lvCurProgramms, "field 'lvCurProgramms'", ListView.class);
    target.searchChannel = Utils.findRequiredViewAsType(source, R.id.search_channel, "field 'searchChannel'", EditText.class);
    target.sortingChannels = Utils.findRequiredViewAsType(source, R.id.sorting_channels, "field 'sortingChannels'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The local copy keeps the fragment reachable for clearing its fields after the field itself
    // is nulled.
    ChannelsFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be collected while the fragment object lives on.
    target.gvCurProgramms = null;
    target.gvCurProgramms5 = null;
    target.lvCurProgramms = null;
    target.searchChannel = null;
    target.sortingChannels = null;
  }
}
