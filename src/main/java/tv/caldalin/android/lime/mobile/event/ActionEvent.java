package tv.caldalin.android.lime.mobile.event;

/**
 * A request to a shown screen.
 */
public class ActionEvent {

    public enum Action {
        DISABLE_WATCH_BUTTON_FOR_SERIALS
    }

    public final Action action;

    public ActionEvent(Action action) {
        this.action = action;
    }
}
