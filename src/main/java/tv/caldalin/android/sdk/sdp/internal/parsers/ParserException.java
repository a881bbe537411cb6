package tv.caldalin.android.sdk.sdp.internal.parsers;

/**
 * An SDP answer does not have the expected shape.
 */
public class ParserException extends Exception {
    public ParserException(String message) {
        super(message);
    }
}
