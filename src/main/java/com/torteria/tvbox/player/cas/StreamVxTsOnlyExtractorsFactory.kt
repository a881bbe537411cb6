package com.torteria.tvbox.player.cas

import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.text.DefaultSubtitleParserFactory
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory
import androidx.media3.extractor.ts.TsExtractor

/**
 * Multicast streams are always TS, so only the StreamVx TS extractor is offered. casKey is set by
 * the player (under this object's lock) from the CAS key response; every extractor made here reads
 * the current key for each scrambled packet.
 */
class StreamVxTsOnlyExtractorsFactory : ExtractorsFactory {
    var casKey: ByteArray? = null
    private var subtitleParserFactory: SubtitleParser.Factory = DefaultSubtitleParserFactory()
    private var textTrackTranscodingEnabled = true

    override fun setSubtitleParserFactory(subtitleParserFactory: SubtitleParser.Factory): ExtractorsFactory {
        this.subtitleParserFactory = subtitleParserFactory
        return this
    }

    override fun experimentalSetTextTrackTranscodingEnabled(textTrackTranscodingEnabled: Boolean): ExtractorsFactory {
        this.textTrackTranscodingEnabled = textTrackTranscodingEnabled
        return this
    }

    override fun createExtractors(): Array<Extractor> {
        return arrayOf(StreamVxTsExtractor(TsExtractor.MODE_SINGLE_PMT,
                if (textTrackTranscodingEnabled) subtitleParserFactory else SubtitleParser.Factory.UNSUPPORTED,
                TimestampAdjuster(0L), DefaultTsPayloadReaderFactory(), this))
    }
}
