/*
 * Runnable that acts on a TabletEpgFragment: kind 0 resets the channels view and reloads its
 * events, and every other kind only clears the fragment's suppressScrollSync flag.
 */
package app.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.guide.TabletEpgFragment;

public final class EpgResetTask implements Runnable {
    public final int kind;
    public final TabletEpgFragment fragment;

    public EpgResetTask(TabletEpgFragment t, int fun) {
        this.kind=fun;
        this.fragment = t;
    }

    @Override
    public final void run() {

        if (this.kind==0){
            RecyclerView channelsGridLoc = this.fragment.channelsGrid;
            // A null grid skips the scroll, but the events still reload.
            if (channelsGridLoc != null) channelsGridLoc.scrollToPosition(0);
            this.fragment.loadChannelEvents(true);
        
          
        }else{
            this.fragment.suppressScrollSync = false;
        }
    }
}
