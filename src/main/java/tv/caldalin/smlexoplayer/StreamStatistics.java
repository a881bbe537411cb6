package tv.caldalin.smlexoplayer;

/**
 * Figures of the stream being played, filled in by getStreamStatistics. Bitrates are in bits per
 * second, the frame rate in frames per 1000 seconds, the buffer duration in seconds.
 * sourceType: 0 none, 1 progressive, 2 HLS, 3 live HLS, 4 local file, 5 DASH, 6 live DASH.
 */
public final class StreamStatistics {
    public int sourceType;
    public int playingBitrate;
    public int videoBitrate;
    public int audioBitrate;
    public int downloadingBitrate;
    public int inputBitrate;
    public int[] availableBitrates;
    public int videoStreamFrameRate;
    public int videoWidth;
    public int videoHeight;
    public double bufferDuration;
    public int videoPicturesDisplayedCount;
}
