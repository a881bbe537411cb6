package tv.caldalin.android.lime.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The eyes over a device's TV image in the devices list; they look after the finger, shifted by
 * the offset in pixels.
 */
public class DeviceEyeView extends ImageView {

    public DeviceEyeView(Context context) {
        super(context);
    }

    public DeviceEyeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffset(int x, int y) {
        setTranslationX(x);
        setTranslationY(y);
    }
}
