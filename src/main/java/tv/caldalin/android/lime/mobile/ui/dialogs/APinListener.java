package tv.caldalin.android.lime.mobile.ui.dialogs;

/**
 * Told how a PIN prompt ended: the right PIN, a wrong one, or cancelled.
 */
public abstract class APinListener {

    public abstract void onOkPin();

    /**
     * A wrong PIN; by default nothing follows.
     */
    public void onFalsePin() {
    }

    /**
     * The prompt was cancelled; by default nothing follows.
     */
    public void onCancelPin() {
    }
}
