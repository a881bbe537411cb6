/*
 * One dictionary entry, bound field by field under the same JSON names. Entries of every kind
 * share this class, so the fields a kind does not use stay null.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * Dictionary entry (access level, genre, country, content provider, DRM resource, ...). The DRM
 * fields are set for DRM resources only.
 */
public class Dictionary {
    private Long id;
    private String name;
    private String externalId;
    private Integer sortOrder;
    /**
     * Like the two lists below, this is left null for entries that are not DRM resources, so check
     * it for null before unboxing.
     */
    private Boolean drmTokenNeeded;
    private List<String> drmLicenseServers;
    /**
     * Each element is built through the two-value creator that the mapper registers for
     * DrmAdditionalParam, from its paramName and paramValue keys.
     */
    private List<DrmAdditionalParam> drmAdditionalParams;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Boolean getDrmTokenNeeded() {
        return drmTokenNeeded;
    }

    public void setDrmTokenNeeded(Boolean drmTokenNeeded) {
        this.drmTokenNeeded = drmTokenNeeded;
    }

    public List<String> getDrmLicenseServers() {
        return drmLicenseServers;
    }

    public void setDrmLicenseServers(List<String> drmLicenseServers) {
        this.drmLicenseServers = drmLicenseServers;
    }

    public List<DrmAdditionalParam> getDrmAdditionalParams() {
        return drmAdditionalParams;
    }

    public void setDrmAdditionalParams(List<DrmAdditionalParam> drmAdditionalParams) {
        this.drmAdditionalParams = drmAdditionalParams;
    }
}
