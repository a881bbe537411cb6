package tv.caldalin.android.smartplayer.utils;

/**
 * Whether a rewind may pass the advertisement ahead of it. By default it may; otherwise it tells
 * how many seconds remain to the advertisement's end and where in the player the advertisement
 * starts.
 */
public class AdvertisementStatus {

    private boolean rewindAllow = true;
    private int secondToEnd;
    private long nearestAdvPlayerPosition;

    public boolean isRewindAllow() {
        return rewindAllow;
    }

    public void setRewindAllow(boolean rewindAllow) {
        this.rewindAllow = rewindAllow;
    }

    public int getSecondToEnd() {
        return secondToEnd;
    }

    public void setSecondToEnd(int secondToEnd) {
        this.secondToEnd = secondToEnd;
    }

    public long getNearestAdvPlayerPosition() {
        return nearestAdvPlayerPosition;
    }

    public void setNearestAdvPlayerPosition(long nearestAdvPlayerPosition) {
        this.nearestAdvPlayerPosition = nearestAdvPlayerPosition;
    }
}
