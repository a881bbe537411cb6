package tv.caldalin.android.sdk.sdp;

import tv.caldalin.android.sdk.SdkException;

/**
 * The SDP answered with an error. code is the SDP error code from the answer, null when the
 * exception wraps another failure.
 */
public class SdpException extends SdkException {
    private Integer code;

    public SdpException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public SdpException(Throwable cause) {
        super(cause);
        if (cause instanceof SdpException) {
            code = ((SdpException) cause).getCode();
        }
    }

    public Integer getCode() {
        return code;
    }
}
