package tv.caldalin.android.smartplayer.utils;

/**
 * A width and height in pixels, also used for a point (x as width, y as height).
 */
public class IntSizeUtils {

    private final int width;
    private final int height;

    public IntSizeUtils(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
