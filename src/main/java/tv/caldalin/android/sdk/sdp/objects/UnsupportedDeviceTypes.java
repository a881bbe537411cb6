package tv.caldalin.android.sdk.sdp.objects;

/**
 * Device types the SDP names when a recording cannot be watched on them, with their display
 * names.
 */
public enum UnsupportedDeviceTypes {
    STB("Set-top box"),
    OTTSTB("OTT set-top box"),
    SMARTTV("Smart TV"),
    ANDROID("Android"),
    IPAD("iPad"),
    IPHONE("iPhone"),
    PC("Computer");

    private final String displayName;

    UnsupportedDeviceTypes(String displayName) {
        this.displayName = displayName;
    }

    /** The display name of a type the SDP sent; an unknown type is shown as it came. */
    public static String getDeviceType(String type) {
        for (UnsupportedDeviceTypes value : values()) {
            if (value.name().equalsIgnoreCase(type)) {
                return value.displayName;
            }
        }
        return type;
    }
}
