/*
 * Wraps a TrackOutput so that samples from a scrambled transport stream reach it with per-sample
 * crypto data. sampleData records each incoming chunk in a ring-buffer queue: its size, plus the
 * key ID and IV chosen from EncryptionDataHolder by the chunk's scrambling control and PES offset.
 * It then passes the bytes through unchanged. sampleMetadata walks back over the queued chunks
 * that make up the finished sample, merges them into clear and encrypted subsample runs, attaches
 * CryptoData when any run is encrypted, and drops the consumed chunks. DrmInitData arriving from
 * PsshTracker is folded into the format, which is sent again if it was already set.
 */
package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.ParsableByteArray;

public class EncryptedTrackOutput implements TsTrackOutput  {

    private final static String TAG = "EncryptedTrackOutput";
    private final static boolean DEBUG = false;
    /**
     * Initial length of the two subsample count arrays; sampleMetadata replaces them with longer
     * ones when the queue holds more chunks than this.
     */
    private final static int SUBSAMPLES_MAX = 32;
    private final TrackOutput output;
    private final EncryptionDataHolder encryptionDataHolder;
    private final SampleDataInfoQueue sampleDataInfos;

    private DrmInitData drmInitData;
    private Format format;

    // Bytes count arrays. Each array has at least SUBSAMPLES_MAX elements
    private int[] encryptedBytesCountArray;
    private int[] clearBytesCountArray;

    public EncryptedTrackOutput(TrackOutput output, EncryptionDataHolder encryptionDataHolder, PsshTracker psshTracker) {
        this.output = output;
        this.encryptionDataHolder = encryptionDataHolder;
        // Set the PSSH listener
        psshTracker.addListener(drmInitData -> onDrmInitDataChanged(drmInitData));
        sampleDataInfos = new SampleDataInfoQueue();
        clearBytesCountArray = new int[SUBSAMPLES_MAX];
        encryptedBytesCountArray = new int[SUBSAMPLES_MAX];
    }

    @Override
    public void format(Format format) {
        // Without init data the format is passed on as given; once init data is known, every
        // format sent carries it.
        this.format = (null != drmInitData) ? format.copyWithDrmInitData(drmInitData) : format;
        output.format(this.format);
    }

    @Override
    public void sampleData(ParsableByteArray buffer, int size, int sampleOffset, int flags) {
        int scramblingControl = TsPayloadReader.getScramblingControl(flags);
        // While no format has been set, each new chunk overwrites the newest queued record instead
        // of being appended (see put).
        boolean formatFirstSample = format == null;

        if (0 != scramblingControl) {
            EncryptionDataHolder.EncryptionData encData = encryptionDataHolder.getData(scramblingControl);
            int accessUnitIndex = getAccessUnitIndex(encData, sampleOffset);

            if (accessUnitIndex == -1) {
                Log.e(TAG, "Error storing sample: Access unit index not found for scramblingControl "
                    + scramblingControl + " and pes offset " + sampleOffset);
                // If error, store with null keyID
                sampleDataInfos.put(size, null, null, formatFirstSample);
            } else {
                // The chunk takes the key ID and IV of the access unit whose start offset is the
                // greatest one not past sampleOffset.
                sampleDataInfos.put(size, encData.keyIds[accessUnitIndex], encData.ivs[accessUnitIndex].data, formatFirstSample);
            }
        } else {
            // Scrambling control is 0 == NOT ENCRYPTED
            sampleDataInfos.put(size, null, null, formatFirstSample);
        }

        // Bytes are forwarded unchanged; decryption info travels only through sampleMetadata.
        output.sampleData(buffer, size);
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset) {
        // Each queued sample adds at most one subsample
        int requiredCount = sampleDataInfos.length + 1;
        // The arrays only grow, and both are replaced together so they keep equal length.
        if (clearBytesCountArray.length < requiredCount || encryptedBytesCountArray.length < requiredCount) {
            clearBytesCountArray = new int[requiredCount];
            encryptedBytesCountArray = new int[requiredCount];
        }
        SampleDataInfoQueue.Info sampleInfo = sampleDataInfos.get(size, offset, clearBytesCountArray, encryptedBytesCountArray);

        TrackOutput.CryptoData cryptoData = null;

        // NOTE: if encryptedBytesCount[0] > 0 means that it is an encrypted sample
        boolean encryptedSample = (sampleInfo.subsamples > 1) || (sampleInfo.subsamples != 0 && sampleInfo.encryptedBytesCount[0] > 0);
        if (encryptedSample) {
            // Crypto mode: 1 = AES-CTR
            cryptoData = new TrackOutput.CryptoData(1, sampleInfo.keyId, 0, 0, sampleInfo.iv, sampleInfo.subsamples,
                sampleInfo.clearBytesCount, sampleInfo.encryptedBytesCount);
            flags |= C.BUFFER_FLAG_ENCRYPTED;
        }
        // index stays -1 when no record was visited, as with an empty queue or a size of 0;
        // otherwise records before index are dropped and lastDataUsedBytes is taken off the record
        // at index.
        if (sampleInfo.index != -1) sampleDataInfos.discardTo(sampleInfo.index, sampleInfo.lastDataUsedBytes);

        output.sampleMetadata(timeUs, flags, size, offset, cryptoData);
    }

