package com.torteria.tvbox.dranoto;

import android.os.Bundle;

import com.torteria.tvbox.core.dranoto.CoreDranotoFragment;

import mv.medianet.app.android.R;

/**
 * A Dranoto page: the rows of tiles of a group (home, VOD, sport, education, or an inner group),
 * named by the groupId argument.
 */
public class DranotoFragment extends CoreDranotoFragment
{
	public DranotoFragment()
	{
		super(R.layout.ref_layout_fragment_playable_group);
	}

	public DranotoFragment(int layoutId)
	{
		super(layoutId);
	}

	@Override
	public void setupContent()
	{
		configureGrid();
	}

	@Override
	public void onSelectionCleared()
	{
		bindFocusedTile(null);
	}

	@Override
	public void onPlaybackBlocked()
	{
		setLoadingVisible(false);
	}

	public final String getGroupId()
	{
		final Bundle args = getArguments();
		return (args == null) ? "home" : DranotoFragmentArgs.fromBundle(args).getGroupId();
	}
}
