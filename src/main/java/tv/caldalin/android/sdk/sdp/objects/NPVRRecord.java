package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * A network recording. status indexes the application's NPVR status list; validToDate is in
 * seconds.
 */
public class NPVRRecord {
    private Long id;
    private EPG epg;
    private Integer status;
    private Long validToDate;
    private List<String> unsupportedDeviceTypes;
    private int incMin;
    private int decMin;
    private String dvrProgramUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public EPG getEpg() {
        return epg;
    }

    public void setEpg(EPG epg) {
        this.epg = epg;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getValidToDate() {
        return validToDate;
    }

    public void setValidToDate(Long validToDate) {
        this.validToDate = validToDate;
    }

    public List<String> getUnsupportedDeviceTypes() {
        return unsupportedDeviceTypes;
    }

    public void setUnsupportedDeviceTypes(List<String> unsupportedDeviceTypes) {
        this.unsupportedDeviceTypes = unsupportedDeviceTypes;
    }

    /** Minutes recorded after the programme's end. */
    public int getIncMin() {
        return incMin;
    }

    /** Minutes recorded before the programme's start. */
    public int getDecMin() {
        return decMin;
    }

    /** The address the recording plays from. */
    public String getDvrProgramUrl() {
        return dvrProgramUrl;
    }
}
