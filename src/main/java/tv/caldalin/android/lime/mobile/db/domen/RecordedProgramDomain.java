/*
 * Pairs a network recording from the server with the name and logo of its channel, copied once
 * when the object is made. The EPG id and series flag are read from the recording's own programme,
 * and setRecSeries writes into that programme, so it changes the wrapped NPVRRecord itself. The
 * selected flag is kept in memory only.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;

/**
 * A network recording of the account with the channel it is recorded from.
 */
public class RecordedProgramDomain {

    /**
     * The server's recording states, in the order of its status codes.
     */
    public enum NPVRStatus {
        /**
         * Each state carries the string resource that names it.
         */
        ACTIVE(R.string.record_status_active),
        CANCELED_BY_TIME(R.string.record_canceled_time),
        RECORDED(R.string.record_status_recorded),
        CANCELED_BY_USER(R.string.record_canceled_user),
        ERROR(R.string.record_canceled_error);

        private final int stringRes;

        NPVRStatus(int stringRes) {
            this.stringRes = stringRes;
        }

        public int getStringRes() {
            return stringRes;
        }
    }

    private final NPVRRecord npvrRecord;
    private final String channelName;
    private final String channelLogo;
    private boolean selected;

    public RecordedProgramDomain(NPVRRecord npvrRecord, ChannelDomain channel) {
        this.npvrRecord = npvrRecord;
        // A null channel gives an empty name and a null logo, so a recording whose channel is
        // unknown can still be shown.
        channelName = channel == null ? "" : channel.channel.getName();
        channelLogo = channel == null ? null : channel.channel.getLogo();
    }

    public NPVRRecord getNpvrRecord() {
        return npvrRecord;
    }

    public String getEhannelName() {
        return channelName;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public long getEpgId() {
        // Reads through the recording's programme, which must be present, otherwise this throws
        // NullPointerException.
        return npvrRecord.getEpg().getId();
    }

    public boolean getRecSeries() {
        // A null series flag counts as false.
        return Boolean.TRUE.equals(npvrRecord.getEpg().getRecSeries());
    }

    public void setRecSeries(boolean recSeries) {
        // Sets the flag on the wrapped record's programme, so any other holder of the same
        // NPVRRecord sees the change.
        npvrRecord.getEpg().setRecSeries(recSeries);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
