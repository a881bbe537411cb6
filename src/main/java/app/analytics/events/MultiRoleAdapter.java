/*
 * Uses one final int, mode, set at construction, to pick behaviour across several callback roles.
 * As a listener event it checks an AnalyticsListener and calls p or o for modes 3 and 5. As an
 * extractors factory it supplies a transport-stream extractor, and as a Guava Function it maps
 * media objects to values chosen by mode. The EventTime constructors fix mode at 5 or 3, and mode
 * 28 of apply builds a nested mode-29 adapter to map each element.
 */
package app.analytics.events;

import android.graphics.Bitmap;

import androidx.media3.common.ParserException;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.datasource.BitmapUtil;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.image.ImageDecoderException;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.chunk.ChunkSampleStream;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.torteria.tvbox.player.cas.StreamVxTsExtractor;

import java.io.IOException;

public final class MultiRoleAdapter implements ListenerSet.Event, DrmSessionManager.DrmSessionReference, ExtractorsFactory, MediaCodecSelector, Function {
    public final int mode;

    public MultiRoleAdapter(int i) {
        this.mode = i;
    }

    @Override
    public void a() {}

    @Override
    public void c(Object listener) {
        // Every mode casts the listener first, so a listener that is not an AnalyticsListener
        // throws ClassCastException and a null one throws NullPointerException; modes other than 3
        // and 5 do nothing further.
        switch (this.mode) {
            case 0:
                ((AnalyticsListener) listener).getClass();
                break;
            case 1:
                ((AnalyticsListener) listener).getClass();
                break;
            case 2:
                ((AnalyticsListener) listener).getClass();
                break;
            // Mode 3 is the mode set by the four-argument EventTime constructor.
            case 3:
                ((AnalyticsListener) listener).p();
                break;
            case 4:
                ((AnalyticsListener) listener).getClass();
                break;
            // Mode 5, set by the two-argument EventTime constructor, calls o after the cast check.
            case 5:
                ((AnalyticsListener) listener).getClass();
                ((AnalyticsListener) listener).o();
                break;
            case 6:
                ((AnalyticsListener) listener).getClass();
                break;
            case 7:
                ((AnalyticsListener) listener).getClass();
                break;
            case 8:
                ((AnalyticsListener) listener).getClass();
                break;
            case 9:
                ((AnalyticsListener) listener).getClass();
                break;
            case 10:
                ((AnalyticsListener) listener).getClass();
                break;
            case 11:
                ((AnalyticsListener) listener).getClass();
                break;
            case 12:
                ((AnalyticsListener) listener).getClass();
                break;
            case 13:
                ((AnalyticsListener) listener).getClass();
                break;
            case 14:
                ((AnalyticsListener) listener).getClass();
                break;
            case 15:
                ((AnalyticsListener) listener).getClass();
                break;
            case 16:
                ((AnalyticsListener) listener).getClass();
                break;
            case 17:
                ((AnalyticsListener) listener).getClass();
                break;
            case 18:
                ((AnalyticsListener) listener).getClass();
                break;
            case 19:
                ((AnalyticsListener) listener).getClass();
                break;
            case 20:
                ((AnalyticsListener) listener).getClass();
                break;
            default:
                ((AnalyticsListener) listener).getClass();
                break;
        }
    }

    /**
     * Works the same for any mode. Callers see only ImageDecoderException: a ParserException from
     * BitmapUtil.a becomes a message with both sizes, for example data.length = 512 and input
     * length = 400, while an IOException is wrapped as it is.
     */
    public Bitmap decodeBitmap(int length, byte[] data) throws ImageDecoderException {
        try {
            return BitmapUtil.a(length, data);
        } catch (ParserException e) {
            throw new ImageDecoderException("Could not decode image data with BitmapFactory. (data.length = "
                    + data.length + ", input length = " + length + ")", e);
        } catch (IOException e) {
            throw new ImageDecoderException(e);
        }
    }

    @Override
    public Extractor[] g() {
        // Each call builds a new array and a new extractor, so instances are not shared between
        // callers; mode is not consulted.
        return new Extractor[]{new StreamVxTsExtractor(1, SubtitleParser.Factory.a, new TimestampAdjuster(0L), new DefaultTsPayloadReaderFactory(), null)};
    }

    @Override
    public Object apply(Object obj) {
        // Mode 26 reads q from a ChunkSampleStream. Mode 27 returns the simple class name of what
        // an Extractor's c returns. Mode 28 maps the m().b collection of a MediaPeriod, and every
        // other mode reads c from a TrackGroup. The nested mode-29 adapter fails the 26, 27 and 28
        // tests, so each element is cast to TrackGroup.
        int i = this.mode;
        if (i != 26) {
            return i != 27
                ? i != 28
                    ? ((TrackGroup) obj).c
                    : ImmutableList.y(Lists.b(((MediaPeriod) obj).m().b, new MultiRoleAdapter(29)))
                : ((Extractor) obj).c().getClass().getSimpleName();
        }
        return ImmutableList.D(((ChunkSampleStream) obj).q);
    }

    public MultiRoleAdapter(AnalyticsListener.EventTime eventTime, int value) {
        // Mode is 5 whatever value is passed.
        this.mode = 5;
    }

    public MultiRoleAdapter(AnalyticsListener.EventTime eventTime, int value, long first, long second) {
        // Mode is 3 whatever times are passed.
        this.mode = 3;
    }
}
