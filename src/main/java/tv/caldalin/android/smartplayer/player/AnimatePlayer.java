/*
 * Moves and scales the video frame view in response to drag gestures, easing it toward target
 * values each time update() is called. The drag handlers set endPosition and endScale. Each
 * update() call moves currentPosition and currentScale part of the remaining distance and writes
 * them to the view's margins and scale. When a drag ends and the listener accepts the release, the
 * target switches to stbPosition at scale zero, with time-based speed. Vertical swipes can adjust
 * brightness or volume, and horizontal swipes are reported on release; hide, stop and destroy
 * clear the stb mode and reset the listener.
 */
package tv.caldalin.android.smartplayer.player;

import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.enums.SwipeDirection;
import tv.caldalin.android.smartplayer.listener.AnimatePlayerListener;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;
import tv.caldalin.android.smartplayer.utils.Quaternion;

public abstract class AnimatePlayer extends Player {
    /**
     * Drag offsets are divided by this, so target margins reach at most half the view size over 9;
     * for a view 1080 wide that is 540 / 9 = 60.
     */
    public static final float POSITION_SCALE = 9.0f;
    public static final String TAG = AnimatePlayer.class.getSimpleName();
    /**
     * If more than a second passes between updates, including the first call while lastUpdateTime
     * is still 0, deltaTime falls back to the 10 ms step.
     */
    public static final int MILLS_IN_ONE_SECOND = 1000;
    public static final int THREAD_SLEEP_MILLISECONDS = 10;

    private final int SWIPE_THRESHOLD = 100;
    /**
     * The finger must move more than 20 px in X or Y from the first drag point before the drag
     * animation starts.
     */
    private final int START_POSITION_OFFSET_MAX = 20;

    /**
     * Drag speed is fixed at 0.04 * 10 = 0.4 of the remaining distance per update; stb speed
     * scales with elapsed time, e.g. 0.0018 * 16 ms = 0.0288.
     */
    public static final float ANIMATION_DIVIDER_DRAG = 0.04f;
    public static final float ANIMATION_DIVIDER_STB = 0.0018f;

    /**
     * Scale speeds follow the same scheme: 0.005 * 10 = 0.05 per drag update, and 0.001 *
     * deltaTime in stb mode.
     */
    public static final float SCALE_DIVIDER_STB = 0.001f;
    public static final float SCALE_DIVIDER_DRAG = 0.005f;

    public boolean dragAnimationEnable = false;
    public boolean stbAnimationEnable = false;

    private boolean onDragPlayerStart = false;

    public boolean positionUpdate = false;
    public boolean scaleUpdate = false;

    /**
     * Set from the view only while a drag animates; update() does nothing while either is zero, so
     * no animation runs before the first animated drag move.
     */
    private int width = 0;
    private int height = 0;

    public final float SCALE_MAX = 1.0f;
    public final float SCALE_DRAG = 0.95f;
    public final float SCALE_STB = 0.0f;

    /**
     * Only X and Y are read or written on these values.
     */
    private Quaternion startPosition = new Quaternion(1,0,0,0);
    private Quaternion currentPosition = new Quaternion(1,0,0,0);
    private Quaternion endPosition = new Quaternion(1,0,0,0);
    private Quaternion stbPosition = new Quaternion(1,0,0,0);

    /**
     * X holds one scale factor that setScale applies to both axes.
     */
    private Quaternion currentScale = new Quaternion(1,1,0,0);
    private Quaternion endScale = new Quaternion(1,1,0,0);

    private long lastUpdateTime;
    private long deltaTime;

    private ConstraintLayout videoAnimate;

    private AnimatePlayerListener playOnOnTouchListener;

    private float dragPlayerPositionX;
    private float dragPlayerPositionY;
    private boolean isUIVolumeBrightnessBySwipeEnabled;

    public AnimatePlayer(final FragmentActivity activity, final View root, final PlayerScreenUtils playerScreenUtils, final String playerId) {
        super(activity, root, playerScreenUtils, playerId);

        // setPosition and setVideoAnimateSize cast this view's layout params to
        // FrameLayout.LayoutParams, so its parent has to be a FrameLayout.
        videoAnimate = this.container.findViewById(R.id.video_frame);

        myMediaController.setSubtitles(this.container.findViewById(R.id.subtitles));

        isUIVolumeBrightnessBySwipeEnabled = playerScreenUtils.isUIVolumeBrightnessBySwipeEnabled;
    }

    public void setPlayOnOnTouchListener(AnimatePlayerListener playOnOnTouchListener) {
        this.playOnOnTouchListener = playOnOnTouchListener;
    }

    @Override
    protected void updatePlayerLayout() {
        // Zeroes the margins to recentre the frame; endPosition is left as is, so a later update()
        // can move it again.
        currentPosition.X = 0;
        currentPosition.Y = 0;
        setPosition(currentPosition);
    }

    @Override
    public void onDragPlayerStart(View v, MotionEvent event) {
        // Kept apart from startPosition: these coordinates are the reference for the swipe checks.
        dragPlayerPositionX = event.getX();
        dragPlayerPositionY = event.getY();
    }

