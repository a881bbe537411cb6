/*
 * Stand-in for the ffmpeg audio renderer of the ExoPlayer fork the player was built on
 * (com.google.android.exoplayer2.ext.ffmpeg.LimitedFfmpegAudioRenderer), which no registry serves.
 * With no ffmpeg here it decodes through the platform's codecs, as ExoPlayer's
 * MediaCodecAudioRenderer does; a limited renderer takes only AC-3 and E-AC-3 audio.
 */
package com.google.android.exoplayer2.ext.ffmpeg;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.util.MimeTypes;

public final class LimitedFfmpegAudioRenderer extends MediaCodecAudioRenderer {

    private final boolean limited;

    /** The last flag is not used: the audio sink given decides the output format. */
    public LimitedFfmpegAudioRenderer(Handler eventHandler, AudioRendererEventListener eventListener,
                                      boolean limited, AudioSink audioSink, boolean enableFloatOutput) {
        super(applicationContext(), MediaCodecSelector.DEFAULT, eventHandler, eventListener, audioSink);
        this.limited = limited;
    }

    public LimitedFfmpegAudioRenderer(Handler eventHandler, AudioRendererEventListener eventListener,
                                      boolean limited, AudioProcessor... audioProcessors) {
        this(eventHandler, eventListener, limited, new DefaultAudioSink(null, audioProcessors), false);
    }

    @Override
    public String getName() {
        return "LimitedFfmpegAudioRenderer";
    }

    @Override
    protected int supportsFormat(MediaCodecSelector mediaCodecSelector, Format format)
            throws MediaCodecUtil.DecoderQueryException {
        if (limited && !MimeTypes.AUDIO_AC3.equals(format.sampleMimeType)
                && !MimeTypes.AUDIO_E_AC3.equals(format.sampleMimeType)) {
            return RendererCapabilities.create(FORMAT_UNSUPPORTED_TYPE);
        }
        return super.supportsFormat(mediaCodecSelector, format);
    }

    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application to decode audio in", e);
        }
    }
}
