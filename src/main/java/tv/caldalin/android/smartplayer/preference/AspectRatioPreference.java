package tv.caldalin.android.smartplayer.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app-wide aspect ratio type of the video view and the size of the last video played, kept in
 * the app's shared preferences. Types: 0 fit the video, 1 fill the view, 2 16:9, 3 4:3.
 */
public class AspectRatioPreference {

    public static final int TYPE_FIT = 0;
    public static final int TYPE_FILL = 1;
    public static final int TYPE_16_9 = 2;
    public static final int TYPE_4_3 = 3;

    private static final String PREFERENCES = "smartplayer";
    private static final String KEY_TYPE = "aspect_ratio_type";
    private static final String KEY_WIDTH = "video_width";
    private static final String KEY_HEIGHT = "video_height";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static int getType(Context context) {
        return preferences(context).getInt(KEY_TYPE, TYPE_FIT);
    }

    /** Saves the video's display size: its width scaled by the pixel aspect ratio. */
    public static void saveVideoSize(Context context, int width, int height, float pixelWidthHeightRatio) {
        preferences(context).edit()
                .putInt(KEY_WIDTH, (int) (width * pixelWidthHeightRatio))
                .putInt(KEY_HEIGHT, height)
                .apply();
    }

    public static int getVideoWidth(Context context) {
        return preferences(context).getInt(KEY_WIDTH, 0);
    }

    public static int getVideoHeight(Context context) {
        return preferences(context).getInt(KEY_HEIGHT, 0);
    }
}
