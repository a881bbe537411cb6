package tv.caldalin.android.lime.mobile.ui.base.utils;

import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;

/**
 * Gives a screen its hosting activity as the main screen (phone or tablet), which opens the
 * program's screens.
 */
public class AppContextCaster<T extends ABaseActivity> {

    private final T activity;

    public AppContextCaster(T activity) {
        this.activity = activity;
    }

    public BaseTabletActivity castTablet() {
        return (BaseTabletActivity) activity;
    }
}
