package tv.caldalin.android.sdk.sdp.objects;

/**
 * A recommendation banner: image, the content it opens (or an external URL) and how long it
 * shows, in seconds.
 */
public class RecomContent {
    private Long id;
    private String image;
    private String extUrl;
    private Integer duration;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getExtUrl() {
        return extUrl;
    }

    public void setExtUrl(String extUrl) {
        this.extUrl = extUrl;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
}
