/*
 * Holds one channel's data: identity, display fields, stream and DVR URLs with their DRM types and
 * ids, package and subject id lists, time-shift, network-recording and pause-live flags,
 * advertising settings and a ban window. Nearly all members are plain getter and setter pairs with
 * no checks. Identity is the id alone, shared by equals and hashCode. isTstvStillRecordingOnServer
 * is the one method with logic, checking tstvDuration against the current clock.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * Serializable, so every field, the DRMToken list included, takes part in Java serialization.
 */
public class Channel implements Serializable {
    Integer sortOrder;
    Long id;
    String name;
    String description;
    String logo;
    Long accessLevelId;
	Integer accessLevelSortOrder;
    Integer num;
    Integer streamAspectRatio;
    Double zoomRatio;
    String url;
    String dvrUrl;
    String poster;
    String nPVRChannelID;
    /**
     * Boxed flags such as this one, tstvActive, npvrActive, pauseliveActive and nonSkipAdv stay
     * null until set, so callers that unbox them must handle null.
     */
    Boolean isActive;
    /**
     * The id lists are stored and returned as the same list objects that were passed in, and are
     * null until set.
     */
    List<Long> packages;
    List<Long> npvrpackages;
    List<Long> tstvpackages;
    String drmType;
    String dvrDrmType;
    Long drmId;
    Long dvrDrmId;
    List<Long> subjects;
    Boolean tstvActive;
    Boolean npvrActive;
    Boolean pauseliveActive;
    List<DRMToken> drmTokens;
    // Non skip adv settings
    Boolean nonSkipAdv;
    /**
     * Primitive, so it reads 0 until set rather than null.
     */
    int skipAdvSecTimeout;
    // Time Shift TV duration (in seconds)
    int tstvDuration;
    /**
     * The ban window bounds are primitive and read 0 until set; equals, hashCode and toString
     * ignore them.
     */
    long startBanTime;
    long endBanTime;

    public Integer getSortOrder() { return sortOrder; }
    public void setSortOrder(Integer sortOrder) { this.sortOrder = sortOrder; }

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

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Long getAccessLevelId() {
        return accessLevelId;
    }

    public void setAccessLevelId(Long accessLevelId) {
        this.accessLevelId = accessLevelId;
    }

    public Integer getAccessLevelSortOrder() {
        return accessLevelSortOrder;
    }

    public void setAccessLevelSortOrder(Integer accessLevelSortOrder) {
        this.accessLevelSortOrder = accessLevelSortOrder;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }
    public Integer getStreamAspectRatio() {
        return streamAspectRatio;
    }

    public void setStreamAspectRatio(Integer streamAspectRatio) {
        this.streamAspectRatio = streamAspectRatio;
    }

    public Double getZoomRatio() {
        return zoomRatio;
    }

    public void setZoomRatio(Double zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getDvrUrl() {
        return dvrUrl;
    }
    public void setDvrUrl(String dvrUrl) {
        this.dvrUrl = dvrUrl;
    }
    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getnPVRChannelID() {
        return nPVRChannelID;
    }

    public void setnPVRChannelID(String nPVRChannelID) {
        this.nPVRChannelID = nPVRChannelID;
    }

    /**
     * Reads the isActive field; the accessor drops the is prefix.
     */
    public Boolean getActive() {
        return isActive;
    }
    public void setActive(Boolean active) {
        isActive = active;
    }

    public List<Long> getPackages() {
        return packages;
    }
    public void setPackages(List<Long> packages) {
        this.packages = packages;
    }

    public String getDrmType() {
        return drmType;
    }

    public void setDrmType(String drmType) {
        this.drmType = drmType;
    }

    public String getDvrDrmType() {
        return dvrDrmType;
    }

    public void setDvrDrmType(String dvrDrmType) {
        this.dvrDrmType = dvrDrmType;
    }

    public void setDrmId(Long drmId) {
        this.drmId = drmId;
    }

    public Long getDrmId() {
        return drmId;
    }
    /**
     * Writes dvrDrmId, not drmId, although the parameter is named drmId.
     */
    public void setDvrDrmId(Long drmId) {
        this.dvrDrmId = drmId;
    }
    public Long getDvrDrmId() {
        return dvrDrmId;
    }
    public List<Long> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<Long> subjects) {
        this.subjects = subjects;
    }

    public List<Long> getNpvrpackages() {
        return npvrpackages;
    }

    public void setNpvrpackages(List<Long> npvrpackages) {
        this.npvrpackages = npvrpackages;
    }

