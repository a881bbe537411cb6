package tv.caldalin.android.smartplayer.managers;

/**
 * Values the player keeps for the whole app: the size the video view was last measured with.
 */
public class ProjectVariablesManager {

    private int lastWidth;
    private int lastHeight;

    public int getLastWidth() {
        return lastWidth;
    }

    public void setLastWidth(int lastWidth) {
        this.lastWidth = lastWidth;
    }

    public void setLastHeight(int lastHeight) {
        this.lastHeight = lastHeight;
    }
}
