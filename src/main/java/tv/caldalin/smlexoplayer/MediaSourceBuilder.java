/*
 * Builds ExoPlayer media sources for one playback request, picking a SmoothStreaming, DASH, HLS,
 * progressive or UDP multicast source by the numeric type the caller passes. For each request, a
 * bandwidth meter is fetched by URI and used as the transfer listener for segment loads. Manifest
 * loads get a data source factory with no listener. When live pausing applies, DASH and HLS
 * sources are wrapped in pause-live sources that share the caller's clock. Custom extractor
 * factories swap in TS extractors built with an extended payload reader factory. The timeline
 * helpers unwrap those wrappers so callers can reach the inner timeline.
 */
package tv.caldalin.smlexoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.ExtendedTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.BundledHlsMediaChunkExtractor;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaChunkExtractor;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.TimestampAdjuster;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tv.caldalin.smlexoplayer.source.ConcatenatedTimeline;
import tv.caldalin.smlexoplayer.source.FakeTimeline;
import tv.caldalin.smlexoplayer.source.MulticastMediaSource;
import tv.caldalin.smlexoplayer.source.OffsetPauseLiveMediaSource;
import tv.caldalin.smlexoplayer.source.PauseLiveMediaSourceBase;
import tv.caldalin.smlexoplayer.source.WindowPauseLiveMediaSource;
import tv.caldalin.smlexoplayer.util.Clock;

final class MediaSourceBuilder {
    /**
     * Passed with overridesManifest false, so a presentation delay suggested by the DASH manifest
     * takes precedence and 20 s applies only when the manifest gives none.
     */
    private static final long DASH_LIVE_PRESENTATION_DELAY_DEFAULT_MS = 20000;

    private final CachedBandwidthMeterFactory cachedBandwidthMeterFactory;

    private final Context context;
    private final String defaultUserAgent;

    /**
     * The event handler and listener go only to the bandwidth meter factory. The user agent is the
     * fallback for requests whose arguments carry none.
     */
    public MediaSourceBuilder(Context context, Handler eventHandler, BandwidthMeter.EventListener listener, String defaultUserAgent) {
        this.context = context;
        cachedBandwidthMeterFactory = new CachedBandwidthMeterFactory(context, eventHandler, listener);
        this.defaultUserAgent = defaultUserAgent;
    }

