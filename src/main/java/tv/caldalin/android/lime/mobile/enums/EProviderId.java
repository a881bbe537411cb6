package tv.caldalin.android.lime.mobile.enums;

/**
 * Content providers the program treats specially, by their external id.
 */
public enum EProviderId {
    MEGOGO("MEGOGO");

    private final String mName;

    EProviderId(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
