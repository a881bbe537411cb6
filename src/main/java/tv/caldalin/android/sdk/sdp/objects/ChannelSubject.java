/*
 * Channel category read from SDP answers. The shared mapper fills these private fields directly by
 * name, so each field name is the JSON key it reads, and the getters and setters play no part in
 * binding.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Channel category.
 */
public class ChannelSubject {
    private Long id;
    private String name;
    private String logo;
    private Integer sortOrder;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
