package tv.caldalin.android.sdk.sdp.objects;

/**
 * Kind of catalogue item; the names are sent to the SDP as they are.
 */
public enum MetaContentType {
    video,
    series,
    season,
    episode
}
