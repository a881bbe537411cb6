/*
 * Runnable that scrolls one of a TabletEpgFragment's grids to a stored position, with kind
 * choosing the grid. Kinds 0, 1 and 2 jump the channels, events or genres grid straight to the
 * position. Kind 3 and any other value smooth-scroll the dates grid through the fragment's shared
 * smoothScroller and then clear suppressScrollSync. Each grid is null-checked, so a task that runs
 * after that grid is gone does nothing to it.
 */
package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.guide.TabletEpgFragment;

public final class EpgScrollTask implements Runnable {
    public final int kind;
    public final TabletEpgFragment fragment;
    public final int position;

    public EpgScrollTask(TabletEpgFragment t, int inpos, int fun) {
        this.kind=fun;
        this.fragment = t;
        this.position = inpos;
    }

    @Override
    public final void run() {

        RecyclerView gridView;

        switch(this.kind){

            
            
            
            case 0:
                gridView = this.fragment.channelsGrid;
                // scrollToPosition jumps without animation, and the position is passed on
                // unchecked.
                if (gridView != null) gridView.scrollToPosition(position);
            return;

            
            
            case 1:
                gridView = this.fragment.eventsGrid;
                if (gridView != null) gridView.scrollToPosition(position);
            return;

            
            case 2:
                gridView = this.fragment.genresGrid;
                if (gridView != null) gridView.scrollToPosition(position);
            return;

            
            case 3:
		gridView = this.fragment.datesGrid;
		if (gridView != null) {
		    // The position is stored on smoothScroller before startSmoothScroll receives it, so the shared
		    // scroller carries this task's position.
		    this.fragment.smoothScroller.setTargetPosition(position);
		    gridView.getLayoutManager().startSmoothScroll(fragment.smoothScroller);
		}
		// This is cleared even when datesGrid is null, so this path never leaves syncing
		// suppressed.
		this.fragment.suppressScrollSync = false;
            return;

            
	    
	    
	    
	    
	    default: 
		gridView = this.fragment.datesGrid;
		if (gridView != null) {
		    this.fragment.smoothScroller.setTargetPosition(position);
		    gridView.getLayoutManager().startSmoothScroll(fragment.smoothScroller);
		}
		this.fragment.suppressScrollSync = false;
            return;

	            
            
        }
    }
}
