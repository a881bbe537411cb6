package tv.caldalin.android.lime.mobile.utils;

import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;

public final class CheckCatalogUtil {

    private CheckCatalogUtil() {
    }

    /**
     * @return true when the program works with the united (UC) content catalog
     */
    public static boolean isUCCatalog() {
        return BaseBuildConfigConstants.UNITED_CATALOG;
    }
}
