/*
 * Adapts the platform MediaCodec frame-rendered callback to a media3 codec-adapter listener. Only
 * the presentation timestamp is passed on; the codec and the system time are dropped.
 */
package app.media.codec;

import android.media.MediaCodec;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.SynchronousMediaCodecAdapter;

public final class FrameRenderedForwarder implements MediaCodec.OnFrameRenderedListener {
    public final SynchronousMediaCodecAdapter adapter;
    public final MediaCodecAdapter.OnFrameRenderedListener listener;

    public FrameRenderedForwarder(SynchronousMediaCodecAdapter adapter, MediaCodecAdapter.OnFrameRenderedListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void onFrameRendered(MediaCodec codec, long presentationTimeUs, long systemTimeNs) {
        SynchronousMediaCodecAdapter adapter = this.adapter;
        // Throws NullPointerException here if the adapter is null, so the listener is not called.
        adapter.getClass();
        MediaCodecAdapter.OnFrameRenderedListener listener = this.listener;
        listener.a(presentationTimeUs);
    }
}
