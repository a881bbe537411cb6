package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import tv.caldalin.android.lime.mobile.enums.IFrame;

/**
 * A list screen fed by a loader under its own random id; the last result is kept in mData and
 * goes to initViews.
 */
public abstract class BaseListLoaderFragment<T> extends BaseListFragment<T> implements LoaderManager.LoaderCallbacks<T> {

    private static final long RELOAD_TIMEOUT_MS = 500;

    private final Handler mReloadHandler = new Handler(Looper.getMainLooper());

    protected T mData;

    public BaseListLoaderFragment() {
        this(IFrame.EMPTY);
    }

    public BaseListLoaderFragment(IFrame frame) {
        super(frame);
    }

    /**
     * The screen's layout (mResIdLayout), where the screen sets one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mResIdLayout != 0 ? inflater.inflate(mResIdLayout, container, false)
                : super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Shows mResStringTitle as the screen's title.
     */
    protected void updateToolbarTitle() {
        if (mContext != null && mResStringTitle != null) {
            mContext.setTitle(mResStringTitle);
        }
    }

    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        mData = data;
        initViews(loader.getId(), data);
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
    }

    /**
     * Shows a loader's result.
     */
    protected void initViews(int loaderId, T response) {
    }

    /**
     * Loads the screen again a moment later, so that several changes in a row reload it once.
     */
    protected void restartLoaderByTimeout() {
        mReloadHandler.removeCallbacksAndMessages(null);
        mReloadHandler.postDelayed(() -> {
            if (isAdded()) {
                mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
            }
        }, RELOAD_TIMEOUT_MS);
    }
}
