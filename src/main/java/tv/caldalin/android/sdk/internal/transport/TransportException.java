package tv.caldalin.android.sdk.internal.transport;

import tv.caldalin.android.sdk.SdkException;

/**
 * The SDP could not be reached or its answer could not be read. A failure's message names this
 * class before its cause, which is how the splash tells a connection failure from a server's text.
 */
public class TransportException extends SdkException {
    public TransportException(String message) {
        super(message);
    }

    public TransportException(Throwable cause) {
        super(TransportException.class.getSimpleName() + ": " + cause, cause);
    }
}
