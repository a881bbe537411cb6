/*
 * LiveData observer that hands each new value to the options fragment. Kind 0 casts the value to a
 * List and shows tracks; any other kind casts it to a Format and shows the video format.
 */
package app.player.ui;

import androidx.lifecycle.Observer;
import androidx.media3.common.Format;

import com.torteria.tvbox.player.mobileOptions.PlayerOptionsFragment;

import java.util.List;

public final class PlayerOptionsObserver implements Observer {
    public final int kind;
    public final PlayerOptionsFragment fragment;

    /**
     * kind must match the value type of the observed LiveData, otherwise onChanged throws
     * ClassCastException.
     */
    public PlayerOptionsObserver(PlayerOptionsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0: {
                fragment.showTracks((List) value);
                return;
            }
            default: {
                fragment.showVideoFormat((Format) value);
                return;
            }
        }
    }
}
