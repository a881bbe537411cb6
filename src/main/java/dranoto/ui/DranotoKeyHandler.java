/*
 * Handles focus and key callbacks for the fragment's content grid, keeping each row's template
 * alignment in step with navigation. Gaining focus scrolls the grid back to row 0. BACK key-downs
 * first reapply the first row's alignment and then let the shared back handler decide whether the
 * key is consumed. Unhandled up/down presses apply the alignment of the row about to be selected.
 * Alignment changes are skipped whenever the fragment uses window alignment or has no adapter.
 */
package dranoto.ui;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

import com.torteria.tvbox.core.dranoto.BaseDranotoFragment;
import com.torteria.tvbox.core.dranoto.CoreDranotoUtils;
import com.torteria.tvbox.core.widgets.DranotoVerticalGrid;
import com.torteria.tvbox.models.PlayableItemDataModel;

import io.reactivex.rxjava3.functions.Consumer;

public final class DranotoKeyHandler implements Consumer<Boolean>,
    BaseGridView.OnKeyInterceptListener, BaseGridView.OnUnhandledKeyListener {

    /**
     * Only onInterceptKeyEvent compares the mode with 2, and both of its branches do the same
     * work. The other callbacks ignore the mode.
     */
    public final int mode;
    public final BaseDranotoFragment fragment;

    public DranotoKeyHandler(BaseDranotoFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void accept(Boolean hasFocus) {
        BaseDranotoFragment fragment = this.fragment;
        // This acts only on gaining focus, and only when the selected position is above 0. Losing
        // focus leaves the selection unchanged.
        if (hasFocus) {
            if ((fragment.contentRecyclerView instanceof BaseGridView) &&
                ((BaseGridView) fragment.contentRecyclerView).getSelectedPosition() > 0)
                ((BaseGridView) fragment.contentRecyclerView).setSelectedPosition(0);
        }
    }

    @Override
    public boolean onInterceptKeyEvent(KeyEvent keyEvent) {
        BaseDranotoFragment fragment = this.fragment;
        if (mode == 2) {
            if (fragment.contentRecyclerView instanceof BaseGridView &&
                keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // Restore the first row's template alignment before handling BACK
                if (!fragment.useWindowAlignment) {
                    // The adapter may not exist yet, in which case no alignment is applied.
                    if (fragment.dranotoAdapter != null) {
                        PlayableItemDataModel item = fragment.dranotoAdapter.getItemOrNull(0);
                        // The instanceof check proves only BaseGridView, so the grid must really
                        // be a DranotoVerticalGrid or this cast throws.
                        if (item != null && item.group != null)
                            ((DranotoVerticalGrid) fragment.contentRecyclerView)
                                .applyTemplateAlignment(item.group.templateType);
                    }
                }
                // Alignment is set before this call so that the back handling runs with the first
                // row's alignment in place. Its return value decides whether BACK is consumed.
                return CoreDranotoUtils.handleBackKey(fragment.contentRecyclerView, keyEvent);
            }

            // Key-up events, keys other than BACK, and grids that are not a BaseGridView are never
            // intercepted.
            return false;
        }
        if (fragment.contentRecyclerView instanceof BaseGridView &&
            keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK &&
            keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Restore the first row's template alignment before handling BACK
            if (!fragment.useWindowAlignment) {
                if (fragment.dranotoAdapter != null) {
                    PlayableItemDataModel item = fragment.dranotoAdapter.getItemOrNull(0);
                    if (item != null && item.group != null)
                        ((DranotoVerticalGrid) fragment.contentRecyclerView)
                            .applyTemplateAlignment(item.group.templateType);
                }
            }
            return CoreDranotoUtils.handleBackKey(fragment.contentRecyclerView, keyEvent);
        }

        return false;
    }

    @Override
    public boolean onUnhandledKey(KeyEvent keyEvent) {
        BaseDranotoFragment fragment = this.fragment;
        // Auto-repeated key-downs pass this check too, because only the action and key code are
        // tested.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && fragment.dranotoAdapter != null &&
            (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ||
                keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            // For example, with position 3 selected, DPAD_UP gives 2 and DPAD_DOWN gives 4. With
            // five items the valid range is 0 to 4, so 2 applies item 2's template, while UP from
            // row 0 gives -1 and changes nothing.
            int nextPosition = ((BaseGridView) fragment.contentRecyclerView).getSelectedPosition() +
                (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? -1 : +1);

            // Targets above row 0 or past the last index allowed by getItemCount() get no alignment change.
            if (nextPosition >= 0 && nextPosition <= fragment.dranotoAdapter.getItemCount() - 1) {
                // Fix vertical alignment when manually scrolling rows up/down
                if (!fragment.useWindowAlignment) {
                    if (fragment.dranotoAdapter != null) {
                        PlayableItemDataModel item = fragment.dranotoAdapter.getItemOrNull(nextPosition);
                            if (item != null && item.group != null)
                                ((DranotoVerticalGrid) fragment.contentRecyclerView)
                                    .applyTemplateAlignment(item.group.templateType);
                    }
                }
            }
        }
        // This always returns false. The alignment is a side effect, and the key still counts as
        // unhandled by this listener.
        return false;
    }
}
