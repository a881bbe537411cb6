/*
 * One content provider of a content item, linking the provider id with the MetaAsset files it
 * offers; the mapper binds both fields by name.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;
import java.util.List;

/**
 * A content provider of a content item with its assets.
 */
public class MetaProvider implements Serializable {
    private Long providerId;
    private List<MetaAsset> assets;

    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    public List<MetaAsset> getAssets() {
        return assets;
    }

    public void setAssets(List<MetaAsset> assets) {
        this.assets = assets;
    }
}
