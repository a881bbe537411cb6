package tv.caldalin.android.lime.mobile.event;

/**
 * A channel chosen in a channel list (or by a swipe on the player). actionPlayer: 0 or 1 play it,
 * 2 opens it with the player disabled.
 */
public class SelectedChannelEvent {

    public final long channelId;
    public final int duration;
    public final int actionPlayer;
    public final long categoryId;
    public final int position;

    public SelectedChannelEvent(long channelId, int duration, int actionPlayer) {
        this(channelId, duration, actionPlayer, 0, 0);
    }

    public SelectedChannelEvent(long channelId, int duration, int actionPlayer, long categoryId, int position) {
        this.channelId = channelId;
        this.duration = duration;
        this.actionPlayer = actionPlayer;
        this.categoryId = categoryId;
        this.position = position;
    }
}
