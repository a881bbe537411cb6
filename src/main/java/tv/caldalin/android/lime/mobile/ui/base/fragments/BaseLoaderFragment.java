package tv.caldalin.android.lime.mobile.ui.base.fragments;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import tv.caldalin.android.lime.mobile.enums.IFrame;

/**
 * A screen fed by a loader under its own random id (mCustomRandomIdLoader); each result goes to
 * initViews.
 */
public abstract class BaseLoaderFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<T> {

    public BaseLoaderFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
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
}
