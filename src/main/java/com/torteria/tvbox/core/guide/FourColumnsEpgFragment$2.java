package com.torteria.tvbox.core.guide;

import android.animation.Animator;
import android.view.View;

/**
 * Drives the genre width animation. When genres take focus, the details and divider are hidden at
 * start. At the end their visibility follows genre focus again, so they return once focus has
 * left.
 */
class FourColumnsEpgFragment$2 implements Animator.AnimatorListener
{
	public final FourColumnsEpgFragment fragment;
	
	public FourColumnsEpgFragment$2(FourColumnsEpgFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onAnimationStart(Animator animator)
	{
		if(this.fragment.detailsContainer == null)
		{
			return;
		}
		
		if(this.fragment.genresGrid.hasFocus())
		{
			if(this.fragment.eventsGridDivider != null)
			{
				this.fragment.eventsGridDivider.setVisibility(View.GONE);
			}
			
			this.fragment.detailsContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void onAnimationEnd(Animator animator)
	{
		if(this.fragment.detailsContainer == null)
		{
			return;
		}
		
		if(this.fragment.eventsGridDivider != null)
		{
			this.fragment.eventsGridDivider.setVisibility(this.fragment.genresGrid.hasFocus() ? View.GONE : View.VISIBLE);
		}
		
		this.fragment.detailsContainer.setVisibility(this.fragment.genresGrid.hasFocus() ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public final void onAnimationCancel(Animator animator)
	{
	}
	
	@Override
	public final void onAnimationRepeat(Animator animator)
	{
	}
}
