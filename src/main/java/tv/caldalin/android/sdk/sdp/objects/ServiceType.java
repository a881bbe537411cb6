package tv.caldalin.android.sdk.sdp.objects;

/**
 * Kind of service. The application stores the ordinal, so the order stays.
 */
public enum ServiceType {
    FRANCHISEPACKAGE,
    NPVRCHANNELPACKAGE,
    UNSUPPORTED
}
