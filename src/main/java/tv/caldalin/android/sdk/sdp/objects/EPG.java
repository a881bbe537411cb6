/*
 * One programme of a channel as the SDP sends it; NPVRRecord also carries one under its epg key.
 * The shared mapper writes the private fields by name, and the class is Serializable so programmes
 * can pass through Java serialization.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A programme of a channel.
 */
public class EPG implements Serializable {
    private Long id;
    private Long channelId;
    private String name;
    private String description;
    /**
     * Both dates arrive as epoch milliseconds and Jackson turns each number into a Date; an end
     * 5400000 after the start makes a 90-minute programme.
     */
    private Date startDate;
    private Date endDate;
    private Long accessLevelId;
    private String logo;
    /**
     * Kept as text, so the value is held as the answer gives it rather than parsed into a number.
     */
    private String seriesNumber;
    /**
     * Both flags are boxed: when the answer omits them they stay null, which is not the same as an
     * explicit false.
     */
    private Boolean recordable;
    private Boolean recSeries;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(Long accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }

    public void setSeriesNumber(String seriesNumber) {
        this.seriesNumber = seriesNumber;
    }

    public Boolean getRecordable() {
        return recordable;
    }

    public void setRecordable(Boolean recordable) {
        this.recordable = recordable;
    }

    public Boolean getRecSeries() {
        return recSeries;
    }

    public void setRecSeries(Boolean recSeries) {
        this.recSeries = recSeries;
    }
}
