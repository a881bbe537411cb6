package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Random;

import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;

/**
 * Base of the program's screens: each knows the frame it lives in and its hosting activity.
 */
public abstract class BaseFragment extends Fragment {

    public static final Random RANDOM = new Random();

    protected final IFrame mFrame;
    public ABaseActivity mContext;
    /**
     * While set, the back key does not leave this screen.
     */
    protected boolean mBackLocked = false;
    /**
     * The screen's layout and its title, set by each screen in onCreate; 0 means none.
     */
    protected int mResIdLayout = 0;
    protected int mResIdTitle = 0;
    protected final ContextCaster mContextCaster = new ContextCaster();

    /**
     * The hosting activity seen as the main screen it is.
     */
    public class ContextCaster {
        public BaseTabletActivity castTablet() {
            return (BaseTabletActivity) mContext;
        }
    }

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
     * Sets the activity's toolbar for this screen: its title.
     */
    protected void updateToolBar() {
        if (mResIdTitle != 0 && mContext != null) {
            mContext.setTitle(mResIdTitle);
        }
    }

    /**
     * Called when the screen's data should be read again.
     */
    public void onFragmentUpdateData() {
    }

    /**
     * Names the screen for accessibility services.
     */
    protected void updateToolbarContentDescription(String description) {
        if (getView() != null) {
            getView().setContentDescription(description);
        }
    }
}
