/*
 * Runnable that applies a stored int through one of four targets, each cast when the task runs.
 * For an EventListFragment the int is the dates grid position, reached through the fragment's
 * shared smoothScroller, after which pendingScroll is cleared. For a SideSheetBehavior the int is
 * a sheet state. For a font callback it is the failure reason given to onFontRetrievalFailed.
 * Otherwise it selects that row of a CoreMiveFenFragment's channels grid.
 */
package app.callbacks;

import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.torteria.tvbox.core.horizontalEpg.CoreMiveFenFragment;
import com.torteria.tvbox.guide.EventListFragment;

/**
 * Carries a position to one of four targets. kind fixes the cast: 0 EventListFragment, 1
 * SideSheetBehavior, 2 ResourcesCompat.FontCallback, any other CoreMiveFenFragment.
 */
public final class PositionTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int position;


    /**
     * The argument order differs from the other tasks: position first, then kind, then target.
     */
    public PositionTask(int inpos, int fun, Object target) {
        this.kind=fun;
        this.target=target;
        this.position = inpos;
    }

    @Override
    public final void run() {
        final EventListFragment ef1;
	final SideSheetBehavior behavior;
	final View view;
        

        switch(this.kind){

            

            

            case 0:
                ef1 = (EventListFragment) this.target;
                RecyclerView currentEpgGrid = ef1.datesGrid;
                if (currentEpgGrid != null) {
                    // The target is stored on the shared scroller first, because startSmoothScroll
                    // uses whatever position the scroller already holds.
                    ef1.smoothScroller.setTargetPosition(this.position);
                    currentEpgGrid.getLayoutManager().startSmoothScroll(ef1.smoothScroller);
                }
                // pendingScroll is cleared even when datesGrid is null.
                ef1.pendingScroll = false;
            return;

            
            

            case 1:
                behavior = (SideSheetBehavior) this.target;
		// Settles the sheet into the state, once it is laid out.
		behavior.setState(this.position);
            return;

            
            
            case 2:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrievalFailed(this.position);
                return;

              
              
            
            default:
                final CoreMiveFenFragment coreMiveFenFragment = (CoreMiveFenFragment) this.target;
                // Unlike kind 0, this path requires channelsGrid to be set.
                coreMiveFenFragment.channelsGrid.setSelectedPosition(position);
            return;
            
        }
    }
}
