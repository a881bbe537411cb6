/*
 * Waiting screen shown while the network is unavailable at startup. onStart wires the skip button,
 * focuses the progress bar, schedules a 65-second timeout and observes network state, and onStop
 * undoes all of these. Skipping logs a no-network analytics event with the current network state,
 * then goes to the logging-in screen. navigateToLoggingIn also tries to restore a middleware
 * session there.
 */
package com.torteria.tvbox.core.login;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.net.FbAnalytics;

import app.callbacks.ObserverCallback;
import app.analytics.events.RunnableDispatcher;

import mv.medianet.app.android.R;

public class NetWaitFragment extends Fragment implements View.OnClickListener {
    // GUI
    public AppCompatButton skipButton = null;
    public ProgressBar progressBar = null;

    /**
     * Main-thread handler, so the timeout runnable runs on the UI thread and can be removed in
     * onStop.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RunnableDispatcher timeoutRunnable = new RunnableDispatcher(this, 25);
    public final ObserverCallback networkStateObserver = new ObserverCallback(this, 10);

    public final void navigateToLoggingIn() {
        // If navigation fails the method returns before touching the middleware, so a session
        // restore starts only once the logging-in screen is reached.
        try {
            Navigation.findNavController(this.getView()).navigate(R.id.action_to_loggingInFragment, null, null);
        } catch (Exception e) {
            return;
        }

        TVBoxApplication app = CoreApplication.instance;
        if (app.puzzleware != null) {
            app.initDeviceId();
            PuzzlewareMW serviceGate = app.puzzleware;

            // Client id depends on whether this is a TV device
            int index = CoreUtils.isTvDevice() ? 1 : 0;
            TypedArray clientIds = app.getResources().obtainTypedArray(R.array.mw_client_ids);
            String clientId = clientIds.getString(index);
            // A TypedArray must be recycled after use, so the string is read out first.
            clientIds.recycle();
            String sessionClientId = clientId == null ? "" : clientId;
            serviceGate.tryRestoreSession(sessionClientId);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_netwait, container, false);

        this.skipButton = view.findViewById(R.id.skipNetWaitBtn);
        this.progressBar = view.findViewById(R.id.progressBar);

        return view;
    }

    @Override
    public final void onClick(View v) {
        TVBoxApplication app = CoreApplication.instance;
        FbAnalytics analytics = app.analytics;
        Pair pair = app.netStateMonitor.getStateInfo();
        Bundle bundle = new Bundle();
        // The value is the first and second parts of the monitor's state pair joined by a slash,
        // with "-" for an empty or null second part; for example, a pair of X and an empty string
        // logs X/-.
        bundle.putString("net_state",
                FbAnalytics.sanitizeValue(pair.first + "/"
                        + (TextUtils.isEmpty((CharSequence) pair.second) ? "-" : (String) pair.second)));
        analytics.logEvent("medianet_no_net_on_start", bundle);

        navigateToLoggingIn();
    }

    @Override
    public final void onStart() {
        super.onStart();

        this.skipButton.setOnClickListener(this);
        this.progressBar.requestFocus();
        // 65000 ms, so the timeout fires 65 seconds after start unless onStop removes it first.
        this.handler.postDelayed(this.timeoutRunnable, 65000L);

        TVBoxApplication app = CoreApplication.instance;
        app.netState.observeForever(this.networkStateObserver);
    }

    @Override
    public final void onStop() {
        CoreApplication.instance.netState.removeObserver(this.networkStateObserver);
        this.handler.removeCallbacks(this.timeoutRunnable);
        this.skipButton.setOnClickListener(null);

        super.onStop();
    }
}
