package tv.caldalin.android.sdk.sdp.objects;

/**
 * State of the account the device is linked to.
 */
public enum ServiceAccountState {
    ACTIVE("active"),
    BLOCKED("partially blocked"),
    FULLBLOCKED("fully blocked"),
    TRIALCLOSED("trial closed"),
    CLOSED("closed"),
    DELETED("deleted");

    private final String text;

    ServiceAccountState(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
