/*
 * Runs one probe cycle for a NetStateMon: cancels its in-flight probe call if there is one,
 * enqueues a request to its probeUrl with a ReqCallback, and posts the monitor's reconnectTask on
 * its handler. That task runs 60 seconds later while the state is CONNECTED or CAPTIVE_PORTAL, and
 * 5 seconds later otherwise.
 */
package com.torteria.tvbox.core.net;

import okhttp3.Request;
import okhttp3.internal.connection.RealCall;

public final class ConnectivityCheckTask implements Runnable {
    public final NetStateMon mon;

    public ConnectivityCheckTask(NetStateMon mon) {
        this.mon = mon;
    }

    @Override // java.lang.Runnable
    public final void run() {
        NetStateMon mon = this.mon;
        RealCall realCall = mon.activeCall;
        if (realCall != null) {
            realCall.cancel();
            mon.activeCall = null;
        }
        Request.Builder builder = new Request.Builder();
        builder.url(this.mon.probeUrl);
        Request request = builder.build();
        RealCall probeCall = (RealCall) mon.httpClient.newCall(request);
        // The call is kept on the monitor so that the next run can cancel it while it is still
        // pending.
        mon.activeCall = probeCall;
        probeCall.enqueue(mon.new ReqCallback());
        NetStateMon.State state = this.mon.state;
        if (state == NetStateMon.State.CONNECTED || state == NetStateMon.State.CAPTIVE_PORTAL) {
            this.mon.handler.postDelayed(this.mon.reconnectTask, 60000L);
        } else {
            this.mon.handler.postDelayed(this.mon.reconnectTask, 5000L);
        }
    }
}
