/*
 * A demo screen where the user drags a label that is created in code, and the screen reacts to the
 * drag. The fragment listens to touches on both the root view and the label. Dragging the label
 * moves it by changing its RelativeLayout margins. The first move of each drag brings the devices
 * panel forward with a scale and fade animation, and lifting the finger sends it back. Each move
 * also shifts three eye views by offsets taken from stepped ranges of the finger position. While
 * the finger is over the first TV container, that container is highlighted. The grab offset is
 * stored on ACTION_DOWN and used on ACTION_MOVE. The isAlreadyShowed flag ties the move events to
 * the panel animation.
 */
package tv.caldalin.android.lime.mobile.animation;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;

public class AnimationFragment
        extends BaseFragment
        implements View.OnTouchListener{

    public static BaseFragment newInstance() {
        return new AnimationFragment();
    }

    public AnimationFragment() {
        super(IFrame.EMPTY);
    }

    @BindView(R.id.rootAnimationView)
    ViewGroup rootAnimationView;

    @BindView(R.id.viewRelativeTV1)
    ViewGroup viewRelativeTV1;

    @BindView(R.id.viewRelativeTV2)
    ViewGroup viewRelativeTV2;

    @BindView(R.id.viewRelativeTV3)
    ViewGroup viewRelativeTV3;

    TextView tView;

    @BindView(R.id.viewEyes1)
    View viewEyes1;

    @BindView(R.id.viewEyes2)
    View viewEyes2;

    @BindView(R.id.viewEyes3)
    View viewEyes3;

    @BindView(R.id.devicesLayout)
    ViewGroup devicesLayout;


    /**
     * Gap between the raw touch point and the label's left and top margins, recorded on
     * ACTION_DOWN so the label keeps its grab point instead of jumping its corner under the
     * finger. For example, a touch at raw X 300 with leftMargin 50 gives 250, and a later move to
     * X 320 sets leftMargin to 70.
     */
    private int _xDelta, _yDelta;

    /**
     * One reusable buffer for getLocationOnScreen, so inRegion allocates nothing on each move
     * event.
     */
    int[] mCoordBuffer = new int[2];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animations, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tView = new TextView(mContext);
        tView.setText("TextView!!!!!!!!");
        // The negative right and bottom margins let the 150x50 label extend past the parent's
        // right or bottom edge while dragged, instead of being squeezed by the layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(150, 50);
        layoutParams.leftMargin = 50;
        layoutParams.topMargin = 50;
        layoutParams.bottomMargin = -250;
        layoutParams.rightMargin = -250;
        tView.setLayoutParams(layoutParams);
        tView.setText("MOVE_ME");
        tView.setHeight(80);
        tView.setGravity(Gravity.CENTER);
        tView.setBackgroundColor((getResources().getColor(android.R.color.white)));
        tView.setTextColor((getResources().getColor(android.R.color.black)));

        // Both views report to onTouch. Touches on the label move it, and touches on either view
        // update the highlight and the lift animation.
        rootAnimationView.setOnTouchListener(this);
        tView.setOnTouchListener(this);
        rootAnimationView.addView(tView);

        // The zero-duration set puts the panel into its hidden pose at once: shifted to
        // translationX 10, half scale, alpha 0.1. The first drag's show animation starts from this
        // pose.
        devicesLayout.setAlpha(0.1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(devicesLayout, "translationX", 10),
                ObjectAnimator.ofFloat(devicesLayout, "scaleX", 1f, 0.5f),
                ObjectAnimator.ofFloat(devicesLayout, "scaleY", 1f, 0.5f),
                ObjectAnimator.ofFloat(devicesLayout, "alpha", 1f, 0.1f)

        );

        set.setDuration(0).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * True while the panel is in its shown pose. showAnimations sets it to true when it shows the
     * panel and false when it hides it, so the show animation starts only once per drag.
     */
    private boolean isAlreadyShowed;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates are used because the label moves under the finger. Its local
        // coordinates would shift with it and make the margin math drift.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Only the label is dragged, so a touch that starts on the root records no offset.
                if (view.getId() != rootAnimationView.getId()) {
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    _xDelta = X - lParams.leftMargin;
                    _yDelta = Y - lParams.topMargin;
                }
                break;
            }
            // A lift on either view hides the panel, even if it is already hidden.
            case MotionEvent.ACTION_UP:
                showAnimations(false);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (view.getId() != rootAnimationView.getId()) {
                    // This is called on every move, but the isAlreadyShowed guard starts the show
                    // animation only once until the next lift.
                    showAnimations(true);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.leftMargin = X - _xDelta;
                    layoutParams.topMargin = Y - _yDelta;
                    // The negative right and bottom margins are set again each move so the label
                    // keeps its size near the parent's edges.
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    view.setLayoutParams(layoutParams);
                    redrawEyesImage(X, Y);
                }
                // The view's tag marks whether the finger is inside. The toast and green
                // background then fire once on entering, and the white background is restored once
                // on leaving, rather than on every move.
                final boolean inRegion = inRegion(event.getRawX(), event.getRawY(), viewRelativeTV1);
                if (inRegion && viewRelativeTV1.getTag() == null) {
                    ToastUtils.show(mContext, viewRelativeTV1.toString());
                    Logger.d("inRegion");
                    viewRelativeTV1.setTag(true);
                    viewRelativeTV1.setBackgroundResource(android.R.color.holo_green_dark);
                } else if (inRegion == false && viewRelativeTV1.getTag() != null) {
                    Logger.d("outRegion");
                    viewRelativeTV1.setTag(null);
                    viewRelativeTV1.setBackgroundResource(android.R.color.white);
                }
                break;
        }
        // Returning true consumes every event, including ACTION_DOWN, so the following MOVE and UP
        // events keep arriving at this listener.
        rootAnimationView.invalidate();
        return true;
    }

    private void showAnimations(boolean isShow) {
        if (!isShow) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(devicesLayout, "translationX", 0),
                    ObjectAnimator.ofFloat(devicesLayout, "scaleX", 1f, 0.5f),
                    ObjectAnimator.ofFloat(devicesLayout, "scaleY", 1f, 0.5f),
                    ObjectAnimator.ofFloat(devicesLayout, "alpha", 1f, 0.1f)

            );

            set.setDuration(600).start();
            isAlreadyShowed = false;
        } else {
            if (isAlreadyShowed == false) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(devicesLayout, "translationX", -60),
                        ObjectAnimator.ofFloat(devicesLayout, "scaleX", 0.5f, 1f),
                        ObjectAnimator.ofFloat(devicesLayout, "scaleY", 0.5f, 1f),
                        ObjectAnimator.ofFloat(devicesLayout, "alpha", 0.1f, 1f)

                );

                set.setDuration(600).start();
                isAlreadyShowed = true;
            }
        }
    }

    /**
     * Compares against the view's on-screen rectangle with strict bounds, so a point exactly on an
     * edge counts as outside. A view at (100, 200) sized 50x40 contains (120, 220), but not (100,
     * 220).
     */
    private boolean inRegion(float x, float y, View descriptionContainer) {
        descriptionContainer.getLocationOnScreen(mCoordBuffer);
        return ((mCoordBuffer[0] + descriptionContainer.getWidth()) > x) &&
                ((mCoordBuffer[1] + descriptionContainer.getHeight()) > y) &&
                (mCoordBuffer[0] < x) && (mCoordBuffer[1] < y);
    }

    /**
     * Scales by densityDpi/160 and truncates toward zero. For example, 10 dp at 320 dpi gives 20
     * px.
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Builds a fresh 10x5 dp LinearLayout params object whose left and top margins come from the
     * touch position, and assigns that same object to all three eyes so they shift together.
     */
    private void redrawEyesImage(int X, int Y) {
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        Log.v("HEIGHT", "" + metrics.heightPixels);
        Log.v("WIDTH", "" + metrics.widthPixels);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(convertDpToPixel(10, getActivity()), convertDpToPixel(5, getActivity()));
        int Xmargin = 0;
        int Ymargin = 0;
        Log.v("X", "" + X);
        Log.v("Y", "" + Y);
        // Eye offsets grow stepwise with the touch position
        if (X >= 500) {
            if (X < 550) {
                Xmargin = 10;
            } else if (X < 600) {
                Xmargin = 15;
            } else if (X < 650) {
                Xmargin = 20;
            } else if (X < 700) {
                Xmargin = 25;
            } else if (X < 750) {
                Xmargin = 30;
            } else if (X < 800) {
                Xmargin = 35;
            } else if (X < 850) {
                Xmargin = 40;
            } else if (X < 900) {
                Xmargin = 45;
            } else if (X < 950) {
                Xmargin = 50;
            } else if (X < 1000) {
                Xmargin = 55;
            } else if (X < 1050) {
                Xmargin = 60;
            } else if (X < 1100) {
                Xmargin = 65;
            } else if (X < 1150) {
                Xmargin = 70;
            } else if (X < 1200) {
                Xmargin = 75;
            } else if (X < 1250) {
                Xmargin = 80;
            } else {
                Xmargin = 85;
            }
        }
        // Y uses 20 px bands with an inclusive upper bound. Y above 400 gives 95, Y 250 gives 55,
        // and Y of 20 or less gives 0. Values from 121 to 160 all map to 30.
        if (Y > 400) {
            Ymargin = 95;
        } else if (Y <= 400 && Y > 380) {
            Ymargin = 90;
        } else if (Y <= 380 && Y > 360) {
            Ymargin = 85;
        } else if (Y <= 360 && Y > 340) {
            Ymargin = 80;
        } else if (Y <= 340 && Y > 320) {
            Ymargin = 75;
        } else if (Y <= 320 && Y > 300) {
            Ymargin = 70;
        } else if (Y <= 300 && Y > 280) {
            Ymargin = 65;
        } else if (Y <= 280 && Y > 260) {
            Ymargin = 60;
        } else if (Y <= 260 && Y > 240) {
            Ymargin = 55;
        } else if (Y <= 240 && Y > 220) {
            Ymargin = 50;
        } else if (Y <= 220 && Y > 200) {
            Ymargin = 45;
        } else if (Y <= 200 && Y > 180) {
            Ymargin = 40;
        } else if (Y <= 180 && Y > 160) {
            Ymargin = 35;
        } else if (Y <= 160 && Y > 140 || Y <= 140 && Y > 120) {
            Ymargin = 30;
        } else if (Y <= 120 && Y > 100) {
            Ymargin = 25;
        } else if (Y <= 100 && Y > 80) {
            Ymargin = 20;
        } else if (Y <= 80 && Y > 60) {
            Ymargin = 15;
        } else if (Y <= 60 && Y > 40) {
            Ymargin = 10;
        } else if (Y <= 40 && Y > 20) {
            Ymargin = 5;
        } else {
            Ymargin = 0;
        }

        // Only the left and top margins carry the offset. The right and bottom margins stay 0.
        lParams.setMargins(Xmargin, Ymargin, 0, 0);
        viewEyes1.setLayoutParams(lParams);
        viewEyes2.setLayoutParams(lParams);
        viewEyes3.setLayoutParams(lParams);

        // Requests a redraw of the three TV containers after the eyes get their new layout params.
        viewRelativeTV1.invalidate();
        viewRelativeTV2.invalidate();
        viewRelativeTV3.invalidate();
    }
}
