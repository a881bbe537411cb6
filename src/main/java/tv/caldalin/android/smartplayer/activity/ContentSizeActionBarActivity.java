/*
 * Activity base that knows the pixel size of its content area, which it keeps in public
 * contentWidth and contentHeight and persists through ScreenSizePreference. onCreate loads the
 * stored size first. Only when both stored values are zero does it wait for the first layout pass,
 * read the size of android.R.id.content, and save it. clearLayoutSize zeroes and saves both
 * values, so the next onCreate measures again. parseIntent lets the caller override either value
 * from intent extras.
 */
package tv.caldalin.android.smartplayer.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;

import tv.caldalin.android.smartplayer.preference.ScreenSizePreference;

public class ContentSizeActionBarActivity extends AppCompatActivity {
    public static final String TAG = ContentSizeActionBarActivity.class.getSimpleName();
    protected static final String EXTRA_KEY_LAYOUT_HEIGHT = "bundle_key_layout_height";
    protected static final String EXTRA_KEY_LAYOUT_WIDTH = "extra_key_layout_width";

    public int contentHeight = 0;
    public int contentWidth = 0;
    private View content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before getLayoutSize, which reads the fields this fills to decide whether to
        // measure.
        parseScreenSizePreference();
        getLayoutSize();
    }

    /**
     * Not called from onCreate, so the caller decides whether intent extras override the stored
     * size. Each extra is applied only if present. A missing intent or extra leaves the field
     * unchanged.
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
     * Loads the current preference, replaces only height and width, and saves it. A JSONException
     * is printed and swallowed, so the fields keep the new values even if they were not saved.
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

    private void getLayoutSize() {
        // Measures only when both stored values are zero. For example, a stored 1080x1920 skips
        // measuring, while 0x0 measures on the first layout.
        if (contentHeight == 0 && contentWidth == 0) {
            content = getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null) {
                content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        contentHeight = content.getHeight();
                        contentWidth = content.getWidth();
                        saveScreenSizePreference();

                        // The listener removes itself after its first call, so the size is read
                        // and saved once. APIs before Jelly Bean only offer the older
                        // removeGlobalOnLayoutListener name.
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

    /**
     * Saving zeros makes the next onCreate take the measuring branch again.
     */
    public void clearLayoutSize() {
        contentHeight = 0;
        contentWidth = 0;
        saveScreenSizePreference();
    }
}
