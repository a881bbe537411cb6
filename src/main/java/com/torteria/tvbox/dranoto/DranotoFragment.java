package com.torteria.tvbox.dranoto;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.Navigation;

import com.torteria.tvbox.core.dranoto.CoreDranotoFragment;
import com.torteria.tvbox.models.GroupDataModel;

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
		groupId = getGroupId();
		final Bundle args = getArguments();
		if (args != null)
			templateType = GroupDataModel.TemplateType.fromTemplateName(DranotoFragmentArgs.fromBundle(args).getGroupTemplate());
		configureGrid();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// onDestroyView cleared the group id; an instance shown again (back from a details page)
		// names its page once more
		groupId = getGroupId();
	}

	@Override
	public void onSelectionCleared()
	{
		DranotoUtils.navigateToItem(selectedItem, Navigation.findNavController(requireView()), getParentFragmentManager(), null, colorData);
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
