/*
 * Playback position of one content item for one profile. The SDP answer fills it through the
 * shared mapper's field binding, and code can also build one with the five-value constructor.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;

/**
 * Where playback of a content item stopped: value is in seconds.
 */
public class MediaPosition {
    /**
     * Bookmark and AudioTrackInfo keep the content id as a Long, but this class keeps it as a
     * String.
     */
    private String contentId;
    private String type;
    private Long value;
    private String action;
    private String profile;
    private String resourceId;
    private Date date;

    /**
     * Jackson needs this empty constructor to create the object before it writes the fields.
     */
    public MediaPosition() {
    }

    /**
     * Leaves resourceId and date null; set them afterwards when they are needed.
     */
    public MediaPosition(String contentId, String type, Long value, String action, String profile) {
        this.contentId = contentId;
        this.type = type;
        this.value = value;
        this.action = action;
        this.profile = profile;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getValue() {
        return value;
    }

    public void setValue(Long value) {
        this.value = value;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
