package com.torteria.tvbox.dranoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.dranoto.CoreBaseSearchFragment;

import app.callbacks.ObserverCallback;

import mv.medianet.app.android.R;

/**
 * Search: results of a typed query (or of the searchQuery argument), with up to three
 * suggestions above them.
 */
public class SearchFragment extends CoreBaseSearchFragment
{
	public final SuggestionAdapter suggestionAdapter = new SuggestionAdapter();

	{
		suggestionAdapter.searchFragment = this;
	}

	@Override
	public void setupContent()
	{
		// The search's pages post their suggestions here; the suggestion row shows them
		searchLiveData = new MutableLiveData();
		searchLiveData.observe(this, new ObserverCallback(this, 2));
		configureGrid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		RecyclerView suggestionGrid = view.findViewById(R.id.searchSuggestionGrid);
		if (suggestionGrid != null)
			suggestionGrid.setAdapter(suggestionAdapter);
		return view;
	}

	@Override
	public void onStart()
	{
		// Opened with a query (a person of a film's details): no input, the query's results
		final Bundle args = getArguments();
		final String query = (args == null) ? null : NoInputSearchFragmentArgs.fromBundle(args).getSearchQuery();
		if (query != null)
		{
			autoFocusInput = false;
			if (searchInputLayout != null) searchInputLayout.setVisibility(View.GONE);
		}
		super.onStart();
		if (query != null && dranotoAdapter.getItemCount() < 1)
		{
			onSearchQueryChanged(query);
			if (searchProgressText != null)
			{
				searchProgressText.setText(NoInputSearchFragmentArgs.fromBundle(args).getNoInputHint());
				searchProgressText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSelectionCleared()
	{
		DranotoUtils.navigateToItem(selectedItem, Navigation.findNavController(requireView()), getParentFragmentManager(), null, null);
	}

	@Override
	public void onPlaybackBlocked()
	{
		setLoadingVisible(false);
	}
}
