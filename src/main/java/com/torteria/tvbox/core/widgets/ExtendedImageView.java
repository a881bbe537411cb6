/*
 * Shapeable image view that adds an imageFocused drawable state whenever its flag is set.
 * setImageFocused always refreshes the drawable state so selectors pick up the change.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.imageview.ShapeableImageView;

import mv.medianet.app.android.R;

public class ExtendedImageView extends ShapeableImageView
{
    public final int[] focusedStateSet = {R.attr.imageFocused};
    public boolean imageFocused = false;

    public ExtendedImageView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final int[] onCreateDrawableState(final int extraSpace)
    {
        // One slot is always reserved, even when the state is not merged, so the array has room
        // either way.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (imageFocused)
            View.mergeDrawableStates(drawableState, focusedStateSet);
        return drawableState;
    }

    public void setImageFocused(final boolean imageFocused)
    {
        // Refreshes on every call, even when the value is the same.
        this.imageFocused = imageFocused;
        refreshDrawableState();
    }
}
