/*
 * Fragment-based twin of the action-bar variant, with one difference: it measures
 * android.R.id.content on every onCreate instead of only when nothing is stored. The stored size
 * loaded in onCreate is therefore good only until the first layout pass, which overwrites
 * contentWidth and contentHeight and saves them. It has no clearLayoutSize.
 */
package tv.caldalin.android.smartplayer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;

import tv.caldalin.android.smartplayer.preference.ScreenSizePreference;

public class ContentSizeFragmentActivity extends FragmentActivity {
    protected static final String TAG = ContentSizeFragmentActivity.class.getSimpleName();
    protected static final String EXTRA_KEY_LAYOUT_HEIGHT = "bundle_key_layout_height";
    protected static final String EXTRA_KEY_LAYOUT_WIDTH = "extra_key_layout_width";

    public int contentHeight = 0;
    public int contentWidth = 0;
    private View content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the fields their stored values until the layout pass below replaces them.
        parseScreenSizePreference();
        getLayoutSize();
    }

    /**
     * Each extra is applied only when present. Any value set here is also overwritten once the
     * first layout is measured.
     */
    public void parseIntent(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_KEY_LAYOUT_HEIGHT)) {
            contentHeight = intent.getIntExtra(EXTRA_KEY_LAYOUT_HEIGHT, 0);
        }

        if (intent != null && intent.hasExtra(EXTRA_KEY_LAYOUT_WIDTH)) {
            contentWidth = intent.getIntExtra(EXTRA_KEY_LAYOUT_WIDTH, 0);
        }
    }

    public void parseScreenSizePreference() {
        ScreenSizePreference preference = ScreenSizePreference.fromPreferences(this);
        contentHeight = preference.height;
        contentWidth = preference.width;
    }

    /**
     * Only height and width change in the loaded preference. A JSONException is printed and
     * ignored, leaving the fields set but unsaved.
     */
    public void saveScreenSizePreference() {
        try {
            ScreenSizePreference preference = ScreenSizePreference.fromPreferences(this);
            preference.height = contentHeight;
            preference.width = contentWidth;
            preference.save(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No zero check here, so the content view is measured and saved on each creation.
     */
    private void getLayoutSize() {
        content = getWindow().getDecorView().findViewById(android.R.id.content);
        if (content != null) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentHeight = content.getHeight();
                    contentWidth = content.getWidth();
                    saveScreenSizePreference();

                    // Removing itself keeps the measurement to the first layout pass. The branch
                    // picks the method name available on the running API level.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }
}
