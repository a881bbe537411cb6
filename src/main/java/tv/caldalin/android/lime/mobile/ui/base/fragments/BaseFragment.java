package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Random;

import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;

/**
 * Base of the program's screens: each knows the frame it lives in and its hosting activity.
 */
public abstract class BaseFragment extends Fragment {

    public static final Random RANDOM = new Random();

    protected final IFrame mFrame;
    public ABaseActivity mContext;
    protected final ContextCaster mContextCaster = new ContextCaster();
    public final String mTag = getClass().getSimpleName();
    /**
     * The layout the screen inflates, and its title: a string resource, or a text that wins over
     * it.
     */
    protected int mResIdLayout;
    protected int mResIdTitle;
    protected String mResStringTitle;
    /**
     * The id of the screen's own loader on the activity's loader manager.
     */
    protected int mCustomRandomIdLoader = RANDOM.nextInt(Integer.MAX_VALUE);
    /**
     * While set, the back key does not leave this screen.
     */
    protected boolean mBackLocked = false;
    /**
     * Whether the screen's bus subscribers are registered while it is resumed (see onResume).
     */
    protected boolean mListensToBus = false;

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

    /**
     * A screen with mListensToBus set receives bus events while it is resumed (other screens
     * register themselves where they need to).
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mListensToBus) {
            BusProvider.getInstanceBus().register(this);
        }
        updateToolBar();
    }

    @Override
    public void onPause() {
        if (mListensToBus) {
            BusProvider.getInstanceBus().unregister(this);
        }
        super.onPause();
    }

    /**
     * Sets the activity's toolbar for this screen.
     */
    protected void updateToolBar() {
        updateToolbarTitle();
    }

    /**
     * Shows the screen's title in the toolbar; a screen without a title leaves it as it is.
     */
    protected void updateToolbarTitle() {
        if (mContext == null || mFrame == IFrame.TABLET_MENU) {
            return;
        }
        if (mResStringTitle != null) {
            mContext.setTitle(mResStringTitle);
        } else if (mResIdTitle != 0) {
            mContext.setTitle(mResIdTitle);
        }
    }

    /**
     * Names the screen in the toolbar for accessibility services.
     */
    protected void updateToolbarContentDescription(String description) {
        View toolbar = mContext == null ? null : mContext.findViewById(androidx.appcompat.R.id.action_bar);
        if (toolbar != null) {
            toolbar.setContentDescription(description);
        }
    }

    protected void showLoadingBlock() {
        if (mContext != null) {
            mContext.setVisibilityMainProgress(View.VISIBLE);
        }
    }

    protected void hideLoadingBlock() {
        if (mContext != null) {
            mContext.setVisibilityMainProgress(View.GONE);
        }
    }

    /**
     * Called when the screen is shown again after the one above it was closed.
     */
    public void onFragmentUpdateData() {
        updateToolBar();
    }

    /**
     * Called when another screen is put above this one.
     */
    public void onFragmentHide() {
    }

    /**
     * Called when the back key closes this screen.
     */
    public void onFragmentBack() {
    }

    /**
     * A toolbar menu item was chosen while this screen was shown.
     */
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
