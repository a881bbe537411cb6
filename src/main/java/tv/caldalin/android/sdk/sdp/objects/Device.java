/*
 * Multiroom device entry that the shared mapper binds through its private fields. Any key the
 * answer leaves out keeps its field null, so every getter here may return null.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * A device linked to the same account (multiroom).
 */
public class Device {
    private String uid;
    private String deviceType;
    private String terminalName;
    /**
     * Boxed, so a missing flag stays null rather than turning into false.
     */
    private Boolean playing;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public Boolean getPlaying() {
        return playing;
    }

    public void setPlaying(Boolean playing) {
        this.playing = playing;
    }
}
