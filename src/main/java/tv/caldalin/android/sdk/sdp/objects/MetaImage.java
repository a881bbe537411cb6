package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;

/**
 * Pictures of a content item.
 */
public class MetaImage implements Serializable {
    private String logo;
    private String poster;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }
}
