/*
 * Constraint layout that can add a danger drawable state for selector backgrounds. The state is
 * false at construction and is changed only through setStateDanger, which refreshes the drawable
 * state.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import mv.medianet.app.android.R;

public class ExtendedConstraintLayout extends ConstraintLayout
{
    public static final int[] dangerStateSet = {R.attr.state_danger};
    public boolean stateDanger = false;

    public ExtendedConstraintLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final int[] onCreateDrawableState(final int extraSpace)
    {
        if (stateDanger)
        {
            // Reserves one slot so mergeDrawableStates has room to append the danger state.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            View.mergeDrawableStates(drawableState, dangerStateSet);
            return drawableState;
        }
        return super.onCreateDrawableState(extraSpace);
    }

    public void setStateDanger(final boolean stateDanger)
    {
        // Skips the refresh when the value is unchanged.
        if (this.stateDanger != stateDanger)
        {
            this.stateDanger = stateDanger;
            refreshDrawableState();
        }
    }
}
