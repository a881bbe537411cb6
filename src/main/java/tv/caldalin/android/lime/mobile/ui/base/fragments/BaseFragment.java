package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Random;

import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;

/**
 * Base of the program's screens: each knows the frame it lives in and its hosting activity.
 */
public abstract class BaseFragment extends Fragment {

    public static final Random RANDOM = new Random();

    protected final IFrame mFrame;
    protected ABaseActivity mContext;
    /**
     * While set, the back key does not leave this screen.
     */
    protected boolean mBackLocked = false;

    public BaseFragment(IFrame frame) {
        mFrame = frame;
    }

    public boolean isBackLocked() {
        return mBackLocked;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (ABaseActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolBar();
    }

    /**
     * Sets the activity's toolbar for this screen.
     */
    protected void updateToolBar() {
    }
}
