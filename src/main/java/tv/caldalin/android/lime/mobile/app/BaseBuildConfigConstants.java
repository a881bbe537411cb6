/*
 * Holds the program's build settings as mutable static fields, each seeded from the generated
 * BuildConfig when the class loads. overrideConfig and overrideDrmConfig each replace a group of
 * fields at once, and setAppMode changes the mode alone. Readers get whatever was written last, so
 * a read before an override sees the build value.
 */
package tv.caldalin.android.lime.mobile.app;

import tv.caldalin.android.lime.mobile.BuildConfig;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Build settings of the running program. Each value starts from the generated BuildConfig; the
 * Application replaces them through overrideConfig and overrideDrmConfig from its constructor.
 */
public final class BaseBuildConfigConstants {

    public static String APP_MODE = BuildConfig.APP_MODE;
    /**
     * valueOf needs the exact, case-sensitive constant name. An unknown name throws during class
     * initialization, so any first use of this class then fails.
     */
    public static EAppVariant APP_VARIANT = EAppVariant.valueOf(BuildConfig.APP_VARIANT);
    public static boolean ONE_APP_MODE = BuildConfig.ONE_APP_MODE;
    /**
     * For example, an application id of "a.b" gives "a.b.provider".
     */
    public static String AUTHORITY = buildAuthority(BuildConfig.APPLICATION_ID);
    public static boolean IS_OTT_AUTH = BuildConfig.IS_OTT_AUTH;
    public static boolean APP_CHECK_WIFI_CONNECTION = BuildConfig.APP_CHECK_WIFI_CONNECTION;
    public static String DEFAULT_SERVER_URL = BuildConfig.DEFAULT_SERVER_URL;
    public static String MOVIE_SERVER = BuildConfig.MOVIE_SERVER;
    public static String CACHE_NAME = BuildConfig.CACHE_NAME;
    public static String DEFAULT_LANG = BuildConfig.DEFAULT_LANG;
    public static String VERSION_NAME = BuildConfig.VERSION_NAME;
    public static boolean UNITED_CATALOG = BuildConfig.UNITED_CATALOG;

    public static int VERSION_CODE = BuildConfig.VERSION_CODE;
    public static boolean FONT_ENABLE = BuildConfig.FONT_ENABLE;
    public static String PREFERRED_AUDIO_TRACKS_ORDER = BuildConfig.PREFERRED_AUDIO_TRACKS_ORDER;
    public static String DESCRIBED_VIDEO_TRACK = BuildConfig.DESCRIBED_VIDEO_TRACK;

    /**
     * Has no BuildConfig value, unlike the other DRM fields; only overrideDrmConfig sets it.
     */
    public static String DRM_APP_ID = "";
    public static String DRM_ID_KEY = BuildConfig.DRM_ID_KEY;
    public static String DRM_KEY_PATH = BuildConfig.DRM_KEY_PATH;
    public static String DRM_SERVER_URL = BuildConfig.DRM_SERVER_URL;

    private BaseBuildConfigConstants() {
    }

    /**
     * @return the authority of the program's local database provider for an application id
     */
    public static String buildAuthority(String applicationId) {
        return applicationId + ".provider";
    }

    public static void overrideConfig(String appMode, String appVariant, boolean oneAppMode, String authority,
                                      boolean isOttAuth, boolean appCheckWifiConnection, String defaultServerUrl,
                                      String movieServer, String cacheName, String defaultLang, String versionName,
                                      boolean unitedCatalog) {
        APP_MODE = appMode;
        // An unknown or null variant throws here after APP_MODE has already changed, leaving the
        // later fields at their old values.
        APP_VARIANT = EAppVariant.valueOf(appVariant);
        ONE_APP_MODE = oneAppMode;
        // Taken as given, not passed through buildAuthority, so callers wanting the usual form
        // pass buildAuthority(id) themselves.
        AUTHORITY = authority;
        IS_OTT_AUTH = isOttAuth;
        APP_CHECK_WIFI_CONNECTION = appCheckWifiConnection;
        DEFAULT_SERVER_URL = defaultServerUrl;
        MOVIE_SERVER = movieServer;
        CACHE_NAME = cacheName;
        DEFAULT_LANG = defaultLang;
        VERSION_NAME = versionName;
        UNITED_CATALOG = unitedCatalog;
    }

    /**
     * Independent of overrideConfig; either may run first.
     */
    public static void overrideDrmConfig(String drmAppId, String drmIdKey, String drmKeyPath, String drmServerUrl) {
        DRM_APP_ID = drmAppId;
        DRM_ID_KEY = drmIdKey;
        DRM_KEY_PATH = drmKeyPath;
        DRM_SERVER_URL = drmServerUrl;
    }

    /**
     * Changes only the mode and leaves every other field as it was.
     */
    public static void setAppMode(String appMode) {
        APP_MODE = appMode;
    }
}
