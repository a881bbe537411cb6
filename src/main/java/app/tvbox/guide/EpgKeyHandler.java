/*
 * Serves the EPG fragment's grids both as an RxJava consumer and as a key-intercept listener
 * chosen by mode. The consumer ignores its value and moves the channels grid selection to its
 * first row. Key interception acts only on key-down events. Modes 1 and 3, and any mode not
 * listed, forward them to the fragment's events, actions and genres handlers. Modes 2 and 4 move
 * focus between grids with the left and right D-pad keys, which are swapped in right-to-left
 * layouts.
 */
package app.tvbox.guide;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.core.helper.CoreUtils;

import io.reactivex.rxjava3.functions.Consumer;

public final class EpgKeyHandler implements Consumer<Boolean>, BaseGridView.OnKeyInterceptListener
{
    public final CoreEpgFragment fragment;
    public final int mode;

    public EpgKeyHandler(CoreEpgFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    // BEGIN Consumer<Boolean>

    @Override
    public void accept(Boolean genreId)
    {
        // The selection is reset only when the grid exists; the emitted Boolean is never read.
        if (this.fragment.channelsGrid != null)
        {
            ((BaseGridView) this.fragment.channelsGrid).setSelectedPosition(0);
        }
    }

    // END Consumer<Boolean>

    // BEGIN BaseGridView.OnKeyInterceptListener

    @Override
    public boolean onInterceptKeyEvent(KeyEvent event)
    {
        switch (mode)
        {
            default:
            {
                // Key-up and other actions return false without reaching the fragment, so only
                // ACTION_DOWN can be consumed.
                return (event.getAction() == KeyEvent.ACTION_DOWN) && fragment.onGenresKey(event);
            }

            case 1:
            {
                return (event.getAction() == KeyEvent.ACTION_DOWN) && this.fragment.onEventsKey(event);
            }

            case 2:
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // Under RTL the physical right key acts as logical left, so the same code
                    // handles both layout directions.
                    int leftKey = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;

                    if (event.getKeyCode() == leftKey)
                    {
                        if (this.fragment.channelsGrid != null)
                        {
                            this.fragment.channelsGrid.requestFocus();

                            return true;
                        }
                    }

                    int rightKey = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;

                    if (event.getKeyCode() == rightKey)
                    {
                        if (this.fragment.eventsGrid != null)
                        {
                            // With an empty events list the key is still consumed but focus stays
                            // put, so focus never lands on an empty grid.
                            if (this.fragment.eventAdapter.getItemCount() > 0)
                            {
                                this.fragment.eventsGrid.requestFocus();
                            }

                            return true;
                        }
                    }
                }

                return false;
            }

            case 3:
            {
                return (event.getAction() == KeyEvent.ACTION_DOWN) && this.fragment.onActionsKey(event);
            }

            case 4:
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    int leftKey = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;

                    if (event.getKeyCode() == leftKey)
                    {
                        // While autoSelect is set, the left key is swallowed and focus stays in
                        // this grid. Otherwise the left key fails the right-key test and the
                        // method returns false.
                        if (this.fragment.autoSelect)
                        {
                            return true;
                        }
                    }

                    int rightKey = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;

                    if (event.getKeyCode() == rightKey)
                    {
                        if (this.fragment.channelsGrid != null)
                        {
                            if (this.fragment.channelAdapter.getItemCount() > 0)
                            {
                                this.fragment.channelsGrid.requestFocus();
                            }

                            return true;
                        }
                    }
                }

                return false;
            }
        }
    }

    // END BaseGridView.OnKeyInterceptListener
}
