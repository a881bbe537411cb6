/*
 * Routes key events for two player widgets, chosen by mode. Mode 0 fans a key out to a seek bar's
 * extra key listeners and stops at the first one that consumes it. Any other mode lets a D-pad
 * down press move focus to the bottom bar's first button. The target must match the mode, because
 * each branch casts it to its own type.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.torteria.tvbox.core.player.BottomBarActionsController;
import com.torteria.tvbox.core.widgets.ChapterSeekBar;

import java.util.Iterator;

public final class PlayerKeyListener implements View.OnKeyListener {
    public final int mode;
    public final Object target;

    public PlayerKeyListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                ChapterSeekBar chapterSeekBar = (ChapterSeekBar) this.target;
                boolean consumed = false;
                // A null or empty listener list leaves the key unconsumed, so the view's normal
                // key handling still runs.
                if (chapterSeekBar.keyListeners != null && !chapterSeekBar.keyListeners.isEmpty()) {
                    Iterator<View.OnKeyListener> it = chapterSeekBar.keyListeners.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (it.next().onKey(view, keyCode, keyEvent)) {
                            consumed = true;
                            break;
                        }
                    }
                }
                return consumed;
            default:
                BottomBarActionsController bottomBarActionsController = (BottomBarActionsController) this.target;
                bottomBarActionsController.getClass();
                // D-pad down moves focus to the first bottom bar button
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    View firstButton = bottomBarActionsController.buttonFirst;
                    if (firstButton != null) {
                        firstButton.requestFocus();
                        return true;
                    }
                }
                // Key-up events, other keys and a missing first button all return false and leave
                // the key to normal handling.
                return false;
        }
    }
}
