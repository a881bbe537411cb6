package com.torteria.tvbox.player.cas

import android.util.Log
import android.util.SparseArray
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.TimestampAdjuster
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.ts.TsExtractor
import androidx.media3.extractor.ts.TsPayloadReader
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * A TS extractor for StreamVx scrambled multicast. Packets whose transport_scrambling_control bits
 * are set carry a payload scrambled with the CAS control word (AES, each whole 16-byte block of
 * the payload on its own; a shorter tail stays clear). Each packet is descrambled in place before
 * its payload reaches the elementary stream reader; without a key holder or a key, the payload is
 * handed on as it is.
 */
class StreamVxTsExtractor(
    mode: Int,
    subtitleParserFactory: SubtitleParser.Factory,
    timestampAdjuster: TimestampAdjuster,
    payloadReaderFactory: TsPayloadReader.Factory,
    private val keyHolder: StreamVxTsOnlyExtractorsFactory?
) : Extractor {
    private val extractor = TsExtractor(mode,
            if (subtitleParserFactory === SubtitleParser.Factory.UNSUPPORTED) TsExtractor.FLAG_EMIT_RAW_SUBTITLE_DATA else 0,
            subtitleParserFactory, timestampAdjuster, DescramblingReaderFactory(payloadReaderFactory),
            TsExtractor.DEFAULT_TIMESTAMP_SEARCH_BYTES)
    private var cipherKey: ByteArray? = null
    private var cipher: Cipher? = null
    private var missingKeyLogged = false

    override fun sniff(input: ExtractorInput): Boolean = extractor.sniff(input)

    override fun init(output: ExtractorOutput) = extractor.init(output)

    override fun read(input: ExtractorInput, seekPosition: PositionHolder): Int = extractor.read(input, seekPosition)

    override fun seek(position: Long, timeUs: Long) = extractor.seek(position, timeUs)

    override fun release() = extractor.release()

    override fun getUnderlyingImplementation(): Extractor = extractor

    /**
     * The reader gets the extractor's packet buffer with its limit at the end of the packet, so
     * the packet header starts TS_PACKET_SIZE bytes before the limit.
     */
    fun descramble(data: ParsableByteArray) {
        val packetStart = data.limit() - TsExtractor.TS_PACKET_SIZE
        if (keyHolder == null || packetStart < 0) return
        val bytes = data.data
        if (bytes[packetStart].toInt() != TsExtractor.TS_SYNC_BYTE || (bytes[packetStart + 3].toInt() and 0xC0) == 0) return
        val key = synchronized(keyHolder) { keyHolder.casKey }
        if (key == null) {
            if (!missingKeyLogged) Log.w("StreamVxTsExtractor", "Scrambled packet without a CAS key")
            missingKeyLogged = true
            return
        }
        try {
            if (key !== cipherKey) {
                cipher = Cipher.getInstance("AES/ECB/NoPadding").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES")) }
                cipherKey = key
            }
            val blocksLength = (data.limit() - data.position) / 16 * 16
            if (blocksLength > 0) cipher!!.doFinal(bytes, data.position, blocksLength, bytes, data.position)
            bytes[packetStart + 3] = (bytes[packetStart + 3].toInt() and 0x3F).toByte()
        } catch (e: Exception) {
            Log.w("StreamVxTsExtractor", "Cannot descramble: $e")
        }
    }

    inner class DescramblingReaderFactory(private val factory: TsPayloadReader.Factory) : TsPayloadReader.Factory {
        override fun createInitialPayloadReaders(): SparseArray<TsPayloadReader> {
            val readers = factory.createInitialPayloadReaders()
            for (i in 0 until readers.size()) {
                readers.setValueAt(i, DescramblingReader(readers.valueAt(i)))
            }
            return readers
        }

        override fun createPayloadReader(streamType: Int, esInfo: TsPayloadReader.EsInfo): TsPayloadReader? {
            return factory.createPayloadReader(streamType, esInfo)?.let { DescramblingReader(it) }
        }
    }

    inner class DescramblingReader(private val reader: TsPayloadReader) : TsPayloadReader {
        override fun init(timestampAdjuster: TimestampAdjuster, extractorOutput: ExtractorOutput, idGenerator: TsPayloadReader.TrackIdGenerator) {
            reader.init(timestampAdjuster, extractorOutput, idGenerator)
        }

        override fun seek() = reader.seek()

        override fun consume(data: ParsableByteArray, flags: Int) {
            descramble(data)
            reader.consume(data, flags)
        }
    }
}