    @Override
    public TrackOutput getInnerOutput() {
        return output;
    }

    /**
     * Resending the stored format replaces any init data that was copied into it earlier.
     */
    private void onDrmInitDataChanged(DrmInitData drmInitData) {
        this.drmInitData = drmInitData;
        // If format has been already set, set again to include the init data
        if (null != format) format(format);
    }

    /**
     * Scans from the end for the last access unit whose offset is at or below offset, so offsets
     * are expected in ascending order. It returns -1 when encData is null or offset lies before
     * the first access unit. E.g. offsets {0, 188, 400} and offset 250 give 1.
     */
    private static int getAccessUnitIndex(EncryptionDataHolder.EncryptionData encData, int offset) {
        int accessUnitIndex = -1;
        if (null == encData) return accessUnitIndex;

        for (int i = encData.accessUnitOffsets.length - 1; i >= 0; i--) {
            if (offset >= encData.accessUnitOffsets[i]) {
                accessUnitIndex = i;
                break;
            }
        }

        return accessUnitIndex;
    }

    private String logEntry() {
        return ((null != format) ? format.sampleMimeType : "unknown") + "(" + this.hashCode() + "): ";
    }

    /**
     * Ring buffer of chunk records (size, key ID, IV), written by sampleData and consumed by
     * sampleMetadata. relativeFirstIndex is the array slot of the oldest record.
     * absoluteFirstIndex counts the records discarded so far, which gives each record a stable
     * number that survives wrap-around and growth.
     */
    private final static class SampleDataInfoQueue {

        private final static int SAMPLE_CAPACITY_INCREMENT = 1000;

        private int[] sizes;
        private byte[][] keyIds;
        private byte[][] ivs;

        private int capacity;
        private int length;
        private int absoluteFirstIndex;
        private int relativeFirstIndex;

        // Used by get method to avoid multiple allocations
        private final Info info;

        public SampleDataInfoQueue() {
            capacity = SAMPLE_CAPACITY_INCREMENT;
            sizes = new int[capacity];
            keyIds = new byte[capacity][];
            ivs = new byte[capacity][];
            info = new Info();
        }

        /**
         * Empties the queue; the stored arrays are left as they are and get overwritten by later
         * puts.
         */
        public void reset() {
            length = 0;
            absoluteFirstIndex = 0;
            relativeFirstIndex = 0;
        }

