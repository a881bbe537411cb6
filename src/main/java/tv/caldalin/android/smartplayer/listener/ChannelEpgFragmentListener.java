package tv.caldalin.android.smartplayer.listener;

import java.util.Date;

/**
 * The channel screen the player reports its programme changes to.
 */
public interface ChannelEpgFragmentListener {
    void setPlayedEpgIdAndResetProgress(long playedEpgId);

    void setPlayedEpgProgress(int seek);

    void switchToEpg(int epgType, long epgId, Date catchUpTime);
}
