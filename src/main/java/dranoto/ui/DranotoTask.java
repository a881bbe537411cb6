/*
 * Runs one of three holder actions chosen by mode. Mode 0 binds the tile's content. Mode 1 reports
 * a playable tile to the holder's listener and registers the holder with the player. Any other
 * mode moves the holder's pager one page in a back-and-forth pattern and then reschedules the
 * holder's clearRunnable on the adapter's handler.
 */
package dranoto.ui;

import android.os.Handler;

import androidx.viewpager2.widget.ViewPager2;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dranoto.DranotoAdapter;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.TVBoxPlayer;

import java.util.ArrayList;

public final class DranotoTask implements Runnable {

    public final int mode;
    public final DranotoAdapter.DranotoViewHolder holder;

    public DranotoTask(DranotoAdapter.DranotoViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        DranotoAdapter.DranotoViewHolder holder = this.holder;
        switch (mode) {
            case 0:
                holder.bindTileContent();
                break;
            case 1: {
                PlayableItemDataModel item = holder.item;
                // Items with no channel, EPG or nPVR are neither reported nor registered.
                if (item != null && (item.hasChannelOrEpg() || item.hasNpvr())) {
                    // A missing listener only skips the callback; the holder is still registered
                    // with the player.
                    if (holder.listener != null)
                        holder.listener.onTileSelected(holder.item);
                    TVBoxPlayer player = CoreApplication.instance.player;
                    if (player != null) {
                        // The player's listener list is modified in place.
                        ArrayList list = player.listeners;
                        // Register the holder as a player listener only once
                        if (!list.contains(holder))
                            list.add(holder);
                    }
                }
                break;
            }
            default: {
                // Auto-advance the pager back and forth, rescheduling itself
                DranotoAdapter adapter = holder.adapter;
                Handler handler = adapter.handler;
                DranotoTask clearRunnable = holder.clearRunnable;
                // This cancels any pending run first, so only one delayed run is queued. If the
                // pager is missing or empty, the task is not posted again and the cycle stops.
                handler.removeCallbacks(clearRunnable);
                ViewPager2 pager = holder.pager;
                if (pager != null && pager.getAdapter() != null) {
                    int count = pager.getAdapter().getItemCount();
                    if (count > 0) {
                        int position = pager.getCurrentItem();
                        // lastPosition holds the direction, +1 or -1. For example, with 3 pages
                        // the positions go 0→1→2→1→0→1 as each end flips the direction.
                        if (holder.lastPosition >= 0) { // Moving forward: reverse at the last page
                            if (position < count - 1)
                                holder.lastPosition = 1;
                            else
                                holder.lastPosition = -1;
                        }
                        else { // Moving backward: reverse at the first page
                            if (position > 0)
                                holder.lastPosition = -1;
                            else
                                holder.lastPosition = 1;
                        }

                        position = position + holder.lastPosition;
                        pager.setCurrentItem(position, true);

                        // The next step runs after 10000 ms.
                        adapter.handler.postDelayed(clearRunnable, 10000);
                    }
                }
                break;
            }
        }
    }
}
