package app.login;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.login.LoggingInFragment;
import com.torteria.tvbox.core.mw.MwClientState;

public final class LoggingInObserver implements Observer {
    public final int mode;
    public final LoggingInFragment fragment;

    public LoggingInObserver(LoggingInFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        // Mode 0 forwards the new client state. Other modes ignore the value and reread the state
        // from the application. They act only when the lifecycle state in getLifecycle().getCurrentState() is at least
        // RESUMED; otherwise the change is dropped.
        switch (this.mode) {
            case 0:
                this.fragment.onClientStateChanged((MwClientState) value);
                return;
            default:
                LoggingInFragment loggingInFragment = this.fragment;
                if (loggingInFragment.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    loggingInFragment.onClientStateChanged((MwClientState) CoreApplication.instance.clientState.getValue());
                    return;
                }
                return;
        }
    }
}
