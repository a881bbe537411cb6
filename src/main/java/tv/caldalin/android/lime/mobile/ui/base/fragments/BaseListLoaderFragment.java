package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.utils.AppContextCaster;

/**
 * A loader-fed screen built from its layout (mResIdLayout), with a title for the toolbar and,
 * where the layout has one, a vertical list (R.id.recyclerView).
 */
public abstract class BaseListLoaderFragment<T> extends BaseLoaderFragment<T> {

    public final String mTag = getClass().getSimpleName();
    protected int mResIdLayout;
    protected String mResStringTitle;
    protected T mData;
    protected AppContextCaster<ABaseActivity> mContextCaster;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    public BaseListLoaderFragment() {
        this(IFrame.EMPTY);
    }

    public BaseListLoaderFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContextCaster = new AppContextCaster<>(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mResIdLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        if (recyclerView != null) {
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * Keeps the result in mData before the screen shows it.
     */
    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        mData = data;
        hideLoadingBlock();
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbarTitle();
    }

    /**
     * Shows mResStringTitle as the screen's title.
     */
    protected void updateToolbarTitle() {
        if (mContext != null && mResStringTitle != null) {
            mContext.setTitle(mResStringTitle);
        }
    }

    /**
     * Names the screen for accessibility and UI tests.
     */
    protected void updateToolbarContentDescription(String description) {
        if (getView() != null) {
            getView().setContentDescription(description);
        }
    }

    public void showLoadingBlock() {
        if (mContext != null) {
            mContext.setVisibilityMainProgress(View.VISIBLE);
        }
    }

    public void hideLoadingBlock() {
        if (mContext != null) {
            mContext.setVisibilityMainProgress(View.GONE);
        }
    }

    /**
     * Called when the screen's data changed elsewhere.
     */
    public void onFragmentUpdateData() {
    }

    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