        /**
         * replaceLast writes over the newest record rather than appending, but on an empty queue
         * it appends. The buffer grows as soon as it becomes full, so a free slot is there for the
         * next put.
         */
        public void put(int size, byte[] keyId, byte[] iv, boolean replaceLast) {
            if (length == 0) replaceLast = false;
            int index = getRelativeIndex(length - (replaceLast ? 1 : 0));
            sizes[index] = size;
            keyIds[index] = keyId;
            ivs[index] = iv;

            if (!replaceLast) length++;
            if (length == capacity) {
                int newCapacity = capacity + SAMPLE_CAPACITY_INCREMENT;
                int[] newSizes = new int[newCapacity];
                byte[][] newKeyIds = new byte[newCapacity][];
                byte[][] newIvs = new byte[newCapacity][];

                // Unrolls the ring so that the records end up in order at 0..capacity-1: first the
                // slots from the oldest record to the array end, then the wrapped slots from 0.
                // E.g. with capacity 1000 and relativeFirstIndex 300, slots 300..999 move to
                // 0..699 and slots 0..299 move to 700..999.
                int beforeWrap = capacity - relativeFirstIndex;

                System.arraycopy(sizes, relativeFirstIndex, newSizes, 0, beforeWrap);
                System.arraycopy(keyIds, relativeFirstIndex, newKeyIds, 0, beforeWrap);
                System.arraycopy(ivs, relativeFirstIndex, newIvs, 0, beforeWrap);
                System.arraycopy(sizes, 0, newSizes, beforeWrap, relativeFirstIndex);
                System.arraycopy(keyIds, 0, newKeyIds, beforeWrap, relativeFirstIndex);
                System.arraycopy(ivs, 0, newIvs, beforeWrap, relativeFirstIndex);

                sizes = newSizes;
                keyIds = newKeyIds;
                ivs = newIvs;

                relativeFirstIndex = 0;
                length = capacity;
                capacity = newCapacity;
            }
        }

        /**
         * Builds crypto info for a sample of size bytes that ends offset bytes before the newest
         * queued byte. It walks records from newest to oldest, first skipping offset bytes, then
         * collecting up to size bytes into runs stored newest-first. A new run opens when an
         * encrypted chunk comes before clear bytes already counted. E.g. chunks clear 10, enc 100,
         * clear 5, enc 50 with size 165 and offset 0 yield clear {10, 5} and encrypted {100, 50}
         * after reversing. The returned Info is reused across calls.
         */
        public Info get(int size, int offset, int[] clearBytesCountArray, int[] encryptedBytesCountArray) {
            // Reset arrays
            clearBytesCountArray[0] = 0; encryptedBytesCountArray[0] = 0;
            // Reset info object
            info.index = -1; info.lastDataUsedBytes = 0;
            byte[] keyId = null;
            byte[] iv = null;
            int totalSize = size;
            int subsamples = 0;

            // Iterate through the samples from last to first
            for (int i = length - 1; i >= 0 && totalSize > 0; i--) {
                int index = getRelativeIndex(i);
                int sampleSize = sizes[index];
                boolean skipSample = false; // Skip current sample

                // Offset bytes belong to data after this sample. If this record holds the
                // boundary, its earlier part is used here and the record becomes the first one
                // kept, reduced by that used part on discard.
                if (offset > 0) {
                    if (offset <= sampleSize) {
                        sampleSize -= offset;
                        // First sample to be discarded after processing
                        info.index = getAbsoluteIndex(index);
                        info.lastDataUsedBytes = sampleSize;
                        // Set offset to 0
                        offset = 0;
                    } else {
                        offset -= sampleSize;
                        skipSample = true; // Discard this sample
                    }
                } else if (info.index == -1) {
                    // No offset: discard up to the sample following this one
                    info.index = getAbsoluteIndex(index + 1);
                    info.lastDataUsedBytes = 0;
                }

                // Records lying wholly inside the offset, or emptied by it, add no bytes.
                if (sampleSize == 0 || skipSample) continue;

                if (totalSize > sampleSize) {
                    // All sample is used
                    totalSize -= sampleSize;
                } else {
                    // The oldest record reached may belong only partly to this sample, so just the
                    // bytes still needed are counted.
                    sampleSize = totalSize;
                    totalSize = 0;
                }

                if (null != keyIds[index]) {
                    // Key ID and IV end up from the oldest encrypted record reached, because later
                    // assignments overwrite earlier ones.
                    keyId = keyIds[index];
                    iv = ivs[index];

                    // Sample is encrypted, add up the encrypted count
                    if (clearBytesCountArray[subsamples] > 0) {
                        subsamples++;
                        clearBytesCountArray[subsamples] = 0;
                        encryptedBytesCountArray[subsamples] = 0;
                    }
                    encryptedBytesCountArray[subsamples] += sampleSize;
                } else {
                    // Sample is NOT encrypted, add up the clear bytes count
                    clearBytesCountArray[subsamples] += sampleSize;
                }
            }

            // subsamples holds the index of the last run; it becomes a count here and stays 0 if
            // nothing was collected.
            if (clearBytesCountArray[0] > 0 || encryptedBytesCountArray[0] > 0) subsamples++;

            info.subsamples = subsamples;
            info.clearBytesCount = reverseCopy(clearBytesCountArray, subsamples);
            info.encryptedBytesCount = reverseCopy(encryptedBytesCountArray, subsamples);

            if (null != keyId) {
                // The key ID is copied so that Info does not share the record's array.
                info.keyId = new byte[keyId.length];
                System.arraycopy(keyId, 0, info.keyId, 0, info.keyId.length);
            }

            if (null != iv) {
                // The IV is sized to 16 bytes: a shorter one is zero-padded at the end and a
                // longer one is truncated.
                info.iv = new byte[16];
                System.arraycopy(iv, 0, info.iv, 0, Math.min(info.iv.length, iv.length));
            }

            return info;
        }

