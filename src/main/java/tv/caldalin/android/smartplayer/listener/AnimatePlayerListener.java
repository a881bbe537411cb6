package tv.caldalin.android.smartplayer.listener;

import android.view.MotionEvent;
import android.view.View;

import tv.caldalin.android.smartplayer.enums.SwipeDirection;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;

/**
 * Hears the drags on the player view. onTouch returning true on release means the player is to
 * fly to the touch point (getTouchPosition, on screen).
 */
public interface AnimatePlayerListener {
    boolean onTouch(View v, MotionEvent event);

    IntSizeUtils getTouchPosition(MotionEvent event);

    void onSwipe(SwipeDirection direction);

    void resetAnimation();
}
