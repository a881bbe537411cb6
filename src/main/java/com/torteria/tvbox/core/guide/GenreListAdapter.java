/*
 * Binds genre items to rows that show a title and a logo, with an optional selected state. The
 * logo comes from the URL in description when it is non-empty, otherwise from the drawable
 * resource id held in sortOrder, otherwise from a placeholder. A click passes the holder's genre
 * to clickTargetFragment, which must implement OnGenreClickListener.
 */
package com.torteria.tvbox.core.guide;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.ObservableListAdapter;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.GenreDataModel;
import com.squareup.picasso.Picasso;

import mv.medianet.app.android.R;

import app.util2.EncoderHelper;

public class GenreListAdapter extends ObservableListAdapter<GenreDataModel, GenreListAdapter.GenreViewHolder>
{
	public GenreListAdapter()
	{
		super(new DiffItemCallback<GenreDataModel>());
	}
	
	/**
	 * When true, each row's selected state mirrors the genre's visible flag.
	 */
	public boolean highlightSelection = false;
	
	@Override
	public final long getItemId(int position)
	{
		GenreDataModel genre = null;
		try
		{
			genre = getItem(position);
		}
		catch(IndexOutOfBoundsException e)
		{
			// position outside of the current list
		}
		// Long.MIN_VALUE stands for a position outside the current list, so lookups by id never
		// throw.
		return genre == null ? Long.MIN_VALUE : genre.id;
	}
	
	@LayoutRes
	@Override
	public final int getItemViewType(int position)
	{
		// Every row uses this one layout, and the layout id doubles as the view type inflated in
		// onCreateViewHolder.
		return R.layout.ref_layout_adapter_item_epg_genre;
	}
	
	@NonNull
	@Override
	public final GenreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, @LayoutRes int viewType)
	{
		return new GenreViewHolder(EncoderHelper.inflateView(parent, viewType, parent, false));
	}
	
	@Override
	public final void onBindViewHolder(@NonNull GenreViewHolder holder, int position)
	{
		GenreDataModel genre = null;
		try
		{
			genre = getItem(position);
		}
		catch(IndexOutOfBoundsException e)
		{
			// position outside of the current list
		}
		holder.genre = genre;
		if(holder.genre == null)
			return;
		
		if(holder.titleView != null)
		{
			holder.titleView.setText(holder.genre.name);
			holder.titleView.setVisibility(View.VISIBLE); // force it
		}
		
		if(holder.logoView != null)
		{
			String perfectUrl = holder.genre.description;
			if(!TextUtils.isEmpty(perfectUrl))
				UiUtils.loadImage(perfectUrl, holder.logoView);
			else
			{
				// A non-zero sortOrder is passed straight to setImageResource as a drawable id.
				if(holder.genre.sortOrder != 0)
					holder.logoView.setImageResource(holder.genre.sortOrder);
				else
					holder.logoView.setImageResource(R.drawable.ic_missing_channel_logo);
			}
		}
		
		if(highlightSelection)
			holder.itemView.setSelected(holder.genre.visible);
	}
	
	@Override
	public final void onViewRecycled(@NonNull GenreViewHolder holder)
	{
		// Stops a pending logo load so it cannot land in a holder that has been reused for another
		// genre.
		Picasso.get()
			.cancelRequest(holder.logoView);
	}
	
	/**
	 * Receives clicks from every holder; while it is null, clicks are ignored.
	 */
	public Fragment clickTargetFragment = null;
	
	public interface OnGenreClickListener
	{
		void onGenreClick(@NonNull GenreDataModel genre);
	}
	
	public class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public final View backgroundView;
		public final TextView titleView;
		public final ImageView logoView;
		
		public GenreDataModel genre = null;
		
		public GenreViewHolder(@NonNull View itemView)
		{
			super(itemView);
			
			backgroundView = itemView.findViewById(R.id.epgGenreBackground);
			titleView = itemView.findViewById(R.id.epgGenreTitle);
			logoView = itemView.findViewById(R.id.epgGenreLogo);
			
			itemView.setOnClickListener(this);
		}
		
		@Override
		public final void onClick(View v)
		{
			// The fragment is cast without a check, so a target that does not implement
			// OnGenreClickListener throws ClassCastException on click.
			Fragment fragment = clickTargetFragment;
			if(fragment != null)
				((OnGenreClickListener)fragment).onGenreClick(genre);
		}
	}
}
