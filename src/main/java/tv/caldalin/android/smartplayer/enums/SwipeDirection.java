/*
 * The two sides AnimatePlayerListener.onSwipe reports a swipe toward.
 */
package tv.caldalin.android.smartplayer.enums;

public enum SwipeDirection {
    LEFT, RIGHT
}
