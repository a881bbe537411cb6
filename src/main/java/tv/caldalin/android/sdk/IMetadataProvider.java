package tv.caldalin.android.sdk;

import tv.caldalin.android.sdk.sdp.objects.Language;

/**
 * Application properties the DAOs need: where the SDP is, who the device is and which language
 * the answers are wanted in. The application implements it (MetaDataManager).
 */
public interface IMetadataProvider {
    String getUID();

    String getDeviceType();

    String getAppVersion();

    /** "json" or "ncdxml". */
    String getFormat();

    /** Base URL every SDP path is appended to, for example http://host/api/v1/. */
    String getServiceEndpoint();

    String getServerAddress();

    boolean getSkipNetworkConfigOnError();

    Language getLanguage();

    String initLocale();

    String getServicePath();
}
