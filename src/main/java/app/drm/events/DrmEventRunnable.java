/*
 * Runnable that delivers one DRM session event to a listener, passing along the dispatcher's
 * window index and media period id. The kind chosen at construction picks the listener method: 0
 * calls y, 1 calls B, and any other value calls k.
 */
package app.drm.events;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;

public final class DrmEventRunnable implements Runnable {
    public final int kind;
    public final DrmSessionEventListener.EventDispatcher dispatcher;
    /**
     * Held as Object, but the constructor only accepts a DrmSessionEventListener, so the casts in
     * run hold.
     */
    public final Object listener;

    public DrmEventRunnable(DrmSessionEventListener.EventDispatcher dispatcher, DrmSessionEventListener listener, int kind) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // kind selects which DRM listener callback is invoked.
        switch (kind) {
            case 0: {
                DrmSessionEventListener.EventDispatcher dispatcher = this.dispatcher;
                // The window index and period id are read when run executes, not when the runnable
                // is built, so the call uses whatever the dispatcher holds at that moment.
                int windowIndex = dispatcher.windowIndex;
                ((DrmSessionEventListener) listener).y(windowIndex, dispatcher.mediaPeriodId);
                return;
            }
            case 1: {
                DrmSessionEventListener.EventDispatcher dispatcher = this.dispatcher;
                int windowIndex = dispatcher.windowIndex;
                ((DrmSessionEventListener) listener).B(windowIndex, dispatcher.mediaPeriodId);
                return;
            }
            default: {
                DrmSessionEventListener.EventDispatcher dispatcher = this.dispatcher;
                int windowIndex = dispatcher.windowIndex;
                ((DrmSessionEventListener) listener).k(windowIndex, dispatcher.mediaPeriodId);
                return;
            }
        }
    }
}
