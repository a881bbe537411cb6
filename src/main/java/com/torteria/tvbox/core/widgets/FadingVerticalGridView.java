/*
 * Vertical leanback grid that fades its top and bottom edges to transparent. The fade heights come
 * from the FadingGridView styled attributes. onSizeChanged builds one alpha gradient per edge for
 * the current height, and draw chooses which edges need a fade from the selection and the visible
 * item views. When at least one edge does, draw renders the grid into an offscreen layer and masks
 * it with a DST_IN paint. The column count set on any instance is kept in a static field shared by
 * all instances.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.R;

public class FadingVerticalGridView extends VerticalGridView
{
    /**
     * Static, so all instances share it and the last setNumColumns call on any instance wins.
     */
    public static int numOfColumns = 1;
    /**
     * Fade heights in pixels for the top (high) and bottom (low) edges. A value of 0 or less turns
     * that edge off.
     */
    public int fadingHighEdge = 0;
    public int fadingLowEdge = 0;
    public LinearGradient highFadeGradient = null;
    public LinearGradient lowFadeGradient = null;
    public Paint fadePaint = null;

    public FadingVerticalGridView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FadingVerticalGridView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, 0);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FadingGridView, 0, 0);
        fadingHighEdge = attributes.getDimensionPixelSize(0, 0);
        fadingLowEdge = attributes.getDimensionPixelSize(1, 0);
        attributes.recycle();
        // The paint is created only when a fade is configured. setFadingHighEdge creates it later
        // if needed.
        if (fadingHighEdge > 0 || fadingLowEdge > 0)
        {
            fadePaint = new Paint();
            fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The gradients depend only on the size, so they are rebuilt only when it changes.
        if (w == oldw && h == oldh)
            return;

        final int fadingHighEdge = this.fadingHighEdge;
        final int fadingLowEdge = this.fadingLowEdge;

        if (fadingHighEdge <= 0 && fadingLowEdge <= 0)
            return;

        if (fadingHighEdge > 0)
        {
            // Alpha runs from 0 at the top, through 0x80 at 70% of fadingHighEdge, to opaque at
            // fadingHighEdge.
            final int[] top = {0x00000000, 0x80000000, 0xff000000};
            final float[] topPos = {0.0f, 0.7f, 1.0f};
            highFadeGradient = new LinearGradient(0, 0,
                    0, fadingHighEdge, top, topPos, Shader.TileMode.CLAMP);
        }
        if (fadingLowEdge > 0)
        {
            final int[] bottom = {0xff000000, 0x80000000, 0x00000000};
            final float[] bottomPos = {0.0f, 0.3f, 1.0f};
            // Absolute y coordinates: opaque at h - fadingLowEdge and transparent at h. For h =
            // 600 and fadingLowEdge = 60, it is half alpha at y = 558.
            lowFadeGradient = new LinearGradient(0, h - fadingLowEdge,
                    0, h, bottom, bottomPos, Shader.TileMode.CLAMP);
        }
    }

    @Override
    public void draw(final Canvas canvas)
    {
        final int fadingHighEdge = this.fadingHighEdge;
        final int fadingLowEdge = this.fadingLowEdge;

        // With no fade configured, the visibility checks and the offscreen layer are skipped.
        if (fadingHighEdge <= 0 && fadingLowEdge <= 0)
        {
            super.draw(canvas);
            return;
        }

        boolean hasHigh = false;
        if (fadingHighEdge > 0)
        {
            final int selectedPos = getSelectedPosition();
            // hasHigh is set when the selection or any earlier position yields a view that isViewPartiallyVisible
            // accepts. With no selection (-1) the loop does not run.
            for (int pos = selectedPos; pos >= 0; --pos)
            {
                final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                final View view = (layoutManager != null ? layoutManager.findViewByPosition(pos) : null);
                final boolean visible = (view != null && layoutManager.isViewPartiallyVisible(view, false, true));
                if (visible)
                {
                    hasHigh = true;
                    break;
                }
            }
        }
        // hasLow needs both a positive fadingLowEdge and a visible item at or after the selection.
        final boolean hasLow = (fadingLowEdge > 0 && hasVisibleItemsBelow());

        if (!hasHigh && !hasLow)
        {
            super.draw(canvas);
            return;
        }

        final int width = getWidth();
        final int height = getHeight();

        // The offscreen layer keeps DST_IN from masking pixels that were already on the canvas.
        int saveFlags = canvas.saveLayer(null, null);

        super.draw(canvas);

        final Paint paint = fadePaint;

        if (hasHigh)
        {
            paint.setShader(highFadeGradient);
            canvas.drawRect(0, 0, width, fadingHighEdge, paint);
        }
        // Draws the bottom rectangle from height - fadingLowEdge to height with lowFadeGradient.
        if (hasVisibleItemsBelow())
        {
            paint.setShader(lowFadeGradient);
            canvas.drawRect(0, height - fadingLowEdge, width, height, paint);
        }

        canvas.restoreToCount(saveFlags);
    }

    /**
     * True when the selection or any later position yields a view that isViewPartiallyVisible accepts. False with no
     * adapter or no selection.
     */
    public final boolean hasVisibleItemsBelow()
    {
        final int selectedPos = getSelectedPosition();
        if (getAdapter() != null && selectedPos >= 0)
        {
            for (int pos = selectedPos; pos < getAdapter().getItemCount(); ++pos)
            {
                final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                final View view = (layoutManager != null ? layoutManager.findViewByPosition(pos) : null);
                final boolean visible = (view != null && layoutManager.isViewPartiallyVisible(view, false, true));
                if (visible)
                    return true;
            }
        }
        return false;
    }

    public void setFadingHighEdge(final int fadingHighEdge)
    {
        // Stores the new height and ensures fadePaint exists. highFadeGradient is built only in
        // onSizeChanged, so it still reflects the height used at the last size change.
        this.fadingHighEdge = fadingHighEdge;

        if (fadePaint == null)
        {
            fadePaint = new Paint();
            fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
    }

    @Override
    public void setNumColumns(final int numColumns)
    {
        // Records the count in the shared static field after passing it to the grid.
        super.setNumColumns(numColumns);
        numOfColumns = numColumns;
    }

    public int getNumOfColumns()
    {
        return numOfColumns;
    }
}
