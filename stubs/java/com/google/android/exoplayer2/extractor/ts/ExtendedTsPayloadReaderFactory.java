/*
 * Stand-in for the TS payload reader factory of the ExoPlayer fork the player was built on
 * (com.google.android.exoplayer2.extractor.ts.ExtendedTsPayloadReaderFactory), which no registry
 * serves. The flags are those of ExoPlayer's DefaultTsPayloadReaderFactory, which makes the
 * readers.
 */
package com.google.android.exoplayer2.extractor.ts;

import android.util.SparseArray;

import com.google.android.exoplayer2.Format;

import java.util.List;

public final class ExtendedTsPayloadReaderFactory implements TsPayloadReader.Factory {

    private final DefaultTsPayloadReaderFactory factory;

    public ExtendedTsPayloadReaderFactory(int flags) {
        factory = new DefaultTsPayloadReaderFactory(flags);
    }

    public ExtendedTsPayloadReaderFactory(int flags, List<Format> closedCaptionFormats) {
        factory = new DefaultTsPayloadReaderFactory(flags, closedCaptionFormats);
    }

    @Override
    public SparseArray<TsPayloadReader> createInitialPayloadReaders() {
        return factory.createInitialPayloadReaders();
    }

    @Override
    public TsPayloadReader createPayloadReader(int streamType, TsPayloadReader.EsInfo esInfo) {
        return factory.createPayloadReader(streamType, esInfo);
    }
}
