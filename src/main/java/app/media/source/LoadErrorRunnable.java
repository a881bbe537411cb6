/*
 * Runnable that reports one failed media load to a listener through onLoadError. It passes the
 * dispatcher's window index and period id together with the load info, media data, error and
 * cancelled flag fixed at construction.
 */
package app.media.source;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import java.io.IOException;

public final class LoadErrorRunnable implements Runnable {
    public final MediaSourceEventListener.EventDispatcher dispatcher;
    /**
     * Typed as Object but set only from a MediaSourceEventListener, so the cast in run holds.
     */
    public final Object listener;
    public final LoadEventInfo loadInfo;
    public final MediaLoadData mediaData;
    public final IOException error;
    public final boolean cancelled;

    public LoadErrorRunnable(MediaSourceEventListener.EventDispatcher dispatcher, MediaSourceEventListener listener, LoadEventInfo loadInfo, MediaLoadData mediaData, IOException error, boolean cancelled) {
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.loadInfo = loadInfo;
        this.mediaData = mediaData;
        this.error = error;
        this.cancelled = cancelled;
    }

    @Override
    public final void run() {
        MediaSourceEventListener.EventDispatcher dispatcher = this.dispatcher;
        // The dispatcher's fields are read at run time, so the report uses whatever window index
        // and period id it holds then, not those from when the runnable was built.
        int windowIndex = dispatcher.windowIndex;
        Object listener = this.listener;
        LoadEventInfo loadInfo = this.loadInfo;
        MediaLoadData mediaData = this.mediaData;
        IOException error = this.error;
        boolean cancelled = this.cancelled;
        ((MediaSourceEventListener) listener).onLoadError(windowIndex, dispatcher.mediaPeriodId, loadInfo, mediaData, error, cancelled);
    }
}
