package tv.caldalin.android.lime.mobile.db.domen;

import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;

/**
 * A network recording of the account, as the server lists it.
 */
public class RecordedProgramDomain {

    /**
     * The recording's status, by its number on the server.
     */
    public enum NPVRStatus {
        SCHEDULED, RECORDING, RECORDED
    }

    public NPVRRecord npvrRecord;
    /**
     * Whether the recording belongs to a series recording.
     */
    public boolean recSeries;

    public RecordedProgramDomain(NPVRRecord npvrRecord) {
        this.npvrRecord = npvrRecord;
        recSeries = npvrRecord.getEpg() != null && Boolean.TRUE.equals(npvrRecord.getEpg().getRecSeries());
    }

    public NPVRRecord getNpvrRecord() {
        return npvrRecord;
    }
}
