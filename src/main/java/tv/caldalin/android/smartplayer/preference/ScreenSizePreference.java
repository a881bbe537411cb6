/*
 * Keeps a width and height as one JSON object string under a single key of a private shared
 * preferences file. fromPreferences gives 0 x 0 when the key is absent or its JSON cannot be read,
 * and save replaces the stored object.
 */
package tv.caldalin.android.smartplayer.preference;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The measured size of the content area, kept as JSON in the app's shared preferences.
 */
public class ScreenSizePreference {

    private static final String PREFERENCES = "smartplayer";
    private static final String KEY = "screen_size";

    public int width;
    public int height;

    /** The stored size, or 0 x 0 when none was stored. */
    public static ScreenSizePreference fromPreferences(Context context) {
        ScreenSizePreference preference = new ScreenSizePreference();
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                preference.width = object.getInt("width");
                preference.height = object.getInt("height");
            } catch (JSONException e) {
                preference.width = 0;
                preference.height = 0;
            }
        }
        return preference;
    }

    public void save(Context context) throws JSONException {
        // JSONObject.put is declared to throw JSONException, so the caller must handle it even
        // though int values are accepted.
        String json = new JSONObject().put("width", width).put("height", height).toString();
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY, json).apply();
    }
}
