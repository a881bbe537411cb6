package tv.caldalin.android.lime.mobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.app.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "medianetMobile";
  public static final int VERSION_CODE = 815;
  public static final String VERSION_NAME = "5.7.1";
  public static final boolean CRASHLYTICS_ENABLE = true;
  public static final String BUILD_VERSION = "";
  public static final String MOVIE_SERVER = "http://vod.provider.example/hls";
  public static final String DEFAULT_SERVER_URL = "https://portal.operator.example";
  public static final String DEFAULT_LANG = "system";
  public static final String CACHE_NAME = "lime";
  public static final String DRM_KEY_PATH = "server_moyo.pub";
  public static final String DRM_SERVER_URL = "http://drm.provider.example/drm/";
  public static final String DRM_CLIENT_TYPE = "MOYO-ANDROID";
  public static final String DRM_TYPE_DEVICE = "ANDROID";
  public static final String DRM_ANALYTIC_ID = "UA-XXXXXXXX-X";
  public static final String DRM_ID_KEY = "3003";
  public static final String APP_VARIANT = "MEDIANET";
  public static final String APP_MODE = "TABLET_MODE";
  public static final String IOS_BUNDLE_ID = "PLEASE_SET_ME";
  public static final String OPERATOR_SERVICE_NAME = "Example multiscreen service";
  public static final String DYNAMIC_LINK_DOMAIN = "example";
  public static final String GOOGLE_PLAY_APP_LINK = "";
  public static final boolean UNITED_CATALOG = true;
  public static final boolean LOGGER_USE = false;
  public static final String LOGGER_LEVEL = "NONE";
  public static final boolean IS_OTT_AUTH = false;
  public static final boolean ONE_APP_MODE = false;
  public static final int PAYMENT_RULE = 2;
  public static final boolean FONT_ENABLE = false;
  public static final boolean EXTERNAL_DISPLAY_DISABLE_PLAYBACK = false;
  public static final boolean NEVER_HIDE_PLAYER_PROGRESSBAR = false;
  public static final String PAYMENT_IMAGE = "";
  public static final boolean PLAYER_VOLUME_BRIGHTNESS_ON_SWIPE = true;
  public static final String PAYMENT_TEXT = "You are not subscribed\nvisit Example Quickpay";
  public static final String PAYMENT_TEXT_RU = "";
  public static final String LIVE_GAMES_PATH = "";
  public static final String PREFERRED_AUDIO_TRACKS_ORDER = "";
  public static final String DESCRIBED_VIDEO_TRACK = "";
  public static final boolean APP_CHECK_WIFI_CONNECTION = false;
  public static final String[] SUPPORTED_DRM_TYPES = new String[] {"widevine", "no encryption"};
}
