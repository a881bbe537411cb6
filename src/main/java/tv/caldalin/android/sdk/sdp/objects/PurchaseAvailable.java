package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;

/**
 * A bought content item and until when it stays available (endTime null: for ever).
 */
public class PurchaseAvailable {
    private Long id;
    private Date endTime;
    private Content content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /** The content item bought and its provider. */
    public static class Content {
        private Long providerId;
        private String providerExternalId;

        public Long getProviderId() {
            return providerId;
        }

        public String getProviderExternalId() {
            return providerExternalId;
        }
    }
}
