/*
 * Names the app's layout modes, each with a label resource; valuesByPhoneAndTablet offers only the
 * phone and tablet modes and leaves STB_MODE out.
 */
package tv.caldalin.android.lime.mobile.enums;

import tv.caldalin.android.lime.mobile.R;

public enum EAppMode {
    PHONE_MODE(R.string.settings_app_mode_phone),
    TABLET_MODE(R.string.settings_app_mode_tablet),
    STB_MODE(R.string.empty_str);

    private int mStrResId;

    EAppMode(int strResId) {
        mStrResId = strResId;
    }

    public int getStrResId() {
        return mStrResId;
    }

    public static EAppMode[] valuesByPhoneAndTablet() {
        return new EAppMode[] {PHONE_MODE, TABLET_MODE};
    }

}
