package tv.caldalin.android.sdk.sdp.objects;

/**
 * Language the SDP answers in, sent as its code (for example "en").
 */
public class Language {
    private final String code;

    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
