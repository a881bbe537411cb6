/*
 * One playable file of a content item, listed under a MetaProvider's assets and bound field by
 * field, with each JSON key equal to its field name.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;

/**
 * A playable file of a content item at a provider.
 */
public class MetaAsset implements Serializable {
    private Long id;
    /**
     * The key must match playURL exactly, so renaming this field, even only its case, stops the
     * address from being read.
     */
    private String playURL;
    private Integer duration;
    private String drmType;
    private Long drmId;
    private Long drmAssetId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlayURL() {
        return playURL;
    }

    public void setPlayURL(String playURL) {
        this.playURL = playURL;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getDrmType() {
        return drmType;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    public Long getDrmId() {
        return drmId;
    }

    public void setDrmId(Long drmId) {
        this.drmId = drmId;
    }

    public Long getDrmAssetId() {
        return drmAssetId;
    }

    public void setDrmAssetId(Long drmAssetId) {
        this.drmAssetId = drmAssetId;
    }
}
