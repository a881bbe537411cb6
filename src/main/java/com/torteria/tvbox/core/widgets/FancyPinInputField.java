/*
 * Four-digit PIN field that hides its text and draws one circle per digit. A circle is filled for
 * each character entered and outlined for each remaining slot. The constructor limits input to
 * four digits, masks it, and removes padding and background. onMeasure sizes the view from the dot
 * size it chooses within the space it is given, and onDraw lays out the four circles using that
 * dot size.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import mv.medianet.app.android.R;

public class FancyPinInputField extends AppCompatEditText
{
    public Paint emptyDotPaint = null;
    public Paint filledDotPaint = null;
    /**
     * Diameter of each dot in pixels. onMeasure sets it, and onDraw uses it for both placement and
     * radius.
     */
    public int dotSize = 0;

    public FancyPinInputField(final Context context, final AttributeSet attrs)
    {
        super(context, attrs, 0);

        emptyDotPaint = new Paint();
        emptyDotPaint.setColor(getResources().getColor(R.color.white, null));
        emptyDotPaint.setStrokeWidth(3);
        emptyDotPaint.setStyle(Paint.Style.STROKE);
        emptyDotPaint.setAntiAlias(true);

        filledDotPaint = new Paint();
        filledDotPaint.setColor(getResources().getColor(R.color.primary, null));
        filledDotPaint.setStrokeWidth(3);
        filledDotPaint.setStyle(Paint.Style.FILL);
        filledDotPaint.setAntiAlias(true);

        // Accepts at most four characters, so no more than four dots can ever be filled.
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
        setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setImeOptions(EditorInfo.IME_ACTION_DONE);

        setPadding(0, 0, 0, 0);
        setBackground(null);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);

        final int maxSize = 32;
        final int minSize = 16;
        // three 16px gaps between the four dots plus 4px on each side
        final int paddingHorizontal = 56;
        // 4px above and below the dots
        final int paddingVertical = 8;

        int dotWidth;
        // Dot width is 32 once width reaches 184 (4×32+56) and 16 at or below 120 (4×16+56). In
        // between it takes an equal share: width 150 gives (150-56)/4 = 23.
        if (maxSize * 4 + paddingHorizontal <= width)
            dotWidth = maxSize;
        else if (width <= minSize * 4 + paddingHorizontal)
            dotWidth = minSize;
        else
            dotWidth = (width - paddingHorizontal) / 4;

        int dotHeight;
        // The same clamp applied to height: 32 once height reaches 40 and 16 at or below 24.
        if (maxSize + paddingVertical <= height)
            dotHeight = maxSize;
        else if (height <= minSize + paddingVertical)
            dotHeight = minSize;
        else
            dotHeight = height - paddingVertical;

        // Takes the smaller of the two so the dots stay round and fit both directions. The
        // measured size is derived from the dot size rather than from the spec, so it can exceed
        // the space offered when that space is below the minimum.
        final int minDim = Math.min(dotWidth, dotHeight);
        if (minDim != dotSize)
        {
            dotSize = minDim;
        }
        setMeasuredDimension(minDim * 4 + paddingHorizontal, minDim + paddingVertical);
    }

    @Override
    public final void onDraw(final Canvas canvas)
    {
        final int dotSpacing = 16;
        final int edgePadding = 4;

        // Uses the transformed text only for its length, which selects how many dots are filled.
        final String textToDraw;
        if (getText() != null)
        {
            if (getTransformationMethod() != null)
                textToDraw = getTransformationMethod().getTransformation(getText(), this).toString();
            else
                textToDraw = getText().toString();
        }
        else
            textToDraw = "";

        // dotX is the right edge of the current dot
        for (int i = 0, dotX = dotSize + edgePadding; i < 4; ++i, dotX += dotSize + dotSpacing)
        {
            final Paint paint = (TextUtils.isEmpty(textToDraw) || (i >= textToDraw.length())) ? emptyDotPaint : filledDotPaint;
            // Dots are centred at dotX minus half the dot size. With dotSize 32, the centres fall
            // at x = 20, 68, 116 and 164, and the last dot ends at 180, leaving 4px inside the
            // measured width of 184.
            canvas.drawCircle(dotX - dotSize / 2.0f, (dotSize / 2.0f) + edgePadding, dotSize / 2.0f, paint);
        }
    }
}
