package tv.caldalin.android.sdk.sdp.objects;

/**
 * A way to buy a content item: its price, the service and subscribe option it belongs to, and
 * whether it is already active (bought).
 */
public class PurchaseOffer {
    private Long id;
    private String type;
    private Integer price;
    private Long serviceId;
    private Long subscribeOptionsId;
    private boolean active;
    private Content content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public Long getSubscribeOptionsId() {
        return subscribeOptionsId;
    }

    public void setSubscribeOptionsId(Long subscribeOptionsId) {
        this.subscribeOptionsId = subscribeOptionsId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /** The content item the offer sells. */
    public static class Content {
        private Long contentId;

        public Long getContentId() {
            return contentId;
        }
    }
}
