/*
 * Media source caller tied to one key of a composite source. When a child reports a timeline
 * through a, it forwards the source and timeline to the composite's z, together with the key fixed
 * at construction.
 */
package app.media.source;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.MediaSource;

public final class SourceCallbackForwarder implements MediaSource.MediaSourceCaller {
    public final CompositeMediaSource composite;
    /**
     * Set once and passed unchanged on every forwarded call.
     */
    public final Object key;

    public SourceCallbackForwarder(CompositeMediaSource composite, Object key) {
        this.composite = composite;
        this.key = key;
    }

    @Override
    public final void a(BaseMediaSource source, Timeline timeline) {
        composite.z(key, source, timeline);
    }
}
