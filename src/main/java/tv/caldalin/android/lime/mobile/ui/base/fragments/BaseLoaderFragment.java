package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;

/**
 * A screen fed by a loader under its own random id (mCustomRandomIdLoader); each result goes to
 * initViews.
 */
public abstract class BaseLoaderFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<T> {

    protected T mData;

    public BaseLoaderFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        mData = data;
        View loading = getView() == null ? null : getView().findViewById(R.id.loadingBlock);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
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
     * Shows the layout's progress view (R.id.loadingBlock) until the next result.
     */
    protected void showLoadingBlock() {
        View loading = getView() == null ? null : getView().findViewById(R.id.loadingBlock);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }
}
