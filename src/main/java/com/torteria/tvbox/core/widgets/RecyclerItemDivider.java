/*
 * getItemOffsets reserves spacing pixels after every item except the last in the adapter. onDraw
 * paints the divider into that gap after each attached child except the last attached one, using
 * selectedDivider for selected children. The first constructor takes any orientation and widens
 * spacing to at least the divider's size; the second is vertical only and sizes the gap from the
 * divider's height.
 */
package com.torteria.tvbox.core.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space and an optional divider between the items of a list: after each item but the last, along
 * the list's orientation (RecyclerView.HORIZONTAL or VERTICAL). With two dividers, a selected item
 * is followed by the second one.
 */
public class RecyclerItemDivider extends RecyclerView.ItemDecoration
{
	public final int orientation;
	public final int spacing;
	public final Drawable divider;
	public final Drawable selectedDivider;

	public RecyclerItemDivider(int orientation, int spacing, Drawable divider)
	{
		this.orientation = orientation;
		this.divider = divider;
		this.selectedDivider = divider;
		// The divider's size along the list: its width for horizontal lists, its height otherwise.
		// A drawable with no intrinsic size reports -1, which the max clamps to 0. For example,
		// spacing 8 with a 2 px tall divider in a vertical list gives 8, and spacing 0 gives 2.
		final int size = (divider == null) ? 0 : ((orientation == RecyclerView.HORIZONTAL) ? divider.getIntrinsicWidth() : divider.getIntrinsicHeight());
		this.spacing = Math.max(spacing, Math.max(size, 0));
	}

	public RecyclerItemDivider(Drawable divider, Drawable selectedDivider)
	{
		this.orientation = RecyclerView.VERTICAL;
		this.divider = divider;
		this.selectedDivider = (selectedDivider == null) ? divider : selectedDivider;
		this.spacing = (divider == null) ? 0 : Math.max(divider.getIntrinsicHeight(), 0);
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
	{
		final int position = parent.getChildAdapterPosition(view);
		// The last item gets no gap, and a view whose adapter position is unknown (NO_POSITION,
		// e.g. while it is being removed) gets none either.
		if ((position == RecyclerView.NO_POSITION) || (position >= state.getItemCount() - 1)) return;
		if (orientation == RecyclerView.HORIZONTAL) outRect.right = spacing;
		else outRect.bottom = spacing;
	}

	@Override
	public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
	{
		if (divider == null) return;
		for (int i = 0; i < parent.getChildCount() - 1; ++i)
		{
			final View child = parent.getChildAt(i);
			final Drawable drawable = child.isSelected() ? selectedDivider : divider;
			if (orientation == RecyclerView.HORIZONTAL)
				drawable.setBounds(child.getRight(), child.getTop(), child.getRight() + spacing, child.getBottom());
			else
				drawable.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + spacing);
			drawable.draw(canvas);
		}
	}
}
