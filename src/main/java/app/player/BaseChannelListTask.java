/*
 * Runnable on the channel list fragment: mode 0 calls refreshInfo. Other modes reset the numeric
 * channel entry by clearing numpadInput and the text of numpadInputView when that view exists.
 */
package app.player;

import android.widget.TextView;

import com.torteria.tvbox.core.player.BaseChannelListFragment;

public final class BaseChannelListTask implements Runnable {
    public final int mode;
    public final BaseChannelListFragment fragment;

    public BaseChannelListTask(BaseChannelListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.fragment.refreshInfo();
                return;
            default:
                BaseChannelListFragment baseChannelListFragment = this.fragment;
                // The stored input and the on-screen text are both cleared so they stay in step.
                baseChannelListFragment.numpadInput = "";
                TextView textView = baseChannelListFragment.numpadInputView;
                if (textView != null) {
                    textView.setText(null);
                    return;
                }
                return;
        }
    }
}
