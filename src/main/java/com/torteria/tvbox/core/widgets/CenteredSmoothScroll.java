package com.torteria.tvbox.core.widgets;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Smooth scroll that stops with the target item in the middle of the list.
 */
public class CenteredSmoothScroll extends LinearSmoothScroller
{
	public CenteredSmoothScroll(Context context)
	{
		super(context);
	}

	@Override
	public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference)
	{
		return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
	}

	/** Scrolls list so that the item at position comes to its middle */
	public final void scrollToPosition(RecyclerView list, int position)
	{
		final RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
		if (layoutManager == null) return;
		setTargetPosition(position);
		layoutManager.startSmoothScroll(this);
	}
}
