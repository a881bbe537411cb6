/*
 * Shows product tiles, group or product models, as a ListAdapter whose updates are computed by
 * DiffItemCallback. Four public flags shape the tiles: focusDisabled and smallLayout are read when
 * a holder is created, showTint on each bind, and animateFocus on each focus change, so the first
 * two must be set before the list is attached. Clicks on focusable tiles reach clickListener with
 * the bound model. Tiles that take no focus are instead marked through setSelectedState by the
 * owning screen.
 */
package com.torteria.tvbox.core.products;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.ProductBaseDataModel;
import com.torteria.tvbox.models.ProductDataModel;
import com.torteria.tvbox.models.ProductGroupDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.android.R;

public class ProductAdapter<T extends ProductBaseDataModel> extends ListAdapter<T, ProductAdapter<T>.ProductViewHolder>
{
	//classes
	public interface OnProductClickedListener
	{
		void onProductClicked(ProductBaseDataModel model);
	}

	/**
	 * An inner class, so its constructor and listeners read the owning adapter's flags directly.
	 */
	public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener, View.OnClickListener
	{
		//fields
		public final static int DEFAULT_INDEX;

		public final ImageView imageView;
		public final TextView titleView;
		public final View tintView;
		public final ImageView purchasedIcon;

		public ProductBaseDataModel boundModel = null;

		static
		{
			DEFAULT_INDEX = 0;
		}


		//ctor
		public ProductViewHolder(View viewIn)
		{
			super(viewIn);

			//cache views
			imageView = viewIn.findViewById(R.id.productGroupItemImage);
			titleView = viewIn.findViewById(R.id.productGroupItemTitle);
			tintView = viewIn.findViewById(R.id.productGroupItemTint);
			purchasedIcon = viewIn.findViewById(R.id.productGroupItemPurchasedUntilIcon);

			//setup focus and layout
			if (focusDisabled)
			{
				viewIn.setFocusable(false);
				viewIn.setFocusableInTouchMode(false);
				viewIn.setClickable(false);
			}
			else
			{
				viewIn.setOnClickListener(this);
				viewIn.setOnFocusChangeListener(this);
			}

			if (smallLayout)
			{
				// The small layout replaces the inflated tile size with the small dimensions; the
				// title size is applied as pixels because getDimensionPixelOffset returns pixels.
				ViewGroup.LayoutParams rootLayout = viewIn.getLayoutParams();
				Resources res = viewIn.getResources();
				rootLayout.width = res.getDimensionPixelOffset(R.dimen.product_group_items_root_width_small);
				rootLayout.height = res.getDimensionPixelOffset(R.dimen.product_group_items_root_height_small);
				viewIn.setLayoutParams(rootLayout);

				if (titleView != null)
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelOffset(R.dimen.product_group_items_title_text_size_small));
			}
		}

		//methods
		public final void setSelectedState(boolean isSelected)
		{
			// Sets the selected state and plays the focus-in or focus-out animation, for tiles
			// whose own focus is disabled.
			View root = itemView;

			root.setSelected(isSelected);

			root.clearAnimation();
			root.startAnimation(isSelected ? UiUtils.getFocusInAnimation(CoreApplication.instance.appContext) : UiUtils.getFocusOutAnimation(CoreApplication.instance.appContext));
		}

