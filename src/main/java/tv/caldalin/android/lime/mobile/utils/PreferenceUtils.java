/*
 * Reads and writes the program's settings in one SharedPreferences file named after the package;
 * every write uses apply, so the value is in memory at once and reaches disk in the background.
 * Server device, player and payment settings are kept as Gson JSON or as separate keys, and the
 * getters fall back on build constants or empty objects when nothing is stored. The methods
 * without a context reach the file through the Application that BaseApp returns.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import tv.caldalin.android.lime.mobile.BuildConfig;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;

/**
 * The program's settings, kept in its default shared preferences. Calls without a context use the
 * running Application.
 */
public final class PreferenceUtils {

    /**
     * Keys this class stores itself; callers use other keys, such as cur_p, through the generic
     * getters and setters.
     */
    private static final String KEY_DEVICE_SETTING = "key_device_setting";
    private static final String KEY_PLAYER_SETTINGS = "key_player_settings";
    private static final String KEY_PAYMENT_RULE = "key_payment_rule";
    private static final String KEY_PAYMENT_TEXT = "key_payment_text";
    private static final String KEY_PAYMENT_TEXT_RU = "key_payment_text_ru";
    private static final String KEY_PAYMENT_IMAGE = "key_payment_image";
    private static final String KEY_LIVE_GAMES_PATH = "key_live_games_path";
    private static final String KEY_SERVICE_ACCOUNT_NUMBER = "key_service_account_number";
    private static final String KEY_ASPECT_RATIO = "key_aspect_ratio";

    private PreferenceUtils() {
    }

    public static SharedPreferences getPrefs(Context context) {
        // The package name plus "_preferences" with MODE_PRIVATE is the name Android gives the
        // default preferences file, so values here are shared with
        // PreferenceManager.getDefaultSharedPreferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return getPrefs(BaseApp.getInstance());
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void clear() {
        // Removes every key in the file, including those other classes store, such as the current
        // profile id.
        prefs().edit().clear().apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * A key written with putInt throws ClassCastException here rather than being widened, so longs
     * must be stored with putLong.
     */
    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    /**
     * A long stored under the key, with an int default.
     */
    public static long getLong(String key, int defValue) {
        // Only the default is widened; for example getLong("cur_p", 0) reads the value
        // updateProfileParams stored with putLong.
        return getLong(key, (long) defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * @return the settings stored by setDeviceSetting, or null when none are stored
     */
    public static DeviceSetting getDeviceSetting() {
        String json = getString(KEY_DEVICE_SETTING, null);
        // Gson builds a new object on each call, so changes to the result are kept only if it is
        // passed back to setDeviceSetting.
        return json == null ? null : new Gson().fromJson(json, DeviceSetting.class);
    }

    /**
     * Null removes the stored settings.
     */
    public static void setDeviceSetting(DeviceSetting deviceSetting) {
        if (deviceSetting == null) {
            prefs().edit().remove(KEY_DEVICE_SETTING).apply();
        } else {
            // The whole object goes into one JSON string that replaces any earlier one.
            putString(KEY_DEVICE_SETTING, new Gson().toJson(deviceSetting));
        }
    }

    /**
     * Null settings, or settings without player settings, keep the stored ones.
     */
    public static void setPlayerSettings(DeviceSetting deviceSetting) {
        if (deviceSetting != null && deviceSetting.getPlayerSettings() != null) {
            // Only the nested player settings are stored, under their own key, so
            // getPlayerSettings still returns them after the device setting is removed.
            putString(KEY_PLAYER_SETTINGS, new Gson().toJson(deviceSetting.getPlayerSettings()));
        }
    }

    /**
     * @return the stored player settings; with none stored, every value is null
     */
    public static DeviceSetting.PlayerSettings getPlayerSettings() {
        String json = getString(KEY_PLAYER_SETTINGS, null);
        // With nothing stored, a fresh object is returned, so callers never get null.
        return json == null ? new DeviceSetting.PlayerSettings() : new Gson().fromJson(json, DeviceSetting.PlayerSettings.class);
    }

    /**
     * Only the values the server sends replace the stored ones.
     */
    public static void setPaymentSettings(DeviceSetting deviceSetting) {
        if (deviceSetting == null || deviceSetting.getPaymentSettings() == null) {
            return;
        }
        DeviceSetting.PaymentSettings settings = deviceSetting.getPaymentSettings();
        SharedPreferences.Editor editor = prefs().edit();
        // Each field is checked on its own, so a reply with only paymentText keeps the stored
        // rule, Russian text and image; all puts share one editor and one apply.
        if (settings.paymentRule != null) {
            // The null check also keeps the Integer from being unboxed as null, which would throw.
            editor.putInt(KEY_PAYMENT_RULE, settings.paymentRule);
        }
        if (settings.paymentText != null) {
            editor.putString(KEY_PAYMENT_TEXT, settings.paymentText);
        }
        if (settings.paymentTextRu != null) {
            editor.putString(KEY_PAYMENT_TEXT_RU, settings.paymentTextRu);
        }
        if (settings.paymentImage != null) {
            editor.putString(KEY_PAYMENT_IMAGE, settings.paymentImage);
        }
        editor.apply();
    }

    /**
     * @return the stored payment settings; values the server never sent come from the build
     */
    public static DeviceSetting.PaymentSettings getPaymentSettings() {
        DeviceSetting.PaymentSettings settings = new DeviceSetting.PaymentSettings();
        // Each value falls back on its own: with only paymentText stored, the rule, Russian text
        // and image come from BuildConfig.
        settings.paymentRule = getInt(KEY_PAYMENT_RULE, BuildConfig.PAYMENT_RULE);
        settings.paymentText = getString(KEY_PAYMENT_TEXT, BuildConfig.PAYMENT_TEXT);
        settings.paymentTextRu = getString(KEY_PAYMENT_TEXT_RU, BuildConfig.PAYMENT_TEXT_RU);
        settings.paymentImage = getString(KEY_PAYMENT_IMAGE, BuildConfig.PAYMENT_IMAGE);
        return settings;
    }

    public static void setLiveGamesPathSettings(DeviceSetting deviceSetting) {
        // An empty path from the server keeps the stored or build value.
        if (deviceSetting != null && !TextUtils.isEmpty(deviceSetting.getLiveGamesPath())) {
            putString(KEY_LIVE_GAMES_PATH, deviceSetting.getLiveGamesPath());
        }
    }

    /**
     * @return the live games address, or null when neither the server nor the build gives one
     */
    public static String getLiveGamesPathSettings() {
        String path = getString(KEY_LIVE_GAMES_PATH, BuildConfig.LIVE_GAMES_PATH);
        // An empty stored or build value becomes null, so callers need test only for null.
        return TextUtils.isEmpty(path) ? null : path;
    }

    public static void putKeyServiceAccountNumber(String serviceAccountNumber) {
        putString(KEY_SERVICE_ACCOUNT_NUMBER, serviceAccountNumber);
    }

    public static String getKeyServiceAccountNumber() {
        // Returns "" when no number is stored; storing null through putString removes the key, so
        // the result is "" again.
        return getString(KEY_SERVICE_ACCOUNT_NUMBER, "");
    }

    /**
     * Stores the default aspect ratio (0) for the player unless one is chosen already.
     */
    public static void setDefaultAspectRatioIfNotSet(Context context) {
        // Takes the file from the given context, unlike the other methods; a stored choice, even
        // 0, is never overwritten.
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains(KEY_ASPECT_RATIO)) {
            prefs.edit().putInt(KEY_ASPECT_RATIO, 0).apply();
        }
    }
}