    @Override
    public void onDragPlayer(View v, MotionEvent event) {
        // Nothing happens while the stb animation runs or the listener reports animation
        // unavailable.
        if(playerListener.isAnimateAvailable() && !stbAnimationEnable) {

            if(!dragAnimationEnable) {
                // The first move event records the anchor, and later events compare against it.
                if(!onDragPlayerStart) {
                    startPosition.X = event.getX();
                    startPosition.Y = event.getY();
                    onDragPlayerStart = true;
                } else {
                    if (Math.abs(startPosition.X - event.getX()) > START_POSITION_OFFSET_MAX ||
                            Math.abs(startPosition.Y - event.getY()) > START_POSITION_OFFSET_MAX) {

                        // Past the threshold, the scale target drops to 0.95, and the same event,
                        // changed to ACTION_DOWN, is passed on so the listener sees a gesture
                        // start.
                        dragAnimationEnable = true;

                        endScale.X = SCALE_DRAG;

                        if(playOnOnTouchListener != null) {
                            event.setAction(MotionEvent.ACTION_DOWN);
                            playOnOnTouchListener.onTouch(v, event);
                        }
                    }
                }

            } else {
                if(playOnOnTouchListener != null) {
                    playOnOnTouchListener.onTouch(v, event);
                }

                width = v.getWidth();
                height = v.getHeight();

                // Target is the touch offset from the view centre, clamped and scaled: width 1000,
                // x 900 gives 400 / 9 ≈ 44; x 1200 is clamped to 500, giving ≈ 56.
                endPosition.X = scalePosition(event.getX() - width / 2, width / 2);
                endPosition.Y = scalePosition(event.getY() - height / 2, height / 2);
            }
            if(isUIVolumeBrightnessBySwipeEnabled) {
                // Only vertical movement of more than 100 px since the last reference point
                // counts.
                if (Math.abs(event.getY() - dragPlayerPositionY) > SWIPE_THRESHOLD) {
                    boolean leftSide = false;
                    boolean rightSide = false;

                    // A 50 px band on each side of the middle is a dead zone where neither control
                    // applies.
                    if (event.getX() < (v.getWidth() / 2 - 50)) {
                        // on the left side
                        leftSide = true;
                    } else if (event.getX() > (v.getWidth() / 2 + 50)) {
                        // on the right side
                        rightSide = true;
                    }

                    // Movement as a percentage of view height, positive when the finger moves up:
                    // height 2000, up 300 px gives 15.
                    int delta = (int) ((dragPlayerPositionY - event.getY()) / v.getHeight() * 100);

                    if (leftSide) {
                        controlBrightness(delta);
                    } else if (rightSide) {
                        controlVolume(delta);
                    }
                    // Moves the reference so the next step is measured from here, not from the
                    // press point.
                    dragPlayerPositionY = event.getY();
                }
            }
        }
    }