		/**
		 * Shared by the full bind and the payload bind, so both set the image, title, tint and
		 * icon the same way.
		 */
		public static void bind(ProductAdapter.ProductViewHolder holder, ProductBaseDataModel model)
		{
			//remember
			holder.boundModel = model;

			//set image
			if (holder.imageView != null)
			{
				holder.imageView.setClipToOutline(true);
				String imageUrl = holder.boundModel.getImage();
				// With no image URL, a group tile gets the logo placeholder and any other model
				// gets the missing-logo image.
				if (!TextUtils.isEmpty(imageUrl))
					Picasso.get().load(imageUrl).into(holder.imageView);
				else
				{
					//set placeholder
					if (model instanceof ProductGroupDataModel)
						holder.imageView.setImageResource(R.drawable.tile_company_logo_placeholder);
					else
						holder.imageView.setImageResource(R.drawable.ic_missing_channel_logo);
				}
			}

			//set title
			if (holder.titleView != null)
				holder.titleView.setText(holder.boundModel.mTitle);

			//setup tint
			if (holder.tintView != null)
				holder.tintView.setVisibility(holder.getOwnerAdapter().showTint ? View.VISIBLE : View.GONE);

			//setup purchased icon
			if (holder.purchasedIcon != null)
			{
				// The purchased icon is shown only for a product whose purchase button is NONE;
				// every other model hides it.
				if (holder.boundModel instanceof ProductDataModel)
					holder.purchasedIcon.setVisibility(((ProductDataModel) holder.boundModel).getPurchaseButton() != ProductDataModel.PurchaseButton.NONE ? View.GONE : View.VISIBLE);
				else
					holder.purchasedIcon.setVisibility(View.GONE);
			}
		}


		//events
		@Override
		public final void onFocusChange(View view, boolean hasFocus)
		{
			// Lists that show selection by setSelectedState turn animateFocus off so the two
			// animations do not overlap.
			if (!animateFocus)
				return;

			View root = itemView;

			root.clearAnimation();
			root.startAnimation(hasFocus ? UiUtils.getFocusInAnimation(CoreApplication.instance.appContext) : UiUtils.getFocusOutAnimation(CoreApplication.instance.appContext));
		}

		@Override
		public final void onClick(View view)
		{
			//notify parent
			if (clickListener != null)
				clickListener.onProductClicked(boundModel);
		}

		/**
		 * Lets the static bind reach the holder's owning adapter to read showTint.
		 */
		private ProductAdapter getOwnerAdapter()
		{
			return ProductAdapter.this;
		}
	}



	//fields
	public boolean focusDisabled = false;
	public boolean animateFocus = true;
	public boolean showTint = false;
	public boolean smallLayout = false;

	/**
	 * Receives onProductClicked from any focusable tile's click.
	 */
	public CoreProductBaseFragment clickListener = null;


	//ctor
	public ProductAdapter()
	{
		super(new DiffItemCallback<T>());
	}

	//methods
	@Override
	public final long getItemId(int position)
	{
		T product = null;
		try
		{
			product = getItem(position);
		}
		catch (Exception e) {}

		// A position outside the list gives Long.MIN_VALUE instead of a product id.
		return product == null ? Long.MIN_VALUE : product.mId;
	}

	@Override
	public final ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		//inflate Views
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_product_group_items, parent, false);

		return new ProductViewHolder(itemView);
	}

	@Override
	public final void onBindViewHolder(ProductViewHolder holder, int position)
	{
		T product = null;
		try
		{
			product = getItem(position);
		}
		catch (Exception e) {}

		ProductViewHolder.bind(holder, product);
	}

	@Override
	public final void onBindViewHolder(ProductViewHolder holder, int position, List<Object> payloads)
	{
		// With payloads, each one is bound as a replacement model in order, so the last payload
		// wins.
		if (payloads.isEmpty())
		{
			T product = null;
			try
			{
				product = getItem(position);
			}
			catch (Exception e) {}

			ProductViewHolder.bind(holder, product);
		}
		else
		{
			for (Object payload : payloads)
			{
				ProductViewHolder.bind(holder, (ProductBaseDataModel)payload);
			}
		}
	}

	/**
	 * Cancels the tile's pending image load when the holder is recycled, so an old image cannot
	 * land in a reused tile.
	 */
	@Override
	public final void onViewRecycled(ProductViewHolder holder)
	{
		//cancel pending image load
		Picasso.get().cancelRequest(holder.imageView);
	}
}
