/*
 * Layout-change listener with two behaviours picked by kind. For kind 0 it reacts to any change in
 * the view's bounds by posting a RunnableDispatcher of kind 1, built with the
 * CarouselLayoutManager, onto the view's message queue. For any other kind it repositions the
 * PlayerControlView's popup, if showing, whenever the view's width or height changes.
 */
package app.layout;

import app.analytics.events.RunnableDispatcher;

import android.view.View;
import android.widget.PopupWindow;

import androidx.media3.ui.PlayerControlView;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class ViewLayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public ViewLayoutListener(Object target, int kind) {
        this.kind=kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View v, 
                                     int l, int t, int r, int b,
                                     int oL, int oT, int oR, int oB) {
        Object obj = this.target;

        switch (this.kind){
            
            
            
            case 0:
                final CarouselLayoutManager cs = (CarouselLayoutManager) obj;
                // All four edges are compared, so a move that keeps the size still counts as a
                // change.
                if (l != oL || t != oT || r != oR || b != oB) {
                    v.post(new RunnableDispatcher(cs, 1));
                }
                return;


            
            
            
            default:
                final PlayerControlView controlView = (PlayerControlView) obj;

		int w = r - l;
		int h = b - t;
		int ow = oR - oL;
		int oh = oB - oT;
		// Only size matters here, so a move that keeps the width and height is ignored.
		if (w == ow && h == oh) {
		    // not changed
		    return;
		}

		final PopupWindow pw = controlView.A;
		if (pw.isShowing()) {
		    controlView.q();
		    // Offsets are taken from the control view's width. With width 1000, popup width 300
		    // and B 20, x is 680 and y is the negated popup height minus 20. Passing -1 for width
		    // and height keeps the popup's current size.
		    int x = controlView.getWidth() - pw.getWidth() - controlView.B;
		    int y = -pw.getHeight() - controlView.B;
		    pw.update(v, x, y, -1, -1);
		}
                return;
            
            
            
        }
    }
}
