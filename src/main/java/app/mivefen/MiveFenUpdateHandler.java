package app.mivefen;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.horizontalEpg.MiveFenChannelsAdapter;
import com.torteria.tvbox.core.horizontalEpg.UpdateSubject;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Applies broadcast scroll updates to one channel row and filters that row's D-pad key presses.
 */
public final class MiveFenUpdateHandler implements Consumer, BaseGridView.OnKeyInterceptListener {
    public final MiveFenChannelsAdapter.TestViewHolder holder;

    public MiveFenUpdateHandler(MiveFenChannelsAdapter.TestViewHolder holder) {
        this.holder = holder;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object value) {
        UpdateSubject updateSubject = (UpdateSubject) value;
        // A selected row ignores updates. Only unselected rows follow SCROLL and ADJUST_SELF, and
        // other types are ignored.
        if (!holder.isSelected) {
            UpdateSubject.Type type = updateSubject.type;
            if (type == UpdateSubject.Type.SCROLL) {
                RecyclerView recyclerView = holder.eventsGrid;
                if (recyclerView != null) {
                    // Horizontal only; the vertical offset is always 0.
                    recyclerView.scrollBy(updateSubject.dx, 0);
                }
            } else if (type == UpdateSubject.Type.ADJUST_SELF) {
                holder.alignToPosition(updateSubject.position);
            }
        }
    }

    @Override // androidx.leanback.widget.BaseGridView.OnKeyInterceptListener
    public final boolean onInterceptKeyEvent(KeyEvent keyEvent) {
        HorizontalGridView horizontalGridView = holder.eventsGrid;
        boolean consumed = false;
        // Only key-down events are examined. Returning true consumes the key; false
        // lets the grid handle it.
        if (horizontalGridView != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // D-pad up and down are swallowed while the grid's scroll
            // state is not idle.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (horizontalGridView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    consumed = true;
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // The first left or right press after the focused state puts window and
                // item alignment back to the center.
                if (holder.isFocusedState) {
                    holder.isFocusedState = false;
                    horizontalGridView.setWindowAlignmentOffset(0);
                    horizontalGridView.setWindowAlignmentOffsetPercent(50.0f);
                    horizontalGridView.setItemAlignmentOffset(0);
                    horizontalGridView.setItemAlignmentOffsetPercent(50.0f);
                }
                // Swallow left/right presses that come less than 60 ms after the previous one
                long currentTimeMillis = System.currentTimeMillis();
                // lastKeyTime holds the time of the last accepted press, with Long.MIN_VALUE
                // meaning none. Swallowed presses leave it unchanged: a press accepted at 1000,
                // one swallowed at 1040, then one accepted again at 1070.
                long lastKeyTime = holder.lastKeyTime;
                if (lastKeyTime == Long.MIN_VALUE) {
                    holder.lastKeyTime = currentTimeMillis;
                } else if (currentTimeMillis - lastKeyTime < 60) {
                    consumed = true;
                } else {
                    holder.lastKeyTime = currentTimeMillis;
                }
            }
        }
        return consumed;
    }
}
