package tv.caldalin.android.lime.mobile.utils;

import android.os.Parcel;

/**
 * Parcel reads that tolerate values written as null.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    /**
     * @return the next string, or "" where null was written
     */
    public static String readString(Parcel in) {
        String value = in.readString();
        return value == null ? "" : value;
    }
}
