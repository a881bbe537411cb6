/*
 * Holds one quota answer as plain fields with a getter and setter each; nothing is checked or
 * derived, so every value, the flags included, comes back null until it is set.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * NPVR quota of a service, in seconds.
 */
public class QuotaStatus {
    private Integer serviceId;
    /**
     * A Boolean, not a boolean: null when unset, and unboxing null throws NullPointerException, so
     * compare with Boolean.TRUE.
     */
    private Boolean quotaUnlimited;
    /**
     * Limit and used share a unit, so they compare directly.
     */
    private Long quotaLimit;
    private Long quotaUsed;
    private Long quotaEnabled;

    public Integer getServiceId() {
        return serviceId;
    }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public Boolean getQuotaUnlimited() {
        return quotaUnlimited;
    }

    public void setQuotaUnlimited(Boolean quotaUnlimited) {
        this.quotaUnlimited = quotaUnlimited;
    }

    public Long getQuotaLimit() {
        return quotaLimit;
    }

    public void setQuotaLimit(Long quotaLimit) {
        this.quotaLimit = quotaLimit;
    }

    public Long getQuotaUsed() {
        return quotaUsed;
    }

    public void setQuotaUsed(Long quotaUsed) {
        this.quotaUsed = quotaUsed;
    }

    public Long getQuotaEnabled() {
        return quotaEnabled;
    }

    public void setQuotaEnabled(Long quotaEnabled) {
        this.quotaEnabled = quotaEnabled;
    }
}
