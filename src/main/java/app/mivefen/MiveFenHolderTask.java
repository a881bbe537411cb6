/*
 * Runnable that moves one channel row's events grid, chosen by mode: mode 0 aligns to the outer
 * adapter's pendingPosition, mode 1 to half its viewportWidth, and other modes restore
 * previousPosition as the grid selection.
 */
package app.mivefen;

import com.torteria.tvbox.core.horizontalEpg.MiveFenChannelsAdapter;

public final class MiveFenHolderTask implements Runnable {
    public final int mode;
    public final MiveFenChannelsAdapter.TestViewHolder holder;

    public MiveFenHolderTask(MiveFenChannelsAdapter.TestViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                holder.alignToPosition(holder.getOuterAdapter().pendingPosition);
                return;
            case 1:
                // With a viewportWidth of 1920 this aligns to 960.
                holder.alignToPosition(holder.getOuterAdapter().viewportWidth / 2);
                return;
            default:
                holder.eventsGrid.setSelectedPosition(holder.getOuterAdapter().previousPosition);
                return;
        }
    }
}
