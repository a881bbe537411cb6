/*
 * Shows the products on offer for one piece of content and, for the selected product, its purchase
 * details and its items. onResume reads the arguments through onArgumentsBound and then asks the
 * backend for product groups by channel, S_VOD or T_VOD id, or by device type for sessions.
 * onResult flattens the groups into one product list and either hands the first product to
 * onAutoSelectProduct or shows the whole list. Selecting a row in productGrid fills the purchase
 * views and starts an items request, and onItemsLoaded fills the items grid or falls back to a
 * cover image. The two pending Call fields are shared by these callbacks and onPause, which
 * cancels them and detaches what onResume attached, so each resume starts fresh.
 */
package com.torteria.tvbox.core.products;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.BaseAppConfig;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.ProductsFailedRequestDialog;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.ProductGroupsRequest;
import com.torteria.tvbox.core.mw.requests.ProductItemsRequest;
import com.torteria.tvbox.models.ProductBaseDataModel;
import com.torteria.tvbox.models.ProductDataModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mv.medianet.app.android.R;

import retrofit2.Call;

public class CoreProductsForContentFragment
						extends CoreProductBaseFragment
						implements ProductGroupsRequest.RequestFinished,
									ProductItemsRequest.RequestFinished,
									View.OnClickListener
{
	//fields
	public long productId = -1;

	public TextView purchaseTitleView = null;
	public TextView purchaseDescriptionView = null;
	public TextView purchasePriceView = null;
	public Button actionButton = null;

	public VerticalGridView itemsGrid = null;
	/**
	 * Hides the base class field of the same name: this adapter drives the small items grid, while
	 * super.productAdapter holds the product list that childSelectedListener indexes into.
	 */
	public ProductAdapter productAdapter = null;

	public ProductDataModel selectedProduct = null;
	public ImageView coverView = null;
	public TextView contentNoDataView = null;

	public TextView userInfoView = null;
	public TextView itemsGridTitleView = null;

	public ProductsFailedRequestDialog failedRequestDialog = null;

	/**
	 * Pending calls are kept so onPause can cancel them. Each callback sets its own field back to null.
	 */
	public Call pendingGroups = null;
	public Call productCall = null;

	/**
	 * Kept so the next selection can switch this holder's selected state off before switching the
	 * new one on.
	 */
	public ProductAdapter.ProductViewHolder selectedViewHolder = null;


	//methods
	@Override
	public final int getLayoutId()
	{
		return R.layout.fragment_products_for_content;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Item tiles use the small layout and take no focus, so the items grid only displays what
		// the selected product contains.
		productAdapter = new ProductAdapter();
		productAdapter.smallLayout = true;
		productAdapter.focusDisabled = true;

		// The product list gets a tint and no focus animation; its selection is shown by
		// setSelectedState in childSelectedListener instead.
		super.productAdapter.animateFocus = false;
		super.productAdapter.showTint = true;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		purchaseTitleView = rootView.findViewById(R.id.productPurchaseTitle);
		purchaseDescriptionView = rootView.findViewById(R.id.productPurchaseDescription);
		purchasePriceView = rootView.findViewById(R.id.productPurchasePrice);
		actionButton = rootView.findViewById(R.id.productsForContentAction);

		itemsGrid = rootView.findViewById(R.id.productsForContentItemsGrid);
		coverView = rootView.findViewById(R.id.productsForContentCover);
		contentNoDataView = rootView.findViewById(R.id.productsForContentNoData);
		userInfoView = rootView.findViewById(R.id.productPurchaseUserInfo);

		itemsGridTitleView = rootView.findViewById(R.id.productsForContentItemsGridTitle);

		return rootView;
	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		productAdapter = null;
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		Bundle arguments = getArguments();
		// Without arguments there is no content to look products up for.
		if (arguments == null)
		{
			showNoData();
			return;
		}

		onArgumentsBound(arguments);

		//start loading data from backend
		if (productId == -1 || productsFor == ProductsFor.NONE)
		{
			showNoData();
		}
		else
		{
			// Exactly one of the four slots of requestProductGroups is filled, chosen by
			// productsFor; for example S_VOD with productId 42 sends (null, 42, null, null), and
			// sessions send the device type instead of productId.
			CoreApplication core = CoreApplication.instance;

			if (productsFor == ProductsFor.CHANNEL || productsFor == ProductsFor.CHANNEL_AUTO_SELECT)
				pendingGroups = core.requestProductGroups(this, productId, null, null, null);
			else if (productsFor == ProductsFor.S_VOD || productsFor == ProductsFor.S_VOD_AUTO_SELECT)
				pendingGroups = core.requestProductGroups(this, null, productId, null, null);
			else if (productsFor == ProductsFor.T_VOD || productsFor == ProductsFor.T_VOD_AUTO_SELECT)
				pendingGroups = core.requestProductGroups(this, null, null, productId, null);
			else if (productsFor == ProductsFor.SESSIONS || productsFor == ProductsFor.SESSIONS_AUTO_SELECT)
			{
				pendingGroups = core.requestProductGroups(this, null, null, null, BaseAppConfig.getDeviceType());
			}

			// Still null when productsFor matches none of the branches or the request returns no
			// call, so the no-data message is shown.
			if (pendingGroups == null)
				showNoData();
		}

		//setup events
		if (productGrid != null)
			productGrid.setOnChildViewHolderSelectedListener(childSelectedListener);

		if (itemsGrid != null)
		{
			// The items adapter is attached here and removed in onPause, so the grid holds it only
			// while the fragment is resumed.
			itemsGrid.setAdapter(productAdapter);
			itemsGrid.setItemAnimator(null);
		}

		if (actionButton != null)
			actionButton.setOnClickListener(this);
	}

	@Override
	public final void onPause()
	{
		// Empties the product list, cancels both pending calls and undoes each listener and
		// adapter set in onResume.
		super.onPause();

		//clear res
		super.productAdapter.submitList(null);

		//cancel pending
		if (pendingGroups != null)
		{
			pendingGroups.cancel();
			// Nulled after cancel so a later pause does not cancel the same finished call again.
			pendingGroups = null;
		}
		if (productCall != null)
		{
			productCall.cancel();
			productCall = null;
		}

		//detach events
		if (productGrid != null)
			productGrid.setOnChildViewHolderSelectedListener(null);

		if (itemsGrid != null)
			itemsGrid.setAdapter(null);

		if (actionButton != null)
			actionButton.setOnClickListener(null);

		//clear state
		if (failedRequestDialog != null)
			failedRequestDialog.dismiss();

		// Stops a cover image load that is still running so it cannot land in the view after the
		// pause.
		if (coverView != null)
			Picasso.get().cancelRequest(coverView);
	}

	@Override
	public void onClick(View view)
	{
	}

	/**
	 * Hides the loading view and shows a message chosen by productsFor; when productsFor is NONE
	 * the view keeps whatever text it already had.
	 */
	public final void showNoData()
	{
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);

		if (noDataView == null)
			return;

		if (productsFor == ProductsFor.CHANNEL || productsFor == ProductsFor.CHANNEL_AUTO_SELECT)
			noDataView.setText(R.string.products_for_channel_no_data);
		else if (productsFor == ProductsFor.S_VOD || productsFor == ProductsFor.S_VOD_AUTO_SELECT
				|| productsFor == ProductsFor.T_VOD || productsFor == ProductsFor.T_VOD_AUTO_SELECT)
			noDataView.setText(R.string.products_for_vod_no_data);
		else if (productsFor == ProductsFor.SESSIONS || productsFor == ProductsFor.SESSIONS_AUTO_SELECT)
			noDataView.setText(R.string.products_for_vod_no_data);

		noDataView.setVisibility(View.VISIBLE);
	}

	//events
	@Override
	public final void onResult(String result, List responses, boolean isSuccess)
	{
		// Cleared first so onPause does not cancel a call that has already finished.
		pendingGroups = null;


		//don't parse if fragment inactive
		if (this.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
			return;

		// The loading view is hidden for every result delivered while resumed, whether it
		// succeeded or failed.
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);

		//parse response
		if (isSuccess && responses != null && !responses.isEmpty())
		{
			// The products of every group are joined into one flat list in response order; groups
			// of 2 and 3 products give 5 entries, and a product found in two groups appears twice.
			ArrayList products = new ArrayList<>();
			for (RemoteAPI.PuzzlewareProductGroupResp resp : (List<RemoteAPI.PuzzlewareProductGroupResp>) responses)
				for (RemoteAPI.PuzzlewareProductData data : resp.products)
					products.add(data.toModel());

			//auto select the first product
			if (productsFor == ProductsFor.CHANNEL_AUTO_SELECT ||
				productsFor == ProductsFor.S_VOD_AUTO_SELECT ||
				productsFor == ProductsFor.T_VOD_AUTO_SELECT ||
				productsFor == ProductsFor.SESSIONS_AUTO_SELECT)
			{
				// In auto-select modes the list is never shown: only the first product of the
				// flattened list is passed on, or no data is shown when all groups were empty.
				if (products.isEmpty())
					showNoData();
				else
					onAutoSelectProduct((ProductDataModel) products.get(0));
				return;
			}

			//set grid items layout
			showProducts(products, new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
		}
		else
		{
			//show no data
			showNoData();

			//show error message
			if (failedRequestDialog != null)
			{
				// Any earlier failure dialog is dismissed first, so at most one stays open; the
				// new one receives the result text.
				failedRequestDialog.dismiss();
				failedRequestDialog = null;
			}
			failedRequestDialog = new ProductsFailedRequestDialog(result);
			failedRequestDialog.showDialog(getParentFragmentManager());
		}
	}

	/**
	 * Receives the first product in auto-select modes; this class does nothing with it, so any
	 * handling belongs to a subclass.
	 */
	public void onAutoSelectProduct(ProductDataModel modelNotify) {
	}

	@Override
	public final void onProductClicked(ProductBaseDataModel model)
	{
	}

	/**
	 * Runs on each row selection in productGrid: it moves the selected state, looks up the product
	 * at that position in the base adapter's list, then fills the purchase pane and requests that
	 * product's items.
	 */
	public final OnChildViewHolderSelectedListener childSelectedListener = new OnChildViewHolderSelectedListener()
	{
		@Override
		public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition)
		{
			//clear focus of previous selected
			if (selectedViewHolder != null)
				selectedViewHolder.setSelectedState(false);

			//remember
			selectedViewHolder = (ProductAdapter.ProductViewHolder) child;

			//set focus of currently selected
			if (selectedViewHolder != null)
				selectedViewHolder.setSelectedState(true);

			//get product
			ProductBaseDataModel model = null;
			// A position outside the current list, such as -1, makes get throw; model then stays
			// null and the purchase pane is cleared below.
			try
			{
				model = (ProductBaseDataModel) CoreProductsForContentFragment.super.productAdapter.getCurrentList().get(position);
			}
			catch (Exception e) {}
			// Group models and any other non-product model count as no selection.
			selectedProduct = model instanceof ProductDataModel ? (ProductDataModel) model : null;

			//process
			if (selectedProduct == null)
			{
				if (purchaseTitleView != null)
					purchaseTitleView.setText(null);
				if (purchaseDescriptionView != null)
					purchaseDescriptionView.setText(null);

				if (purchasePriceView != null)
					purchasePriceView.setText(null);

				if (actionButton != null)
					actionButton.setVisibility(View.GONE);
			}
			else
			{
				//cancel previous items request and cover
				if (productCall != null)
					productCall.cancel();
				// The previous cover is stopped and hidden so it does not show for the newly
				// selected product while its items load.
				if (coverView != null)
				{
					Picasso.get().cancelRequest(coverView);
					coverView.setVisibility(View.GONE);
				}

				//request product items
				productCall = CoreApplication.instance.requestProductItems(CoreProductsForContentFragment.this, selectedProduct.mId);

				//set display values
				if (purchaseTitleView != null)
					purchaseTitleView.setText(selectedProduct.mTitle);
				if (purchaseDescriptionView != null)
					purchaseDescriptionView.setText(selectedProduct.mDescription);


				//setup purchase content
				if (purchasePriceView != null)
				{
					// Three cases: a purchase button of NONE means already bought and shows the
					// end time with no action, a subscription shows the unsubscribe action, and
					// anything else shows the price with a buy action.
					if (selectedProduct.getPurchaseButton() == ProductDataModel.PurchaseButton.NONE)
					{
						//we purchased this Product, show until when it is valid

						Date untilDate = new Date();
						// Date.setTime reads mValidUntil as milliseconds since the epoch.
						untilDate.setTime(selectedProduct.mValidUntil);
						Object[] arguments = new Object[]{DateUtils.formatMonthDay(untilDate), DateUtils.formatTimeOfDay(untilDate, false)};
						purchasePriceView.setText(getString(R.string.product_group_already_purchased_until, arguments));

						if (actionButton != null)
							actionButton.setVisibility(View.GONE);
					}
					else if (selectedProduct.mSubscribed)
					{
						//we're subscribed for this Product
						purchasePriceView.setText(R.string.product_group_already_purchased);

						if (actionButton != null)
						{
							actionButton.setVisibility(View.VISIBLE);
							actionButton.setText(R.string.product_group_unsubscribe);
						}
					}
					else
					{
						//we're not subscribed for this Product
						purchasePriceView.setText(selectedProduct.mPrice);

						if (actionButton != null)
						{
							actionButton.setVisibility(View.VISIBLE);
							actionButton.setText(R.string.product_buy_button);
						}
					}
				}


				if (userInfoView != null)
				{
					// The user info line is shown only in CHANNEL_AUTO_SELECT mode.
					if (productsFor == ProductsFor.CHANNEL_AUTO_SELECT)
						userInfoView.setVisibility(View.VISIBLE);
					else
						userInfoView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Given to submitList as its commit callback and runs once the new item list is committed; it
	 * does nothing.
	 */
	public final Runnable onItemsCommitted = () -> {
	};

	@Override
	public final void onItemsLoaded(List responses, boolean isCanceled)
	{
		// Cleared first so onPause does not cancel a finished call. A canceled call was replaced by a
		// newer one, whose reference stays.
		if (!isCanceled)
			productCall = null;


		//don't parse if fragment inactive
		if (this.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED)
			return;


		// Clears the items of the replaced product so they are not left under the newly selected
		// one while its own request runs.
		if (isCanceled)
		{
			productAdapter.submitList(null);
			return;
		}


		//parse products
		if (responses == null || responses.isEmpty())
		{
			//clear grid
			productAdapter.submitList(null);
			// The cover uses the selected product's own image when it has no items.
			String imageUrl = selectedProduct != null ? selectedProduct.getImage() : null;
			boolean noImageUrl = TextUtils.isEmpty(imageUrl);

			//no items, grid is not focusable
			if (itemsGrid != null)
			{
				// An empty grid takes no focus, so D-pad navigation skips it.
				itemsGrid.setFocusable(false);
				itemsGrid.setFocusableInTouchMode(false);
				itemsGrid.setClickable(false);
			}
			// The text message is used when the cover view, the selected product or the image URL
			// is missing.
			if (coverView == null || selectedProduct == null || noImageUrl)
			{
				if (contentNoDataView != null)
					contentNoDataView.setVisibility(View.VISIBLE);
			}
			else
			{
				//show product cover instead of tiles
				if (noDataView != null)
					contentNoDataView.setVisibility(View.GONE);
				if (itemsGridTitleView != null)
					itemsGridTitleView.setVisibility(View.GONE);
				coverView.setVisibility(View.VISIBLE);
				UiUtils.loadImage(imageUrl, coverView);
			}
		}
		else
		{
			if (itemsGrid != null)
			{
				// Re-enabled because an earlier product with no items may have made the grid
				// unfocusable.
				itemsGrid.setFocusable(true);
				itemsGrid.setFocusableInTouchMode(true);
				itemsGrid.setClickable(true);
			}

			// Items are converted in response order, so grid positions match the response.
			ArrayList items = new ArrayList<>(responses.size());
			for (RemoteAPI.PuzzlewareProductItemResp item : (List<RemoteAPI.PuzzlewareProductItemResp>) responses)
				items.add(item.toModel());

			//show pictures grid
			if (contentNoDataView != null)
				contentNoDataView.setVisibility(View.GONE);
			if (itemsGridTitleView != null)
				itemsGridTitleView.setVisibility(View.VISIBLE);
			// The list is diffed against the current one, so tiles that did not change are not
			// rebound.
			productAdapter.submitList(items, onItemsCommitted);
		}
	}
}
