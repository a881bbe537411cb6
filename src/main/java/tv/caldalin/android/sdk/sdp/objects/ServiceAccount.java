/*
 * Carries the linked account as plain fields with getter and setter pairs. isOss alone turns a
 * missing value into false; the other Boolean getters hand back null as it is, so callers must
 * handle it.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Currency;

/**
 * The account the device is linked to. unixtime is the server time of the answer, in milliseconds.
 */
public class ServiceAccount {
    private String serviceAccountNumber;
    private String login;
    private ServiceAccountState serviceAccountState;
    /**
     * Milliseconds since the epoch, so new Date(unixtime) gives the server time directly, with no
     * factor of 1000.
     */
    private Long unixtime;
    /**
     * java.util.Currency, so getCurrencyCode gives the ISO 4217 code, such as EUR.
     */
    private Currency currency;
    private Long locationId;
    private Boolean isTest;
    private Long productOfferId;
    private Boolean multiroom;
    private Boolean demo;
    /**
     * True for an account of the operator's own systems, signed in with the operator's token.
     */
    private Boolean oss;

    public String getServiceAccountNumber() {
        return serviceAccountNumber;
    }

    public void setServiceAccountNumber(String serviceAccountNumber) {
        this.serviceAccountNumber = serviceAccountNumber;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public ServiceAccountState getServiceAccountState() {
        return serviceAccountState;
    }

    public void setServiceAccountState(ServiceAccountState serviceAccountState) {
        this.serviceAccountState = serviceAccountState;
    }

    public Long getUnixtime() {
        return unixtime;
    }

    public void setUnixtime(Long unixtime) {
        this.unixtime = unixtime;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Boolean getIsTest() {
        return isTest;
    }

    public void setIsTest(Boolean isTest) {
        this.isTest = isTest;
    }

    public Long getProductOfferId() {
        return productOfferId;
    }

    public void setProductOfferId(Long productOfferId) {
        this.productOfferId = productOfferId;
    }

    public Boolean getMultiroom() {
        return multiroom;
    }

    public void setMultiroom(Boolean multiroom) {
        this.multiroom = multiroom;
    }

    public Boolean getDemo() {
        return demo;
    }

    public void setDemo(Boolean demo) {
        this.demo = demo;
    }

    /**
     * Boolean.TRUE.equals maps null and false alike to false, so an answer without oss counts as
     * not oss and this getter never throws.
     */
    public boolean isOss() {
        return Boolean.TRUE.equals(oss);
    }

    public void setOss(Boolean oss) {
        this.oss = oss;
    }
}
