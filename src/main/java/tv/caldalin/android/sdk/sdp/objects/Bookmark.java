package tv.caldalin.android.sdk.sdp.objects;

/**
 * A bookmark in a content item: value is the position in seconds, updateTime in milliseconds.
 */
public class Bookmark {
    public Long contentId;
    public String type;
    public Long value;
    public Long profileId;
    public String comment;
    public String uuid;
    public Long updateTime;
}
