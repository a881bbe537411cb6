/*
 * Runnable that delivers one load event to a media source listener. It passes the dispatcher's
 * window index and period id along with the load info and media data given at construction. kind
 * selects the listener method: 0 calls J, 1 calls z, and any other value calls L. Each branch
 * gathers the same arguments and differs only in the method it calls.
 */
package app.media.source;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

public final class LoadEventRunnable implements Runnable {
    public final int kind;
    public final MediaSourceEventListener.EventDispatcher dispatcher;
    /**
     * Typed as Object but set only from a MediaSourceEventListener, which the casts in every
     * branch rely on.
     */
    public final Object listener;
    public final LoadEventInfo info;
    public final MediaLoadData data;

    public LoadEventRunnable(MediaSourceEventListener.EventDispatcher dispatcher, MediaSourceEventListener listener, LoadEventInfo info, MediaLoadData data, int kind) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.info = info;
        this.data = data;
    }

    @Override
    public final void run() {
        // kind selects which load callback of the listener is invoked.
        switch (kind) {
            case 0: {
                MediaSourceEventListener.EventDispatcher dispatcher = this.dispatcher;
                // The window index and period id come from the dispatcher at the moment run
                // executes, not at construction.
                int windowIndex = dispatcher.windowIndex;
                Object listener = this.listener;
                LoadEventInfo info = this.info;
                MediaLoadData data = this.data;
                ((MediaSourceEventListener) listener).J(windowIndex, dispatcher.mediaPeriodId, info, data);
                return;
            }
            case 1: {
                MediaSourceEventListener.EventDispatcher dispatcher = this.dispatcher;
                int windowIndex = dispatcher.windowIndex;
                Object listener = this.listener;
                LoadEventInfo info = this.info;
                MediaLoadData data = this.data;
                ((MediaSourceEventListener) listener).z(windowIndex, dispatcher.mediaPeriodId, info, data);
                return;
            }
            // Any kind other than 0 or 1, including negative values, ends up here and calls L.
            default: {
                MediaSourceEventListener.EventDispatcher dispatcher = this.dispatcher;
                int windowIndex = dispatcher.windowIndex;
                Object listener = this.listener;
                LoadEventInfo info = this.info;
                MediaLoadData data = this.data;
                ((MediaSourceEventListener) listener).L(windowIndex, dispatcher.mediaPeriodId, info, data);
                return;
            }
        }
    }
}
