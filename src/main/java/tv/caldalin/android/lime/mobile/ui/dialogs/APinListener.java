package tv.caldalin.android.lime.mobile.ui.dialogs;

/**
 * Told how a PIN prompt ended: the right PIN, a wrong one, or cancelled; only the right one needs
 * an answer.
 */
public interface APinListener {

    void onOkPin();

    default void onFalsePin() {
    }

    default void onCancelPin() {
    }
}
