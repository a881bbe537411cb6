/*
 * Shows product group names as text rows in an ObservableListAdapter whose updates are computed by
 * DiffItemCallback. Each holder keeps its bound model, and the caller marks the current group
 * through setHighlighted.
 */
package com.torteria.tvbox.core.products;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.ProductGroupDataModel;

import java.util.List;

import mv.medianet.app.android.R;

public class ProductGroupAdapter extends ObservableListAdapter<ProductGroupDataModel, ProductGroupAdapter.ProductGroupViewHolder>
{
	//ctor
	public ProductGroupAdapter()
	{
		super(new DiffItemCallback<ProductGroupDataModel>());
	}

	//methods
	@Override
	public final long getItemId(int position)
	{
		// Ids come from the group's mId, so a row keeps its id across list updates.
		return getItem(position).mId;
	}

	@Override
	public final ProductGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		//inflate Views
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_product_group, parent, false);

		return new ProductGroupViewHolder(itemView);
	}

	@Override
	public final void onBindViewHolder(ProductGroupViewHolder holder, int position)
	{
		holder.boundModel = getItem(position);

		//set text
		if (holder.nameView != null)
			holder.nameView.setText(holder.boundModel.mTitle);
	}

	@Override
	public final void onBindViewHolder(ProductGroupViewHolder holder, int position, List<Object> payloads)
	{
		if (payloads.isEmpty())
		{
			holder.boundModel = getItem(position);

			//set text
			if (holder.nameView != null)
				holder.nameView.setText(holder.boundModel.mTitle);
		}
		else
		{
			// Each payload is bound as a replacement model in order, so the last one decides the
			// shown name.
			for (Object payload : payloads)
			{
				holder.boundModel = (ProductGroupDataModel)payload;

				//set text
				if (holder.nameView != null)
					holder.nameView.setText(holder.boundModel.mTitle);
			}
		}
	}


	//classes
	public class ProductGroupViewHolder extends RecyclerView.ViewHolder
	{
		//fields
		public final TextView nameView;

		public ProductGroupDataModel boundModel = null;


		//ctor
		public ProductGroupViewHolder(View viewIn)
		{
			super(viewIn);

			//cache views
			this.nameView = viewIn.findViewById(R.id.productGroupName);
		}

		//methods
		public final void setHighlighted(boolean isHighlighted)
		{
			//set highlights
			itemView.setSelected(isHighlighted);

			// The row is marked selected even when it has no name view.
			if (nameView == null)
				return;
			// Unhighlighting rebuilds a NORMAL typeface from the current one, because passing a
			// bold typeface with the NORMAL style alone would leave it bold.
			if (isHighlighted)
				nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
			else
				nameView.setTypeface(Typeface.create(nameView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
		}
	}
}
