package tv.caldalin.android.sdk;

/**
 * Base of every error the SDK reports to the application: transport failures, SDP error answers
 * and unreadable responses.
 */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }

    public SdkException(Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
    }
}
