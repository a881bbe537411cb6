package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;

/**
 * A trailer of a content item.
 */
public class MetaTrailer implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
