package com.torteria.tvbox.core.guide;

import android.animation.Animator;
import android.content.res.Resources;
import android.view.View;

import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.models.PersonDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

/**
 * Drives the details width animation. At start it hides the channel name and cast/crew and
 * collapses the info. At the end it restores them only if the panel is still expanded.
 */
class FourColumnsEpgFragment$1 implements Animator.AnimatorListener
{
	public final FourColumnsEpgFragment fragment;
	
	public FourColumnsEpgFragment$1(FourColumnsEpgFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onAnimationStart(Animator animation)
	{
		if(this.fragment.channelNameView != null)
		{
			this.fragment.channelNameView.setVisibility(View.GONE);
		}
		
		if(this.fragment.infoController == null)
		{
			return;
		}
		
		if(this.fragment.infoController.castCrewGrid != null)
		{
			this.fragment.infoController.castCrewGrid.setVisibility(View.GONE);
			if(this.fragment.infoController.castCrewHeader != null)
			{
				this.fragment.infoController.castCrewHeader.setVisibility(View.GONE);
			}
		}
		
		this.fragment.infoController.setUiStatus(PlayableItemInfoController.UiStatus.COLLAPSED);
	}
	
	@Override
	public final void onAnimationEnd(Animator animation)
	{
		// The panel width changed, so the actions grid is resized on both end and cancel.
		if(this.fragment.menuAdapter != null)
		{
			this.fragment.resizeActionsGrid(this.fragment.menuAdapter.getItemCount());
		}
		
		// A collapsed panel keeps the channel name and cast/crew hidden.
		if(!this.fragment.isDetailsExpanded)
		{
			return;
		}
		
		if(this.fragment.channelNameView != null)
		{
			this.fragment.channelNameView.setVisibility(View.VISIBLE);
		}
		
		if(this.fragment.infoController == null)
		{
			return;
		}
		
		int containerWidth = this.fragment.detailsContainer.getWidth();
		// filter list
		if(this.fragment.infoController.castCrewGrid != null && containerWidth > 0 && !this.fragment.infoController.castCrewAdapter.getCurrentList().isEmpty())
		{
			Resources resources = this.fragment.infoController.castCrewGrid.getResources();
			int personWidth = resources.getDimensionPixelOffset(R.dimen.person_item_image_size);
			personWidth += resources.getDimensionPixelOffset(R.dimen.item_info_cast_crew_grid_horizontal_margin);
			// Whole columns that fit. For example, container 1000, margin 20 and image 160 give
			// (1000 - 20) / 180 = 5. The cast/crew grid is shown only when the width is known and
			// the list is not empty.
			int columns = (containerWidth -
				resources.getDimensionPixelOffset(R.dimen.item_info_cast_crew_grid_horizontal_margin)) / personWidth;
			if(this.fragment.infoController.castCrewAdapter.getItemCount() > columns)
			{
				List<PersonDataModel> persons = this.fragment.infoController.castCrewAdapter.getCurrentList().subList(0, columns);
				// Copies are passed because subList is a view backed by the list being replaced.
				List<PersonDataModel> clones = new ArrayList<>(columns);
				for(PersonDataModel person : persons)
				{
					clones.add(new PersonDataModel(person));
				}
				
				this.fragment.infoController.castCrewAdapter.submitList(clones);
			}
			
			this.fragment.infoController.castCrewGrid.setVisibility(View.VISIBLE);
			if(this.fragment.infoController.castCrewHeader != null)
			{
				this.fragment.infoController.castCrewHeader.setVisibility(View.VISIBLE);
			}
		}
		
		this.fragment.infoController.setUiStatus(PlayableItemInfoController.UiStatus.FULL);
	}
	
	@Override
	public final void onAnimationCancel(Animator animation)
	{
		if(this.fragment.menuAdapter != null)
		{
			this.fragment.resizeActionsGrid(this.fragment.menuAdapter.getItemCount());
		}
	}
	
	@Override
	public final void onAnimationRepeat(Animator animation)
	{
	}
}
