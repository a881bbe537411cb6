/*
 * LiveData observer that hands a channel list to the fragment's updateChannels. Mode 0 ignores the
 * delivered value and rereads the application's channels after resetting the grid time bounds;
 * other modes pass the delivered list straight through.
 */
package app.mivefen;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.horizontalEpg.CoreMiveFenFragment;

import java.util.List;

public final class MiveFenObserver implements Observer {
    public final int mode;
    public final CoreMiveFenFragment fragment;

    public MiveFenObserver(CoreMiveFenFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.mode) {
            case 0:
                CoreMiveFenFragment coreMiveFenFragment = this.fragment;
                // Start at Long.MAX_VALUE and end at Long.MIN_VALUE, so any real time is below the
                // start and above the end.
                coreMiveFenFragment.gridStartMillis = Long.MAX_VALUE;
                coreMiveFenFragment.gridEndMillis = Long.MIN_VALUE;
                coreMiveFenFragment.updateChannels((List) CoreApplication.instance.channels.getValue());
                return;
            default:
                this.fragment.updateChannels((List) value);
                return;
        }
    }
}
