/*
 * A second demo screen with a test button that toggles the devices panel between a hidden pose and
 * a shown pose. The button's tag holds the toggle state. Moving a finger over the root view
 * highlights the first device item while the pointer is above it. onActivityCreated registers the
 * touch listener, prepares two alpha animations and puts the panel into its hidden pose with a
 * zero-duration animator set. The generated binding class wires up the views and the click
 * handler.
 */
package tv.caldalin.android.lime.mobile.animation;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;

public class AnimationFragment2
        extends BaseFragment
        implements View.OnTouchListener{

    public static BaseFragment newInstance() {
        return new AnimationFragment2();
    }

    public AnimationFragment2() {
        super(IFrame.EMPTY);
    }

    @BindView(R.id.rootAnimationView)
    ViewGroup rootAnimationView;


    @BindView(R.id.smallLayout)
    ViewGroup smallLayout;

    @BindView(R.id.devicesLayout)
    ViewGroup devicesLayout;

    @BindView(R.id.deviceItem1)
    ViewGroup deviceItem1;

    @BindView(R.id.deviceItem2)
    ViewGroup deviceItem2;

    @BindView(R.id.deviceItem3)
    ViewGroup deviceItem3;


    private int _xDelta, _yDelta;

    /**
     * One reusable buffer for getLocationOnScreen, filled on every inRegion call.
     */
    int[] mCoordBuffer = new int[2];

    private Rect rect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animation2, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        rootAnimationView.setOnTouchListener(this);


        // Puts the panel into the hidden pose: translationX 10, half scale, alpha 0.1. This is the
        // pose that the first click's show animation starts from.
        devicesLayout.setAlpha(0.1f);
        initAnimationShow();
        initAnimationHide();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(devicesLayout, "translationX", 10),
                ObjectAnimator.ofFloat(devicesLayout, "scaleX", 1f, 0.5f),
                ObjectAnimator.ofFloat(devicesLayout, "scaleY", 1f, 0.5f),
                ObjectAnimator.ofFloat(devicesLayout, "alpha", 1f, 0.1f)
        );

        set.setDuration(0).start();
    }

    /**
     * Built in onActivityCreated. They fade between 0.1 and 1 over 1000 ms after a 300 ms delay.
     * Because fillAfter is set, the end alpha stays after they finish.
     */
    AlphaAnimation animationShow;
    AlphaAnimation animationHide;

    private void initAnimationShow() {
        animationShow = new AlphaAnimation(0.1f, 1f);
        animationShow.setDuration(1000);
        animationShow.setStartOffset(300);
        animationShow.setFillAfter(true);
    }

    private void initAnimationHide() {
        animationHide = new AlphaAnimation(1f, 0.1f);
        animationHide.setDuration(1000);
        animationHide.setStartOffset(300);
        animationHide.setFillAfter(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A null tag means the panel is hidden, so the first click shows it and the next click hides
     * it. The tag flips before the animation starts, so a click during a running animation
     * reverses the toggle. The new set then snaps scale and alpha to its fixed start values.
     */
    @OnClick(R.id.btnTest)
    public void click(View view) {
        if (view.getTag() != null) {
            view.setTag(null);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(devicesLayout, "translationX", 0),
                    ObjectAnimator.ofFloat(devicesLayout, "scaleX", 1f, 0.5f),
                    ObjectAnimator.ofFloat(devicesLayout, "scaleY", 1f, 0.5f),
                    ObjectAnimator.ofFloat(devicesLayout, "alpha", 1f, 0.1f)

            );

            set.setDuration(600).start();
        } else {
            view.setTag(true);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(devicesLayout, "translationX", -60),
                    ObjectAnimator.ofFloat(devicesLayout, "scaleX", 0.5f, 1f),
                    ObjectAnimator.ofFloat(devicesLayout, "scaleY", 0.5f, 1f),
                    ObjectAnimator.ofFloat(devicesLayout, "alpha", 0.1f, 1f)
            );

            set.setDuration(600).start();
        }
    }

    View nowView = null;

    boolean inRegion = false;
    /**
     * Only the root view is registered, and only ACTION_MOVE does any work. Returning true on
     * ACTION_DOWN keeps the following move events coming.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                final boolean inRegion = inRegion(event.getRawX(), event.getRawY(), deviceItem1);
                // The view's tag marks whether the pointer is inside, so the toast and dark green
                // background fire once on entering. The light green background is restored once on
                // leaving.
                if (inRegion && deviceItem1.getTag() == null) {
                    ToastUtils.show(mContext, deviceItem1.toString());
                    Logger.d("inRegion");
                    deviceItem1.setTag(true);
                    deviceItem1.setBackgroundResource(android.R.color.holo_green_dark);
                } else if (inRegion == false && deviceItem1.getTag() != null) {
                    Logger.d("outRegion");
                    deviceItem1.setTag(null);
                    deviceItem1.setBackgroundResource(android.R.color.holo_green_light);
                }
                break;
        }
        return true;
    }

    private void runBestAnimation() {

    }

    /**
     * Strict bounds against the view's on-screen rectangle. A point exactly on an edge counts as
     * outside.
     */
    private boolean inRegion(float x, float y, View descriptionContainer) {
        descriptionContainer.getLocationOnScreen(mCoordBuffer);
        return ((mCoordBuffer[0] + descriptionContainer.getWidth()) > x) &&
                ((mCoordBuffer[1] + descriptionContainer.getHeight()) > y) &&
                (mCoordBuffer[0] < x) && (mCoordBuffer[1] < y);
    }

}
