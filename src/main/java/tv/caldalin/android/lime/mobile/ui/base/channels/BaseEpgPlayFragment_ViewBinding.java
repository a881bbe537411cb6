/*
 * Binds seven views of the channel screen's layout into the fragment's fields when constructed.
 * unbind nulls all of them again, after which the fragment must not use them. Each lookup carries
 * the field name for its error message.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import tv.caldalin.android.lime.mobile.R;

/**
 * Wires the views of a channel's guide-and-player screen into BaseEpgPlayFragment (and the
 * screens built on it). A missing or wrongly typed view throws while binding.
 */
public class BaseEpgPlayFragment_ViewBinding implements Unbinder {
  private BaseEpgPlayFragment target;

  public BaseEpgPlayFragment_ViewBinding(BaseEpgPlayFragment target, View source) {
    this.target = target;

    // Every lookup searches the given source view, so all these ids must lie inside its tree, and
    // a failed lookup names the field in its error.
    target.mDragView = Utils.findRequiredViewAsType(source, R.id.drag_view, "field 'mDragView'", LinearLayout.class);
    target.mSlidingUpPanelLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'mSlidingUpPanelLayout'", SlidingUpPanelLayout.class);
    target.channelTitle = Utils.findRequiredViewAsType(source, R.id.text_channel_title, "field 'channelTitle'", TextView.class);
    target.epgDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'epgDate'", TextView.class);
    // blockedMessage is looked up as a plain View, so any view type with this id is accepted.
    target.blockedMessage = Utils.findRequiredView(source, R.id.blocked_message, "field 'blockedMessage'");
    target.availableMessageText = Utils.findRequiredViewAsType(source, R.id.no_epg, "field 'availableMessageText'", TextView.class);
    target.btnShowServices = Utils.findRequiredViewAsType(source, R.id.show_services_info, "field 'btnShowServices'", Button.class);
  }

  @Override
  public void unbind() {
    // Unbinding twice throws.
    BaseEpgPlayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so the check above already rejects a second
    // call.
    this.target = null;

    target.mDragView = null;
    target.mSlidingUpPanelLayout = null;
    target.channelTitle = null;
    target.epgDate = null;
    target.blockedMessage = null;
    target.availableMessageText = null;
    target.btnShowServices = null;
  }
}
