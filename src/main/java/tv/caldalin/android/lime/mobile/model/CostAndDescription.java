package tv.caldalin.android.lime.mobile.model;

import java.util.Date;

import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.sdk.sdp.objects.PurchaseAvailable;

/**
 * One way to get content: a purchase offer of a type (tvod, svod, avod, fvod) and cost in
 * hundredths, with the account's purchase of the content where it has one.
 */
public class CostAndDescription {

    private String type = "";
    private int cost;
    private long purchaseOfferId;
    private long serviceId;
    private long subscribeOptionsId;
    private long ruleId;
    private boolean active;
    private String description;
    private PurchaseAvailable purchaseAvailable;
    private MetaContentDomain metaContentDomain;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public long getPurchaseOfferId() {
        return purchaseOfferId;
    }

    public void setPurchaseOfferId(long purchaseOfferId) {
        this.purchaseOfferId = purchaseOfferId;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public long getSubscribeOptionsId() {
        return subscribeOptionsId;
    }

    public void setSubscribeOptionsId(long subscribeOptionsId) {
        this.subscribeOptionsId = subscribeOptionsId;
    }

    /**
     * @return the preview rule of the offer: the minutes that may be watched before buying, 0 for
     * none
     */
    public long getRuleId() {
        return ruleId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public PurchaseAvailable getPurchaseAvailable() {
        return purchaseAvailable;
    }

    public void setPurchaseAvailable(PurchaseAvailable purchaseAvailable) {
        this.purchaseAvailable = purchaseAvailable;
    }

    public MetaContentDomain getMetaContentDomain() {
        return metaContentDomain;
    }

    public void setMetaContentDomain(MetaContentDomain metaContentDomain) {
        this.metaContentDomain = metaContentDomain;
    }

    /**
     * @return true when the offer is in force or the account bought the content and its purchase
     * has not run out
     */
    public boolean isPurchased() {
        if (active) {
            return true;
        }
        if (purchaseAvailable == null) {
            return false;
        }
        Date endTime = purchaseAvailable.getEndTime();
        return endTime == null || endTime.getTime() > System.currentTimeMillis();
    }
}
