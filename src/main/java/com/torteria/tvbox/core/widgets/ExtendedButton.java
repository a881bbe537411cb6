/*
 * Button with an extra danger drawable state, so a selector drawable can style it differently
 * while stateDanger is true. The initial value comes from the ExtendedButton styled attribute.
 * setStateDanger changes it later and refreshes the drawable state.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import mv.medianet.app.android.R;

public class ExtendedButton extends AppCompatButton
{
    /**
     * State array merged into the drawable state while stateDanger is set.
     */
    public static final int[] dangerStateSet = {R.attr.state_danger};
    public boolean stateDanger = false;

    public ExtendedButton(final Context context, final AttributeSet attrs)
    {
        super(context, attrs, android.R.attr.buttonStyle);
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, com.torteria.tvbox.core.R.styleable.ExtendedButton, 0, 0);

        // Index 0 of the ExtendedButton styleable. It defaults to false when absent.
        stateDanger = attributes.getBoolean(0, false);
        attributes.recycle();
    }

    @Override
    public final int[] onCreateDrawableState(final int extraSpace)
    {
        if (stateDanger)
        {
            // One extra slot is reserved because mergeDrawableStates writes into the array
            // returned by super and needs room for the added state.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            View.mergeDrawableStates(drawableState, dangerStateSet);
            return drawableState;
        }
        return super.onCreateDrawableState(extraSpace);
    }

    public void setStateDanger(final boolean stateDanger)
    {
        // The drawable state is refreshed only when the value actually changes.
        if (this.stateDanger != stateDanger)
        {
            this.stateDanger = stateDanger;
            refreshDrawableState();
        }
    }
}
