package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.text.TextUtils;

import tv.caldalin.android.lime.mobile.content.MetaDataManager;

/**
 * Builds the full address of a server image and keeps the size a screen shows it at.
 */
public class IconFetcher {

    private final int imageWidth;
    private final int imageHeight;

    private IconFetcher(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * For an image scaled to fit width x height.
     */
    public static IconFetcher buildItemResize(Context context, int width, int height) {
        return new IconFetcher(width, height);
    }

    /**
     * For an image cropped to width x height.
     */
    public static IconFetcher buildItemCrop(Context context, int width, int height) {
        return new IconFetcher(width, height);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * @return the address as given when it is absolute, else relative to the server's image
     * address; null for none
     */
    public String fullUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return MetaDataManager.Companion.getImageURL() + url;
    }

    public String fullUrlByWidth(String url) {
        return fullUrl(url);
    }

    public String fullUrlMaxDim(String url) {
        return fullUrl(url);
    }
}
