package tv.caldalin.android.lime.mobile.utils;

import android.os.Build;

public final class LanguageUtility {

    private LanguageUtility() {
    }

    /**
     * @return true when the device runs the given API level or a later one
     */
    public static boolean isAtLeastVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}
