package tv.caldalin.android.lime.mobile.event;

/**
 * An error that closes the shown content once the user confirms it.
 */
public class ErrorDialogEvent {

    public final String errorMessage;

    public ErrorDialogEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