        /**
         * Drops the records before absoluteIndex, then subtracts lastDataUsedBytes from the new
         * oldest record and drops that record too if nothing remains of it.
         */
        public void discardTo(int absoluteIndex, int lastDataUsedBytes) {
            // Calculate the number of removed samples and adjust the length accordingly
            int discardCount = absoluteIndex - absoluteFirstIndex;
            length -= discardCount;
            // Adjust first indexes
            absoluteFirstIndex += discardCount;
            relativeFirstIndex += discardCount;
            // Wrap first indexes around the end of the array if it has passed the end
            if (relativeFirstIndex >= capacity) relativeFirstIndex -= capacity;

            if (lastDataUsedBytes > 0 && length > 0) {
                sizes[relativeFirstIndex] -= lastDataUsedBytes; // Subtract the used bytes
                // Remove first index too if there are no more bytes for this sample
                if (sizes[relativeFirstIndex] <= 0) {
                    // Passes 0 so that the next record keeps its full size.
                    discardTo(absoluteFirstIndex+1, 0);
                }
            }
        }

        /**
         * Maps a position counted from the oldest record to its array slot, wrapping once past the
         * array end.
         */
        private int getRelativeIndex(int offset) {
            int relativeIndex = relativeFirstIndex + offset;
            return (relativeIndex >= capacity) ? (relativeIndex - capacity) : relativeIndex;
        }

        /**
         * Reverse of getRelativeIndex: adds absoluteFirstIndex to the slot's distance from the
         * oldest slot, allowing for wrap.
         */
        private int getAbsoluteIndex(int relativeIndex) {
            int absoluteIndex = (relativeIndex - relativeFirstIndex);
            return absoluteFirstIndex + ((absoluteIndex < 0) ? (absoluteIndex + capacity) : absoluteIndex);
        }

        /**
         * Returns the first subsamples entries in reverse order, turning newest-first runs into
         * stream order.
         */
        private int[] reverseCopy(int[] array, int subsamples) {
            int[] copy = new int[subsamples];
            for (int i=0; i<subsamples; i++) copy[i] = array[subsamples-i-1];
            return copy;
        }

        // Stores decryption info from processed samples
        public final class Info {

            public int subsamples;
            public int[] clearBytesCount;
            public int[] encryptedBytesCount;
            public byte[] keyId;
            public byte[] iv;

            /**
             * Stable number of the first record to keep after this sample, or -1;
             * lastDataUsedBytes is then taken off that record.
             */
            public int index;
            public int lastDataUsedBytes;
        }
    }
}
