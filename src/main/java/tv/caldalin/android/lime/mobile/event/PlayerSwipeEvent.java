package tv.caldalin.android.lime.mobile.event;

import tv.caldalin.android.smartplayer.enums.SwipeDirection;

/**
 * A swipe on the channel player, which switches to the neighbouring channel.
 */
public class PlayerSwipeEvent {

    public final SwipeDirection direction;

    public PlayerSwipeEvent(SwipeDirection direction) {
        this.direction = direction;
    }
}
