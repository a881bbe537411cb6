package tv.caldalin.android.lime.mobile.services;

/**
 * The account's services changed through a subscription; success false with the server's
 * message when it was refused.
 */
public class ServicesUpdatedEvent {

    /**
     * Told how a subscription ended.
     */
    public interface Callback {
        void onResult(boolean success, String message);
    }

    public final boolean success;
    public final String message;

    public ServicesUpdatedEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
