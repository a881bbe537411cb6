/*
 * Gives list screens access to the list widgets in their layout and drives a pair of views: one
 * for progress and one for an empty-list message. Each accessor looks its view up afresh through
 * getView(), so every list accessor needs the fragment's view to exist. The visibility helpers do
 * nothing when there is no view. A screen shows progress first, then either sets an adapter, which
 * hides the progress view, or calls showMessageBlock when there is nothing to list.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;

/**
 * A screen showing a list: a RecyclerView (R.id.recyclerView) or a ListView (R.id.listView) of its
 * layout, with a progress view (R.id.loadingBlock) shown while loading and a message
 * (R.id.messageBlock) shown when there is nothing to list.
 */
public abstract class BaseListFragment<T> extends BaseFragment {

    public BaseListFragment(IFrame frame) {
        super(frame);
    }

    /**
     * Installs a vertical LinearLayoutManager on first access, so the cast in getLayoutManager
     * holds unless the layout or a subclass set a different manager first.
     */
    public RecyclerView getRecyclerView() {
        RecyclerView recyclerView = getView().findViewById(R.id.recyclerView);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        return recyclerView;
    }

    public LinearLayoutManager getLayoutManager() {
        return (LinearLayoutManager) getRecyclerView().getLayoutManager();
    }

    public ListView getListView() {
        return getView().findViewById(R.id.listView);
    }

    public ListAdapter getListAdapter() {
        return getListView().getAdapter();
    }

    public void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
        hideLoadingBlock();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getListView().setOnItemClickListener(listener);
    }

    /**
     * Replaces the activity-wide progress used by BaseFragment with the layout's own views.
     * Showing progress also hides any message left over from an earlier empty load.
     */
    protected void showLoadingBlock() {
        setVisibility(R.id.loadingBlock, View.VISIBLE);
        setVisibility(R.id.messageBlock, View.GONE);
    }

    protected void hideLoadingBlock() {
        setVisibility(R.id.loadingBlock, View.GONE);
    }

    protected void showMessageBlock() {
        setVisibility(R.id.loadingBlock, View.GONE);
        setVisibility(R.id.messageBlock, View.VISIBLE);
    }

    private void setVisibility(int id, int visibility) {
        View view = getView() == null ? null : getView().findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