    public List<Long> getTstvpackages() {
        return tstvpackages;
    }

    public void setTstvpackages(List<Long> tstvpackages) {
        this.tstvpackages = tstvpackages;
    }

    public Boolean getTstvActive() {
        return tstvActive;
    }

    public void setTstvActive(Boolean tstvActive) {
        this.tstvActive = tstvActive;
    }

    public Boolean getPauseliveActive() {
        return pauseliveActive;
    }

    public void setPauseliveActive(Boolean pauseliveActive) {
        this.pauseliveActive = pauseliveActive;
    }

    public Boolean getNpvrActive() {
        return npvrActive;
    }

    public void setNpvrActive(Boolean npvrActive) {
        this.npvrActive = npvrActive;
    }

    public List<DRMToken> getDrmTokens() {
        return drmTokens;
    }

    public void setDrmTokens(List<DRMToken> drmTokens) {
        this.drmTokens = drmTokens;
    }

    /**
     * Returns the boxed value, so it is null when the flag was never set.
     */
    public Boolean isNonSkipAdv() {
        return nonSkipAdv;
    }

    public void setNonSkipAdv(Boolean nonSkipAdv) {
        this.nonSkipAdv = nonSkipAdv;
    }

    public int getSkipAdvSecTimeout() {
        return skipAdvSecTimeout;
    }

    public void setSkipAdvSecTimeout(int skipAdvSecTimeout) {
        this.skipAdvSecTimeout = skipAdvSecTimeout;
    }

    public int getTstvDuration() {
        return tstvDuration;
    }

    public void setTstvDuration(int tstvDuration) {
         this.tstvDuration = tstvDuration;
    }

    public void setStartBanTime(long startBanTime) {
         this.startBanTime = startBanTime;
    }

    public void setEndBanTime(long endBanTime) {
         this.endBanTime = endBanTime;
    }

    public long getStartBanTime() {
         return this.startBanTime;
    }

    public long getEndBanTime() {
        return this.endBanTime;
    }

    /**
     * Two channels are equal when their ids match, whatever their other fields hold. For example,
     * channels with id 5 but different names compare equal, and two channels with null ids are
     * also equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        Channel channel = (Channel) object;

        return id != null ? id.equals(channel.id) : channel.id == null;
    }

    /**
     * Tells whether a program starting at programCatchupStart, in epoch milliseconds as compared
     * with the calendar's clock, is still inside the time-shift window. With tstvDuration 3600 and
     * the clock at 10,000,000 ms, the cutoff is 6,400,000. A start of 6,000,000 returns false, one
     * of 7,000,000 returns true, and a start equal to the cutoff also returns true.
     */
    public boolean isTstvStillRecordingOnServer(long programCatchupStart) {
        if (tstvDuration == -1) {
            // server records all events
            return true;
        }
        // Multiplying by 1000L makes the product long, so large durations in seconds cannot
        // overflow int. With tstvDuration 0, only starts at or after the current time return true.
        if (programCatchupStart < (Calendar.getInstance().getTimeInMillis() - tstvDuration * 1000L)) {
            // event already deleted on server
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hashes only the id, matching equals; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Lists most fields but leaves out the access level sort order, both DRM ids, tstvDuration and
     * the ban window.
     */
    @Override
    public String toString() {
        return "Channel{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", description='" + description + '\'' +
            ", logo='" + logo + '\'' +
            ", accessLevelId=" + accessLevelId +
            ", num=" + num +
            ", sortOrder =" + sortOrder +
            ", streamAspectRatio=" + streamAspectRatio +
            ", zoomRatio=" + zoomRatio +
            ", url='" + url + '\'' +
            ", dvrUrl='" + dvrUrl + '\'' +
            ", poster='" + poster + '\'' +
            ", nPVRChannelID='" + nPVRChannelID + '\'' +
            ", isActive=" + isActive +
            ", packages=" + packages +
            ", npvrpackages=" + npvrpackages +
            ", tstvpackages=" + tstvpackages +
            ", drmType='" + drmType + '\'' +
            ", dvrDrmType='" + dvrDrmType + '\'' +
            ", subjects=" + subjects +
            ", tstvActive=" + tstvActive +
            ", pauseliveActive=" + pauseliveActive +
            ", npvrActive=" + npvrActive +
            ", drmTokens=" + drmTokens +
            ", nonSkipAdv=" + nonSkipAdv +
            ", skipAdvSecTimeout=" + skipAdvSecTimeout +
            '}';
    }
}
