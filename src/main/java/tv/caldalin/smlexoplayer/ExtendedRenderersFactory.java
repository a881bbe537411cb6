/*
 * Builds the player's audio and text renderers with two differences from the library defaults.
 * Audio gets FFmpeg-based renderers alongside the MediaCodec one, and text decoding also accepts a
 * teletext MIME type. The allowAudioPassThrough flag decides whether device audio capabilities are
 * queried for the audio sinks. List order matters, because the player gives a track to the first
 * renderer that supports its format.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.DefaultAudioSink;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.ext.ffmpeg.LimitedFfmpegAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderFactory;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.text.teletext.TeletextSubtitleDecoder;
import com.google.android.exoplayer2.util.Log;

import java.util.ArrayList;

final class ExtendedRenderersFactory extends DefaultRenderersFactory {

    private final static String TAG = "ExtendedRenderersFactory";

    private final boolean allowAudioPassThrough;

    /**
     * @param context                     A {@link Context}.
     * @param allowAudioPassThrough       If audio pass through should be allowed.
     */
    public ExtendedRenderersFactory(Context context, boolean allowAudioPassThrough) {
        super(context);
        this.allowAudioPassThrough = allowAudioPassThrough;
    }

    @Override
    protected void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
        AudioProcessor[] audioProcessors = new AudioProcessor[0];
        // With the flag off, no device capabilities are queried and null is passed to each audio
        // sink.
        AudioCapabilities audioCapabilities = allowAudioPassThrough ? AudioCapabilities.getCapabilities(context) : null;
        MediaCodecAudioRenderer audioRenderer = new MediaCodecAudioRenderer(context, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, new DefaultAudioSink(audioCapabilities, audioProcessors));
        out.add(audioRenderer);

        if (extensionRendererMode == EXTENSION_RENDERER_MODE_OFF) {
            return;
        }
        // In prefer mode the index drops by one, so the first FFmpeg renderer goes just before the
        // MediaCodec renderer added above. Starting from an empty list, size 1 gives index 0 and
        // the list becomes FFmpeg, MediaCodec.
        int extensionRendererIndex = out.size();
        if (extensionRendererMode == EXTENSION_RENDERER_MODE_PREFER) {
            extensionRendererIndex--;
            LimitedFfmpegAudioRenderer ac3Renderer = new LimitedFfmpegAudioRenderer(eventHandler, eventListener, true, new DefaultAudioSink(audioCapabilities, audioProcessors), false);
            out.add(extensionRendererIndex, ac3Renderer);
            Log.i(TAG, "Loaded FfmpegAudioRenderer (limited).");
        }

        // Whenever extensions are not off, a second FFmpeg renderer is appended last. Prefer mode
        // on an empty list therefore ends as limited FFmpeg, MediaCodec, FFmpeg.
        LimitedFfmpegAudioRenderer renderer = new LimitedFfmpegAudioRenderer(eventHandler, eventListener, false, audioProcessors);
        out.add(out.size(), renderer);
        Log.i(TAG, "Loaded FfmpegAudioRenderer.");
    }

    @Override
    protected void buildTextRenderers(Context context, TextOutput output, Looper outputLooper, int extensionRendererMode, ArrayList<Renderer> out) {
        // A final local initialized with a literal is a compile-time constant, which lets it serve
        // as a switch case label below.
        final String MIMETYPE_TELETEXT = "application/teletextsubs";
        SubtitleDecoderFactory factory = new SubtitleDecoderFactory() {
                @Override
                public boolean supportsFormat(Format format) {
                    // Teletext is accepted alongside every format the default factory supports.
                    // createDecoder passes all other formats back to that default.
                    return SubtitleDecoderFactory.DEFAULT.supportsFormat(format) || MIMETYPE_TELETEXT.equals(format.sampleMimeType);
                }

                @Override
                public SubtitleDecoder createDecoder(Format format) {
                    switch (format.sampleMimeType) {
                        case MIMETYPE_TELETEXT:
                            return new TeletextSubtitleDecoder(format.language);
                        default:
                            return SubtitleDecoderFactory.DEFAULT.createDecoder(format);
                    }
                }
            };
        // Exactly one text renderer is added, whatever the value of extensionRendererMode.
        out.add(new TextRenderer(output, outputLooper, factory));
    }
}
