/*
 * Pictures of one content item, bound through the private fields under the keys logo, poster and
 * screenshots.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of a content item.
 */
public class MetaImage implements Serializable {
    private String logo;
    private String poster;
    /**
     * Starts as an empty list, so an answer without a screenshots key still leaves a list to
     * iterate over.
     */
    private List<String> screenshots = new ArrayList<>();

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

    /**
     * @return the screenshots' addresses, empty when the content has none
     */
    public List<String> getScreenshots() {
        return screenshots;
    }

    /**
     * A caller that passes null gets an empty list back from the getter afterwards.
     */
    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots == null ? new ArrayList<String>() : screenshots;
    }
}
