/*
 * Runnable tied to an EventListFragment: kind 0 re-applies the fragment's current EPG position by
 * passing getCurrentEpg() back into applyEpgPosition, while any other kind only clears
 * pendingScroll.
 */
package app.callbacks;

import com.torteria.tvbox.guide.EventListFragment;

public final class EventListTask implements Runnable {
    public final int kind;
    public final EventListFragment fragment;

    public EventListTask(EventListFragment t, int fun) {
        this.kind=fun;
        this.fragment = t;
    }

    @Override
    public final void run() {
        
        switch (this.kind){

          
          
            case 0:
                final EventListFragment eLF = this.fragment;
                eLF.applyEpgPosition(eLF.getCurrentEpg());
            return;

        
        
            default:
                this.fragment.pendingScroll = false;
            return;
        
        }
    }
}
