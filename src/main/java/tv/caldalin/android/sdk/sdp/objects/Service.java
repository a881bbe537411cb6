/*
 * Carries one service of the account as plain fields, each with a getter and setter and no checks
 * or defaults, so any field the answer left out reads as null. Reference fields are stored as
 * given, so the caller and this object share them.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;
import java.util.List;

/**
 * A service (package) of the account.
 */
public class Service {
    private Long id;
    private ServiceType type;
    private String name;
    private String logo;
    private String description;
    /**
     * The Date objects are kept as given, not copied, so changing one outside also changes this
     * service.
     */
    private Date startDate;
    private Date endDate;
    private Integer price;
    /**
     * Boolean flags are null when unset; unboxing one into a boolean then throws
     * NullPointerException, so test them with Boolean.TRUE.equals.
     */
    private Boolean active;
    private Boolean canBeSubscribed;
    private Boolean accessByLock;
    private String externalId;
    /**
     * The list is kept as given: getParents hands back that same instance, so changes made to it
     * outside show here, and it is null until set.
     */
    private List<Long> parents;
    private String contentDeliveryRule;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ServiceType getType() {
        return type;
    }

    public void setType(ServiceType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getCanBeSubscribed() {
        return canBeSubscribed;
    }

    public void setCanBeSubscribed(Boolean canBeSubscribed) {
        this.canBeSubscribed = canBeSubscribed;
    }

    public Boolean getAccessByLock() {
        return accessByLock;
    }

    public void setAccessByLock(Boolean accessByLock) {
        this.accessByLock = accessByLock;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public List<Long> getParents() {
        return parents;
    }

    public void setParents(List<Long> parents) {
        this.parents = parents;
    }

    public String getContentDeliveryRule() {
        return contentDeliveryRule;
    }

    /**
     * Stored as a raw String with no check against any set of known rules.
     */
    public void setContentDeliveryRule(String contentDeliveryRule) {
        this.contentDeliveryRule = contentDeliveryRule;
    }
}
