/*
 * Base fragment that shows a list of products in a vertical grid, with a loading spinner and a
 * no-data text. The adapter lives from onCreate to onDestroy, while the three views are looked up
 * again in each onCreateView. onResume binds the adapter to the grid and sets this fragment as its
 * click listener, and onPause undoes both through clearGrid. Subclasses choose the layout with
 * getLayoutId and push data through showProducts.
 */
package com.torteria.tvbox.core.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;

import com.torteria.tvbox.models.ProductBaseDataModel;

import java.util.ArrayList;

import mv.medianet.app.android.R;

public abstract class CoreProductBaseFragment extends Fragment implements ProductAdapter.OnProductClickedListener {

    /**
     * One value is held in productsFor, which starts as NONE; the purchase screen checks it for
     * CHANNEL_AUTO_SELECT to show extra user text.
     */
    public enum ProductsFor {

        CHANNEL,
        S_VOD,
        T_VOD,
        CHANNEL_AUTO_SELECT,
        S_VOD_AUTO_SELECT,
        T_VOD_AUTO_SELECT,
        SESSIONS,
        SESSIONS_AUTO_SELECT,
        NONE
    }

    public VerticalGridView productGrid = null;

    public ProductAdapter productAdapter = null;

    public ProgressBar loadingView = null;

    public TextView noDataView = null;

    public ProductsFor productsFor = ProductsFor.NONE;

    /**
     * onCreateView looks up the grid, loading and no-data views by id in whatever layout this
     * returns, so a layout without those ids leaves the matching fields null.
     */
    public int getLayoutId() {
        return R.layout.fragment_product_base;
    }

    /**
     * Unbinds the adapter and drops its click listener, so a paused fragment gets no product
     * clicks; the adapter and its current list are kept.
     */
    public void clearGrid() {
        if (productGrid != null) {
            productGrid.setAdapter(null);
            productAdapter.clickListener = null;
        }
    }

    /**
     * Empty hook for subclasses; the purchase screen calls it from onResume and then requires
     * product to be set.
     */
    public void onArgumentsBound(Bundle arguments) {

    }

    /**
     * Example: a null or empty list hides the spinner, clears the adapter and shows the no-data
     * text; a non-empty list hides that text and submits the list with insertItem. Needs
     * productAdapter, which exists only between onCreate and onDestroy.
     */
    public final void showProducts(ArrayList<ProductBaseDataModel> list, Runnable insertItem) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (list == null || list.isEmpty()) {
            productAdapter.submitList(null);
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
            }
        } else {
            if (noDataView != null) {
                noDataView.setVisibility(View.GONE);
            }
            productAdapter.submitList(list, insertItem);
        }
    }

    @Override
    public void onProductClicked(ProductBaseDataModel product) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate and released in onDestroy, so it outlives each view binding.
        productAdapter = new ProductAdapter<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(getLayoutId(), container, false);
        productGrid = v.findViewById(R.id.productBaseItemsGrid);
        loadingView = v.findViewById(R.id.productBaseLoading);
        noDataView = v.findViewById(R.id.productBaseNoData);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        productAdapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        clearGrid();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (productGrid != null) {
            productGrid.setItemAnimator(null);
            productGrid.setAdapter(productAdapter);
            productGrid.setItemAnimator(null);

            // The click listener is attached only while the grid is bound; clearGrid detaches it
            // again in onPause.
            productAdapter.clickListener = this;
        }
        if (loadingView != null) {
            loadingView.requestFocus();
        }
    }
}