    /**
     * The type is one of the C.TYPE_* constants, or 3 for UDP multicast. Any other value throws
     * IllegalStateException. Live pausing changes only the DASH and HLS branches. SS, progressive
     * and multicast ignore it.
     */
    public MediaSource createMediaSource(Player.PlayArgs args, int type, Clock clock, DataSource.Factory liveDataSource, LoadErrorHandlingPolicy loadErrorHandlingPolicy, DrmSessionManager drmSessionManager)
    {
        boolean pauseLive = args.pauseLive;
        // A set, negative offset means starting behind the live edge, which only works through a
        // pause-live source. So it forces pauseLive even when the arguments did not ask for it. An
        // offset of C.TIME_UNSET or zero leaves the flag as given.
        if (args.offsetMs != C.TIME_UNSET && args.offsetMs < 0)
            pauseLive = true;
        DefaultBandwidthMeter bandwidthMeter = cachedBandwidthMeterFactory.getBandwidthMeter(args.uri);
        // This factory reports its transfers to the bandwidth meter, so segment downloads feed the
        // bandwidth estimate.
        DataSource.Factory dataSourceFactory = buildDataSourceFactory(args, bandwidthMeter);
        Uri uri = Uri.parse(args.uri);
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_SS:
                DefaultSsChunkSource.Factory ssChunkSourceFactory = new DefaultSsChunkSource.Factory(dataSourceFactory);
                // Built with a null listener, so manifest fetches do not count toward the
                // bandwidth estimate.
                DataSource.Factory manifestDataSourceFactory = buildDataSourceFactory(args, null);
                mediaSource = new SsMediaSource.Factory(ssChunkSourceFactory, manifestDataSourceFactory)
                        .setDrmSessionManager(drmSessionManager).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                        .createMediaSource(uri);
                break;
            case C.TYPE_DASH:
                DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(dataSourceFactory);
                manifestDataSourceFactory = buildDataSourceFactory(args, null);
                DashMediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory);
                dashMediaSourceFactory.setLivePresentationDelayMs(DASH_LIVE_PRESENTATION_DELAY_DEFAULT_MS, false);
                // ExoPlayer 2.14.2's DASH source keeps no periods beyond the manifest's own window,
                // so the accumulate settings (args.settings.dash) have nothing to act on.
                dashMediaSourceFactory.setDrmSessionManager(drmSessionManager).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);

                if (pauseLive) {
                    // The DASH factory's createMediaSource is passed as a method reference, so the
                    // wrapper creates the inner source itself. The same clock is given so offset
                    // arithmetic matches the player's time.
                    OffsetPauseLiveMediaSource.Factory offsetMediaSourceFactory = new OffsetPauseLiveMediaSource.Factory(dashMediaSourceFactory::createMediaSource).setClock(clock);
                    mediaSource = offsetMediaSourceFactory
                            .createMediaSource(uri);
                }
                else
                    mediaSource = dashMediaSourceFactory
                            .createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                // HLS asks for a data source per data type. DRM key loads use the caller's
                // liveDataSource when one is given. Every other load, and key loads when
                // liveDataSource is null, go through the metered factory.
                HlsDataSourceFactory hlsDataSourceFactory = dataType -> {
                    if (dataType == C.DATA_TYPE_DRM && liveDataSource != null)
                        return liveDataSource.createDataSource();
                    return dataSourceFactory.createDataSource();
                };
                HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(hlsDataSourceFactory);
                hlsMediaSourceFactory.setExtractorFactory(new ExtendedHlsExtractorFactory());
                hlsMediaSourceFactory.setDrmSessionManager(drmSessionManager).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
                if (pauseLive) {
                    WindowPauseLiveMediaSource.Factory windowMediaSourceFactory = new WindowPauseLiveMediaSource.Factory(hlsMediaSourceFactory::createMediaSource)
                            .setClock(clock)
                            .setUrlCreator(args.urlCreator != null ? new UrlCreatorProxy(args.urlCreator) : null);
                    mediaSource = windowMediaSourceFactory.createMediaSource(uri);
                }
                else
                    mediaSource = hlsMediaSourceFactory.createMediaSource(uri);
                break;
            case C.TYPE_OTHER: // progressive
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new ExtendedExtractorsFactory())
                        .setDrmSessionManager(drmSessionManager).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                        .createMediaSource(uri);
                break;
            case 3: // UDP multicast
                // The bandwidth meter is the transfer listener here too. UDP reads carry no HTTP
                // settings, so the arguments' user agent and headers are not used.
                DataSource.Factory udpDataSourceFactory = buildUdpDataSourceFactory(bandwidthMeter);
                mediaSource = new MulticastMediaSource.Factory(udpDataSourceFactory)
                        .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                        .createMediaSource(uri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;
    }

    /**
     * Returns the meter for the same URI string that createMediaSource uses, so callers observe
     * the estimate that source feeds.
     */
    public BandwidthMeter getBandwidthMeter(Player.PlayArgs args) {
        return cachedBandwidthMeterFactory.getBandwidthMeter(args.uri);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(Player.PlayArgs args, TransferListener transferListener) {
        // A null or empty user agent in the arguments falls back to the one given to the
        // constructor.
        String agent = args.userAgent;
        if (TextUtils.isEmpty(agent))
            agent = defaultUserAgent;
        DefaultHttpDataSourceFactory result = new DefaultHttpDataSourceFactory(agent, transferListener);
        // Custom headers become default request properties, so they go out with every request made
        // by sources from this factory.
        if (args.customHttpHeaders != null)
            result.getDefaultRequestProperties().set(args.customHttpHeaders);
        return result;
    }

    public boolean isFakeTimeline(Timeline timeline) {
        return timeline instanceof FakeTimeline;
    }

    /**
     * Returns null unless the timeline is a ConcatenatedTimeline. A child that is not a
     * DeferredTimeline is returned as is. A deferred child is unwrapped once, and a
     * WrappingTimeline inside it is unwrapped once more.
     */
    public Timeline getEnclosedTimeline(Timeline timeline, int childMediaSourceIndex) {
        Timeline result = null;
        if (timeline instanceof ConcatenatedTimeline) {
            result = ((ConcatenatedTimeline)timeline).getChildTimeline(childMediaSourceIndex);
            if (result instanceof PauseLiveMediaSourceBase.DeferredTimeline) {
                result = ((PauseLiveMediaSourceBase.DeferredTimeline)result).getTimeline();
                if (result instanceof WindowPauseLiveMediaSource.WrappingTimeline)
                    result = ((WindowPauseLiveMediaSource.WrappingTimeline)result).getTimeline();
            }
        }
        return result;
    }

    private DataSource.Factory buildDataSourceFactory(Player.PlayArgs args, TransferListener transferListener) {
        // The HTTP factory receives the same listener, so network reads are reported to it.
        // DefaultDataSourceFactory also handles non-HTTP URIs such as local files.
        return new DefaultDataSourceFactory(context, transferListener, buildHttpDataSourceFactory(args, transferListener));
    }

    private UdpDataSourceFactory buildUdpDataSourceFactory(TransferListener listener) {
        return new UdpDataSourceFactory(listener);
    }

    /**
     * Keeps the default extractor list and its sniffing order, replacing only the TsExtractor
     * entries. Each replacement reads a single PMT, uses a TimestampAdjuster with offset 0, and
     * uses the extended payload reader factory with flags 0.
     */
    private static final class ExtendedExtractorsFactory implements ExtractorsFactory {
        @Override
        public Extractor[] createExtractors() {
            DefaultExtractorsFactory wrapped = new DefaultExtractorsFactory();
            Extractor[] result = wrapped.createExtractors();
            for (int i = 0; i < result.length; i++)
                if (result[i] instanceof TsExtractor)
                    result[i] = new TsExtractor(TsExtractor.MODE_SINGLE_PMT, new TimestampAdjuster(0), new ExtendedTsPayloadReaderFactory(0));
            return result;
        }
    }

    /**
     * Delegates to the default HLS factory, then replaces the result when the chunk sniffs as a
     * transport stream. The replacement uses the caller's timestamp adjuster, so segments stay on
     * the playlist's timeline.
     */
    private static final class ExtendedHlsExtractorFactory implements HlsExtractorFactory {
        private final DefaultHlsExtractorFactory factory;

        public ExtendedHlsExtractorFactory() {
            this.factory = new DefaultHlsExtractorFactory(0, false);
        }

        @Override
        public HlsMediaChunkExtractor createExtractor(
                Uri uri,
                Format format,
                List<Format> muxedCaptionFormats,
                TimestampAdjuster timestampAdjuster,
                Map<String, List<String>> responseHeaders,
                ExtractorInput sniffingExtractorInput)
                throws IOException {
            // The default result is kept for non-TS chunks such as fMP4 or packed audio.
            HlsMediaChunkExtractor result = factory.createExtractor(uri, format, muxedCaptionFormats, timestampAdjuster, responseHeaders, sniffingExtractorInput);
            // Only a transport stream's extractor is swapped. A chunk extractor for TS is reusable,
            // so its parsing state carries over to the next segment.
            if (isTransportStream(sniffingExtractorInput)) {
                List<Format> muxedCaptionFormats0;
                int payloadReaderFactoryFlags;
                // A null caption list becomes an empty list, and the starting flags differ between
                // the two cases.
                if (muxedCaptionFormats != null) {
                    muxedCaptionFormats0 = muxedCaptionFormats;
                    payloadReaderFactoryFlags = 48;
                }
                else {
                    muxedCaptionFormats0 = Collections.emptyList();
                    payloadReaderFactoryFlags = 16;
                }
                String codecs = format.codecs;
                // Example: with codecs "avc1.64001f" only, getAudioMediaMimeType returns null,
                // which is not AAC, so bit 2 is added while bit 4 is not. With
                // "avc1.64001f,mp4a.40.2" neither bit is added. Null or empty codecs add no bits
                // at all.
                if (!TextUtils.isEmpty(codecs)) {
                    String audioMediaMimeType = MimeTypes.getAudioMediaMimeType(codecs);
                    if (!MimeTypes.AUDIO_AAC.equals(audioMediaMimeType)) { // MP4A-LATM
                        payloadReaderFactoryFlags |= 2; // ignore AAC stream
                    }
                    String videoMediaMimeType = MimeTypes.getVideoMediaMimeType(codecs);
                    if (!MimeTypes.VIDEO_H264.equals(videoMediaMimeType))
                        payloadReaderFactoryFlags |= 4; // ignore H.264 stream
                }
                Extractor extractor = new TsExtractor(TsExtractor.MODE_HLS, timestampAdjuster, new ExtendedTsPayloadReaderFactory(payloadReaderFactoryFlags, muxedCaptionFormats0));
                // Wrapping in BundledHlsMediaChunkExtractor gives the TS extractor the
                // chunk-extractor interface the HLS source expects.
                result = new BundledHlsMediaChunkExtractor(extractor, format, timestampAdjuster);
            }
            return result;
        }

        private static boolean isTransportStream(ExtractorInput input) throws IOException {
            try {
                // A fresh TsExtractor is used only to sniff. The finally block rewinds the peek
                // position even when sniff throws, so the extractor chosen afterwards reads from
                // the chunk's start.
                return new TsExtractor().sniff(input);
            } finally {
                input.resetPeekPosition();
            }
        }
    }

    private static final class UdpDataSourceFactory implements DataSource.Factory {

        private final TransferListener listener;
        private final int maxPacketSize;
        private final int socketTimeoutMillis;

        /**
         * Packet size and socket timeout are fixed at 2000 bytes and 8000 ms, with no way to set
         * them from the play arguments.
         */
        public UdpDataSourceFactory(TransferListener listener) {
            this.listener = listener;
            this.maxPacketSize = 2000;
            this.socketTimeoutMillis = 8000;
        }

        @Override
        public DataSource createDataSource() {
            // Each call builds a new UdpDataSource and registers the same listener on it, so every
            // source reports to the one bandwidth meter.
            UdpDataSource udpDataSource = new UdpDataSource(maxPacketSize, socketTimeoutMillis);
            udpDataSource.addTransferListener(listener);
            return udpDataSource;
        }
    }
}
