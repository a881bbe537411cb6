package com.torteria.tvbox.core.products;

import app.callbacks.ObserverCallback;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.ProductGroupsRequest;
import com.torteria.tvbox.models.ProductBaseDataModel;
import com.torteria.tvbox.models.ProductChannelDataModel;
import com.torteria.tvbox.models.ProductDataModel;
import com.torteria.tvbox.models.ProductGroupDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

import retrofit2.Call;

/**
 * Two-grid screen: the groups grid on one side, and the products of the selected group in the
 * product grid. The groups are requested again every time onResume runs.
 */
public class CoreProductGroupsFragment extends CoreProductBaseFragment implements BaseGridView.OnKeyInterceptListener, ProductGroupsRequest.RequestFinished {

    public VerticalGridView groupGrid = null;

    public ProductGroupAdapter groupAdapter = null;
    public ProductGroupAdapter.ProductGroupViewHolder selectedHolder = null;
    public ArrayList<ProductGroupDataModel> groups = null;
    /**
     * When set, it is listed before the fetched groups.
     */
    public ProductGroupDataModel headerGroup = null;

    public Call groupsCall = null;

    /**
     * True only until the first onResume, so only that pass focuses the groups grid.
     */
    public boolean needsInitialFocus = true;

    @Override
    public final int getLayoutId() {
        return R.layout.ref_layout_fragment_product_groups;
    }

    @Override
    public final void clearGrid() {
        // Keeps the product grid's adapter and click listener while paused
    }

    public final ObserverCallback dataChangeListener = new ObserverCallback(this, 12);

    public final OnChildViewHolderSelectedListener selectionListener = new OnChildViewHolderSelectedListener() {

        // Moves the highlight from the previous holder to the new one. A null holder means the
        // selection was cleared, and the product grid is emptied.
        @Override
        public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder viewHolder, int position, int subposition) {
            if (selectedHolder != null) {
                selectedHolder.setHighlighted(false);
            }
            selectedHolder = (ProductGroupAdapter.ProductGroupViewHolder)viewHolder;
            if (selectedHolder != null) {
                selectedHolder.setHighlighted(true);
                ProductGroupDataModel group = selectedHolder.boundModel;
                // Products take precedence over channels
                ArrayList<ProductBaseDataModel> items = new ArrayList<>();
                // A group with neither list yields an empty list; the no-data view is not changed
                // here.
                if (group.mProducts != null) {
                    for (ProductDataModel product : (List<ProductDataModel>) group.mProducts) {
                        items.add(product);
                    }
                } else if (group.mChannels != null) {
                    for (ProductChannelDataModel channel : (List<ProductChannelDataModel>) group.mChannels) {
                        items.add(channel);
                    }
                }
                productAdapter.submitList(items);
            } else {
                productAdapter.submitList(null);
            }
        }
    };

    /**
     * Builds the rows with the header first, then the fetched groups; a header plus 3 groups gives
     * 4 rows. With no rows, the products are cleared and the no-data text is shown.
     */
    public final void updateGroupList() {
        ArrayList<ProductGroupDataModel> displayGroups = new ArrayList<>();
        if (headerGroup != null) {
            displayGroups.add(headerGroup);
        }
        if (groups != null && !groups.isEmpty()) {
            displayGroups.addAll(groups);
        }

        groupAdapter.submitList(displayGroups);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (displayGroups.isEmpty()) {
            productAdapter.submitList(null);
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
        } else {
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onResult(String message, List<RemoteAPI.PuzzlewareProductGroupResp> list, boolean success) {
        // Cleared first, so onPause never cancels a call that has already finished.
        groupsCall = null;

        // Unless getLifecycle().getCurrentState() is RESUMED, the result is dropped and the views are left unchanged.
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            return;
        }

        // Failure, null and empty results all clear the groups, leaving only the header, if there
        // is one.
        if (success && list != null && !list.isEmpty()) {
            groups = new ArrayList<>();
            for (RemoteAPI.PuzzlewareProductGroupResp group : list) {
                groups.add(group.toModel());
            }
        } else {
            groups = null;
        }
        updateGroupList();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupAdapter = new ProductGroupAdapter();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        groupGrid = v.findViewById(R.id.productGroupGrid);
        return v;
    }

    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        // The forward key follows the layout direction: right in LTR, left in RTL. Only
        // ACTION_DOWN is consumed, and only when productAdapter.getCurrentList() is non-empty; otherwise the
        // groups grid handles the key.
        final int keyCode = CoreUtils.isRtl() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == keyCode
                && productGrid != null && !productAdapter.getCurrentList().isEmpty()) {

            productGrid.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        groupAdapter = null;
        groups = null;
        headerGroup = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Paired with observeForever in onResume, so each resume registers the listener once.
        CoreApplication.instance.channels.removeObserver(dataChangeListener);

        // Deregister listeners and cancel the pending groups request
        groupGrid.setOnChildViewHolderSelectedListener(null);
        groupGrid.setOnKeyInterceptListener(null);

        // Cancelled and cleared so the next onResume starts a fresh request.
        if (groupsCall != null) {
            groupsCall.cancel();
            groupsCall = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        CoreApplication.instance.channels.observeForever(dataChangeListener);

        groupGrid.setAdapter(groupAdapter);
        groupGrid.setOnChildViewHolderSelectedListener(selectionListener);
        groupGrid.setOnKeyInterceptListener(this);

        groupsCall = CoreApplication.instance.requestProductGroups(this, null, null, null, null);
        if (groupsCall == null) {
            // No request was started - no groups
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
        }

        // The first resume focuses the groups, later ones the products
        if (needsInitialFocus) {
            groupGrid.requestFocus();
            needsInitialFocus = false;
        } else {
            if (productGrid != null) {
                // productGrid is null when the layout lacks the grid.
                productGrid.requestFocus();
            }
        }
    }
}