    @Override
    public void onDragPlayerFinished(View v, MotionEvent event) {
        if(playerListener.isAnimateAvailable() && !stbAnimationEnable) {
            // Clears the drag state and sends the frame back toward the origin.
            onDragPlayerStart = false;
            dragAnimationEnable = false;

            endPosition.X = 0;
            endPosition.Y = 0;

            // With no listener, the scale is restored and the overlay hidden at once.
            if(playOnOnTouchListener == null) {
                endScale.X = SCALE_MAX;
                volumeOrBrightnessBlock.setVisibility(View.GONE);
                return;
            }

            if(playOnOnTouchListener.onTouch(v, event)) {
                stbAnimationEnable = true;
                stbPosition.X = event.getX() - this.width / 2;
                stbPosition.Y = event.getY() - this.height / 2;

                // Turns the listener's screen coordinates into offsets from the container centre:
                // touch x 700, container left 100, width 1000 gives 700 - 100 - 500 = 100.
                int[] location = new int[2];
                container.getLocationOnScreen(location);

                IntSizeUtils touchPosition = playOnOnTouchListener.getTouchPosition(event);

                stbPosition.X = touchPosition.getWidth() - location[0] - this.width / 2;
                stbPosition.Y = touchPosition.getHeight() - location[1] - this.height / 2;

                // A zero scale target makes the frame shrink away while it moves toward the touch
                // point.
                endScale.X = SCALE_STB;
            } else {
                endScale.X = SCALE_MAX;
            }

            // Release X is compared with press X: pressed at 500 and released at 300 gives LEFT.
            if(Math.abs(event.getX() - dragPlayerPositionX) > SWIPE_THRESHOLD) {
                SwipeDirection direction = dragPlayerPositionX > event.getX() ? SwipeDirection.LEFT : SwipeDirection.RIGHT;
                playOnOnTouchListener.onSwipe(direction);
            }
            // The overlay is hidden after 500 ms, posted on the current thread's looper.
            if(volumeOrBrightnessBlock.getVisibility() == View.VISIBLE) {
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                volumeOrBrightnessBlock.setVisibility(View.GONE);
                            }
                        }, 500);
            }
        }
    }

    /**
     * side is the percentage delta; the value returned by the controller is shown in the overlay.
     */
    protected void controlBrightness(final int side) {
        int value = myMediaController.addBrightnessValue(side);
        showVolumeOrBrightnessView(false, value);
    }

    protected void controlVolume(final int side) {
        int value = myMediaController.addSeekBarVolume(side);
        showVolumeOrBrightnessView(true, value);
    }

    @Override
    public void hidePlayer() {
        super.hidePlayer();
        stbAnimationEnable = false;
        if(playOnOnTouchListener != null) {
            playOnOnTouchListener.resetAnimation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stbAnimationEnable = false;
        if(playOnOnTouchListener != null) {
            playOnOnTouchListener.resetAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stbAnimationEnable = false;
        if(playOnOnTouchListener != null) {
            playOnOnTouchListener.resetAnimation();
        }
    }

    /**
     * Clamps value to plus or minus max, then divides by POSITION_SCALE.
     */
    private float scalePosition(float value, float max) {
        if(Math.abs(value)>max) {
            return (value>0 ? max : -max)/POSITION_SCALE;
        } else {
            return value/POSITION_SCALE;
        }
    }

    public void calculateDeltaTme() {
        if(System.currentTimeMillis() - lastUpdateTime > MILLS_IN_ONE_SECOND) {
            deltaTime = THREAD_SLEEP_MILLISECONDS;
        } else {
            deltaTime = System.currentTimeMillis() - lastUpdateTime;
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    public boolean update() {
        calculateDeltaTme();

        if(!stbAnimationEnable) {
            // Drag mode uses fixed per-call speeds that ignore deltaTime.
            return update(endPosition, ANIMATION_DIVIDER_DRAG*THREAD_SLEEP_MILLISECONDS, SCALE_DIVIDER_DRAG*THREAD_SLEEP_MILLISECONDS);
        } else {
            return update(stbPosition, ANIMATION_DIVIDER_STB*deltaTime, SCALE_DIVIDER_STB*deltaTime);
        }
    }

    public boolean update(Quaternion endPosition, float positionSpeed, float scaleSpeed) {
        // Position counts as settled within 1 px and scale within 0.01; the method returns false
        // when both are settled or the size is unknown, true when a step was applied.
        positionUpdate = Math.abs(endPosition.X-currentPosition.X)>1 || Math.abs(endPosition.Y-currentPosition.Y)>1;
        scaleUpdate = Math.abs((endScale.X-currentScale.X))>0.01;

        if(!(positionUpdate || scaleUpdate) || width == 0 || height == 0) {
            return false;
        }

        if(positionUpdate) {
            currentPosition = slerp(currentPosition, endPosition, positionSpeed);
            setPosition(currentPosition);
        }

        if(scaleUpdate) {
            currentScale = slerp(currentScale, endScale, scaleSpeed);
            setScale(currentScale);
        }

        return true;
    }

    /**
     * Linear interpolation done in place on origin, which is also returned; with alpha 0.4, going
     * from 0 to 50 gives 20, then 32, then 39.2.
     */
    private Quaternion slerp(Quaternion origin, Quaternion destination, float alpha) {
        origin.X = origin.X + (destination.X-origin.X)*alpha;
        origin.Y = origin.Y + (destination.Y-origin.Y)*alpha;

        return origin;
    }

    /**
     * Casting to int truncates fractional positions to whole-pixel margins.
     */
    public void setPosition(Quaternion position) {
        FrameLayout.LayoutParams vp = (FrameLayout.LayoutParams) videoAnimate.getLayoutParams();

        vp.leftMargin = (int)position.X;
        vp.topMargin = (int)position.Y;
        videoAnimate.setLayoutParams(vp);
    }

    /**
     * X is applied to both axes, so scaling stays uniform.
     */
    public void setScale(Quaternion scale) {
        videoAnimate.setScaleX(scale.X);
        videoAnimate.setScaleY(scale.X);
    }

    @Override
    public void setVideoAnimateSize(final boolean isFullscreen, final boolean isRightScroll) {
        if(videoAnimate != null) {
            FrameLayout.LayoutParams vp = (FrameLayout.LayoutParams) videoAnimate.getLayoutParams();

            if (isFullscreen) {
                // The frame is sized to twice the screen or preview dimensions and centred by
                // gravity.
                vp.width = playerScreenUtils.getScreenSizeWithoutStatusBarAndNavigationBar().getWidth() * 2;
                vp.height = playerScreenUtils.getScreenSizeWithoutStatusBarAndNavigationBar().getHeight() * 2;
            } else {
                // Preview index 1 is used when scrolled right, otherwise index 0.
                final int mainPreviewIndex = isRightScroll ? 1 : 0;
                vp.width = playerScreenUtils.getPreviewWidth(mainPreviewIndex) * 2;
                vp.height = playerScreenUtils.getPreviewHeight(mainPreviewIndex) * 2;
            }

            vp.gravity = Gravity.CENTER;

            videoAnimate.setLayoutParams(vp);
        }
    }
}
