/*
 * Shows search suggestions in a RecyclerView list and turns a chosen suggestion into an immediate
 * search. ListAdapter diffs the rows and each row is bound from its suggestion's text. A click
 * reads the row's shown text and drives the owning SearchFragment through its public fields. It
 * fills the input, cancels any running paging subscription, sets the query and posts the search
 * runnable on the fragment's handler.
 */
package com.torteria.tvbox.dranoto;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.SuggestionDataModel;

import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import java.util.List;

import mv.medianet.app.android.R;

import app.util2.EncoderHelper;

public class SuggestionAdapter extends ListAdapter<SuggestionDataModel, SuggestionAdapter.SuggestionViewHolder>
{
	public SuggestionAdapter()
	{
		super(new DiffItemCallback<>());
	}

	/**
	 * Set by the owner after construction; while it is null, clicks do nothing.
	 */
	public SearchFragment searchFragment = null;

	@NonNull
	@Override
	public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View view = EncoderHelper.inflateView(parent, R.layout.adapter_item_search_suggestion, parent, false);
		
		return new SuggestionViewHolder(view);
	}

	@Override
	public void onViewRecycled(@NonNull SuggestionViewHolder holder)
	{
		// Clears the focus highlight and the text so a reused row shows no stale state.
		holder.itemView.setSelected(false);
		if (holder.titleView != null)
			holder.titleView.setText("");
	}

	@Override
	public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position)
	{
		SuggestionDataModel item = getItem(position);
		if (holder.titleView != null)
			holder.titleView.setText(item.text);
	}

	@Override
	public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position, @NonNull List<Object> payloads)
	{
		// Empty payloads mean a full bind. Otherwise each payload is cast to SuggestionDataModel,
		// and the last one's text is what stays shown.
		if (payloads.isEmpty())
		{
			SuggestionDataModel item = getItem(position);
			if (holder.titleView != null)
				holder.titleView.setText(item.text);
		}
		else
			for (Object payload : payloads)
			{
				SuggestionDataModel item = (SuggestionDataModel) payload;
				if (holder.titleView != null)
					holder.titleView.setText(item.text);
			}
	}

	public class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener
	{
		public static final int VIEW_TYPE = 0;
		public TextView titleView = null;

		public SuggestionViewHolder(@NonNull View itemView)
		{
			super(itemView);

			titleView = itemView.findViewById(R.id.adapterItemSearchSuggestion);

			itemView.setOnClickListener(this);
			itemView.setOnFocusChangeListener(this);
		}

		@Override
		public void onClick(View v)
		{
			if (searchFragment != null)
			{
				// The text comes from the view, so a row showing empty text is skipped by the
				// check below.
				String selectedSuggestion = titleView.getText().toString();

				if (!TextUtils.isEmpty(selectedSuggestion))
				{
					if (searchFragment.searchInput != null)
					{
						searchFragment.searchInput.setText(selectedSuggestion);
						// move cursor to last position
						searchFragment.searchInput.setSelection(searchFragment.searchInput.length());
					}

					searchFragment.hideSearchResults();
					searchFragment.setLoadingVisible(true);

					// do search immediately
					searchFragment.searchHandler.removeCallbacks(searchFragment.searchRunnable);
					// Cancelling stops pages of the earlier query from arriving, and clearing the
					// field drops the finished subscription.
					if (searchFragment.pagingSubscriber != null)
					{
						SubscriptionHelper.cancel(searchFragment.pagingSubscriber);
						searchFragment.pagingSubscriber = null;
					}
					// The query is set before posting so the runnable reads the new value.
					searchFragment.searchQuery = selectedSuggestion;
					// Removing first keeps at most one pending run, and posting runs the search on
					// the handler's next turn rather than inside this click.
					searchFragment.searchHandler.removeCallbacks(searchFragment.searchRunnable);
					searchFragment.searchHandler.post(searchFragment.searchRunnable);

				}
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// The selected state follows focus, so focus-driven navigation shows which suggestion
			// is current.
			itemView.setSelected(hasFocus);
		}
	}
}
