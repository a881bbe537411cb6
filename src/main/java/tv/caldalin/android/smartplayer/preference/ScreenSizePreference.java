package tv.caldalin.android.smartplayer.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The measured size of the content area, kept as JSON in the player's preferences.
 */
public class ScreenSizePreference {

    private static final String PREFS = "smartplayer";
    private static final String KEY = "screen_size";

    public int height;
    public int width;

    public static ScreenSizePreference fromPreferences(Context context) {
        ScreenSizePreference preference = new ScreenSizePreference();
        String json = prefs(context).getString(KEY, null);
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                preference.height = object.optInt("height");
                preference.width = object.optInt("width");
            } catch (JSONException e) {
                // a broken value counts as no stored size
            }
        }
        return preference;
    }

    public void save(Context context) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("height", height);
        object.put("width", width);
        prefs(context).edit().putString(KEY, object.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
