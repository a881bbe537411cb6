package com.torteria.tvbox.dranoto;

import com.torteria.tvbox.core.dranoto.CoreBaseSearchFragment;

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
		configureGrid();
	}

	@Override
	public void onSelectionCleared()
	{
	}

	@Override
	public void onPlaybackBlocked()
	{
		setLoadingVisible(false);
	}
}
