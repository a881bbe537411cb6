/*
 * Horizontal leanback grid that fades its left and right edges to transparent. The fade widths
 * come from the FadingGridView styled attributes. onSizeChanged builds one alpha gradient per edge
 * for the current width, and draw chooses which edges need a fade. When at least one edge does,
 * draw renders the grid into an offscreen layer and masks it with the gradients using a DST_IN
 * paint.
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

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.R;

public class FadingHorizontalGridView extends HorizontalGridView
{
    /**
     * Fade widths in pixels. A value of 0 or less turns that edge off.
     */
    public int fadeLeftWidth = 0;
    public int fadeRightWidth = 0;
    public LinearGradient leftFadeGradient = null;
    public LinearGradient rightFadeGradient = null;
    /**
     * Created only when at least one fade width is positive. draw uses it only when an edge has a
     * positive width, so it is non-null whenever it is used.
     */
    public Paint fadePaint = null;

    public FadingHorizontalGridView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs, 0);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FadingGridView, 0, 0);
        fadeLeftWidth = attributes.getDimensionPixelSize(0, 0);
        fadeRightWidth = attributes.getDimensionPixelSize(1, 0);
        attributes.recycle();
        if (fadeLeftWidth > 0 || fadeRightWidth > 0)
        {
            fadePaint = new Paint();
            // DST_IN keeps the grid's pixels, scaled by the alpha of whatever the paint draws over
            // them.
            fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Gradients depend only on the size, so they are not rebuilt when the size is unchanged.
        if (w == oldw && h == oldh)
            return;

        final int fadeLeftWidth = this.fadeLeftWidth;
        final int fadeRightWidth = this.fadeRightWidth;

        if (fadeLeftWidth <= 0 && fadeRightWidth <= 0)
            return;

        if (fadeLeftWidth > 0)
        {
            // Alpha runs from 0 at the left edge, through 0x80 at 70% of the fade width, to opaque
            // at fadeLeftWidth. Content therefore fades out toward the left edge.
            final int[] left = {0x00000000, 0x80000000, 0xff000000};
            final float[] leftPos = {0.0f, 0.7f, 1.0f};
            leftFadeGradient = new LinearGradient(0, 0,
                    fadeLeftWidth, 0, left, leftPos, Shader.TileMode.CLAMP);
        }
        if (fadeRightWidth > 0)
        {
            final int[] right = {0xff000000, 0x80000000, 0x00000000};
            final float[] rightPos = {0.0f, 0.3f, 1.0f};
            // The gradient uses absolute x coordinates. For example, with w = 1000 and
            // fadeRightWidth = 100, it is opaque at x = 900, half alpha at x = 930, and
            // transparent at x = 1000.
            rightFadeGradient = new LinearGradient(w - fadeRightWidth, 0,
                    w, 0, right, rightPos, Shader.TileMode.CLAMP);
        }
    }

    @Override
    public final void draw(final Canvas canvas)
    {
        final int fadeLeftWidth = this.fadeLeftWidth;
        final int fadeRightWidth = this.fadeRightWidth;

        boolean hasLeft = false;
        if (fadeLeftWidth > 0)
        {
            final int selectedPos = getSelectedPosition();
            // hasLeft is set when the selection or any earlier position yields a view that isViewPartiallyVisible
            // accepts. With no selection (-1) the loop does not run.
            for (int pos = selectedPos; pos >= 0; --pos)
            {
                final RecyclerView.LayoutManager layoutManager = getLayoutManager();
                final View view = (layoutManager != null ? layoutManager.findViewByPosition(pos) : null);
                final boolean visible = (view != null && layoutManager.isViewPartiallyVisible(view, false, true));
                if (visible)
                {
                    hasLeft = true;
                    break;
                }
            }
        }
        boolean hasRight = false;
        if (fadeRightWidth > 0)
        {
            // Mirror of the left check: walks from the selection to the last adapter item. It
            // needs both an adapter and a selection.
            final int selectedPos = getSelectedPosition();
            if (getAdapter() != null && selectedPos >= 0)
            {
                for (int pos = selectedPos; pos < getAdapter().getItemCount(); ++pos)
                {
                    RecyclerView.LayoutManager layoutManager = getLayoutManager();
                    final View view = (layoutManager != null ? layoutManager.findViewByPosition(pos) : null);
                    final boolean visible = (view != null && layoutManager.isViewPartiallyVisible(view, false, true));
                    if (visible)
                    {
                        hasRight = true;
                        break;
                    }
                }
            }
        }
        // With no edge to fade, draw skips the offscreen layer and draws directly.
        if (!hasLeft && !hasRight)
        {
            super.draw(canvas);
            return;
        }

        final int width = getWidth();
        final int height = getHeight();

        // The offscreen layer makes DST_IN mask only this view's pixels, not what is already on
        // the canvas beneath. restoreToCount composites the masked result back.
        int saveFlags = canvas.saveLayer(null, null);

        super.draw(canvas);

        final Paint paint = fadePaint;

        if (hasLeft)
        {
            // One paint is reused, and its shader is switched for each edge before that edge's
            // rectangle is drawn.
            paint.setShader(leftFadeGradient);
            canvas.drawRect(0, 0, fadeLeftWidth, height, paint);
        }
        if (hasRight)
        {
            paint.setShader(rightFadeGradient);
            canvas.drawRect(width - fadeRightWidth, 0, width, height, paint);
        }

        canvas.restoreToCount(saveFlags);
    }
}
