package tv.caldalin.android.sdk.sdp;

import java.util.Map;

/**
 * The SDP answered HTTP 401: the device is not authorized. additional carries the extra values of
 * the answer, such as demoAvailable.
 */
public class SdpHttpUnauthorizedException extends SdpException {
    private final Map<String, String> additional;

    public SdpHttpUnauthorizedException(Integer code, String message, Map<String, String> additional) {
        super(code, message);
        this.additional = additional;
    }

    public Map<String, String> getAdditional() {
        return additional;
    }
}
