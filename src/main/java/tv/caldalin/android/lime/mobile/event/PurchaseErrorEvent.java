package tv.caldalin.android.lime.mobile.event;

/**
 * A purchase was refused; isNotEnoughMoneyError when the account could not pay for it.
 */
public class PurchaseErrorEvent {

    public final boolean isNotEnoughMoneyError;

    public PurchaseErrorEvent(boolean isNotEnoughMoneyError) {
        this.isNotEnoughMoneyError = isNotEnoughMoneyError;
    }
}
