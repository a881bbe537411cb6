package tv.caldalin.android.lime.mobile.ui.dialogs;

/**
 * Told how a PIN prompt ended: the right PIN, a wrong one, or cancelled.
 */
public abstract class APinListener {

    public abstract void onOkPin();

    public abstract void onFalsePin();

    public abstract void onCancelPin();
}
