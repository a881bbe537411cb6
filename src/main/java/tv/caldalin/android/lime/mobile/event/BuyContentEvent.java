package tv.caldalin.android.lime.mobile.event;

/**
 * The user buys content through one of its purchase offers (purchaseOfferId); the main screen
 * sends the purchase to the server.
 */
public class BuyContentEvent {

    public final int requestCode;
    public final long contentId;
    public final String androidId;
    public final long contentPackageId;
    public final long ruleId;
    public final String name;
    public final boolean isAndroidContent;
    public final long purchaseOfferId;

    public BuyContentEvent(int requestCode, long contentId, String androidId, long contentPackageId, long ruleId,
                           String name, boolean isAndroidContent, long purchaseOfferId) {
        this.requestCode = requestCode;
        this.contentId = contentId;
        this.androidId = androidId;
        this.contentPackageId = contentPackageId;
        this.ruleId = ruleId;
        this.name = name;
        this.isAndroidContent = isAndroidContent;
        this.purchaseOfferId = purchaseOfferId;
    }
}
