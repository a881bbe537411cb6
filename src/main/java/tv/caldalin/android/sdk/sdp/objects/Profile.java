/*
 * Account profile bound field by field by the shared mapper; of its members, only getIdString
 * derives a value.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * A profile of the account. The purchase rights are 0 (not allowed), 1 (PIN asked) or 2 (allowed).
 */
public class Profile {
    private Long id;
    private String name;
    /**
     * Held as text, so a PIN such as 0042 keeps its leading zeros when the answer sends it as a
     * string.
     */
    private String pin;
    private Boolean pinEnable;
    private Long currentAccessLevelId;
    /**
     * Both rights take 0, 1 or 2, as the class comment lists, but the value is not checked here,
     * so any other number passes through unchanged.
     */
    private Integer vodPurchaseRights;
    private Integer servicesPurchaseRights;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Boolean getPinEnable() {
        return pinEnable;
    }

    public void setPinEnable(Boolean pinEnable) {
        this.pinEnable = pinEnable;
    }

    public Long getCurrentAccessLevelId() {
        return currentAccessLevelId;
    }

    public void setCurrentAccessLevelId(Long currentAccessLevelId) {
        this.currentAccessLevelId = currentAccessLevelId;
    }

    public Integer getVodPurchaseRights() {
        return vodPurchaseRights;
    }

    public void setVodPurchaseRights(Integer vodPurchaseRights) {
        this.vodPurchaseRights = vodPurchaseRights;
    }

    public Integer getServicesPurchaseRights() {
        return servicesPurchaseRights;
    }

    public void setServicesPurchaseRights(Integer servicesPurchaseRights) {
        this.servicesPurchaseRights = servicesPurchaseRights;
    }

    /**
     * String.valueOf picks its Object overload for a Long, so id 42 gives "42" and a null id gives
     * the text "null" rather than throwing.
     */
    public String getIdString() {
        return String.valueOf(id);
    }
}
