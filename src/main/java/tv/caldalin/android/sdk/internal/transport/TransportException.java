package tv.caldalin.android.sdk.internal.transport;

import tv.caldalin.android.sdk.SdkException;

/**
 * The SDP could not be reached or its answer could not be read.
 */
public class TransportException extends SdkException {
    public TransportException(String message) {
        super(message);
    }

    public TransportException(Throwable cause) {
        super(cause);
    }
}
