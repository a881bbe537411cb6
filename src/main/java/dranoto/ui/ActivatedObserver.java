/*
 * Deactivates the selected row's pager while the observed boolean is true and reactivates it when
 * the value is false. Both modes run the same logic, so the mode value does not change the result.
 */
package dranoto.ui;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.dranoto.BaseDranotoFragment;

public final class ActivatedObserver implements Observer {

    /**
     * Picks the switch branch; 0 and every other value behave the same.
     */
    public final int mode;
    public final BaseDranotoFragment fragment;

    public ActivatedObserver(BaseDranotoFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        switch (mode) {
            case 0:
                Boolean isMiniPlayer = (Boolean) o;
                // Nothing happens when no row is selected or the selected row has no pager.
                if (fragment.selectedHolder != null) {
                    if (fragment.selectedHolder.pager != null)
                        fragment.selectedHolder.pager.setActivated(!isMiniPlayer);
                }
                break;
            default:
                Boolean isOverlay = (Boolean) o;
                if (fragment.selectedHolder != null) {
                    if (fragment.selectedHolder.pager != null)
                        fragment.selectedHolder.pager.setActivated(!isOverlay);
                }
                break;
        }
    }
}
