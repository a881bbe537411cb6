/*
 * Draws a chapter-marker drawable at each chapter position along the seek bar track and lets
 * several key listeners be registered. The marker comes from the view's styled attributes, and
 * setChapters replaces the chapter list and redraws. onDraw maps each chapter from progress units
 * to pixels, then clamps the marker to the track. The first addKeyListener call installs
 * keyListenerProxy as the view's real OnKeyListener. The overridden setOnKeyListener sends any
 * non-null listener through addKeyListener. D-pad left and right are kept from the base seek bar's
 * own key handling.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.ui.listeners.PlayerKeyListener;

import com.torteria.tvbox.core.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterSeekBar extends AppCompatSeekBar
{
    /**
     * Installed through super.setOnKeyListener on the first addKeyListener call and never replaced
     * afterwards.
     */
    public final PlayerKeyListener keyListenerProxy;
    /**
     * Stays null until the first addKeyListener call. It keeps listeners in insertion order and
     * accepts the same listener twice.
     */
    public ArrayList<View.OnKeyListener> keyListeners = null;
    /**
     * Chapter positions in progress units, on the same scale as getMin and getMax. The view owns
     * this list: setChapters copies into it rather than keeping the caller's list.
     */
    public ArrayList<Integer> chapters = null;
    public Drawable chapterMarker = null;
    public Rect markerBounds = null;

    public ChapterSeekBar(final Context context, final AttributeSet attrs)
    {
        super(context, attrs, 0);

        keyListenerProxy = new PlayerKeyListener(this, 0);

        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.ChapterSeekBar, 0, 0);
        // Index 0 of the ChapterSeekBar styleable. When it is null, onDraw draws only the plain
        // seek bar.
        chapterMarker = attributes.getDrawable(0);
        attributes.recycle();

        chapters = new ArrayList<>();
        markerBounds = new Rect();
    }

    public final void addKeyListener(final View.OnKeyListener listener)
    {
        // The proxy is installed once, when the list is first created. Going through super avoids
        // the overridden setOnKeyListener, which would add the proxy itself to keyListeners.
        if (keyListeners == null)
        {
            keyListeners = new ArrayList<>();
            super.setOnKeyListener(keyListenerProxy);
        }

        keyListeners.add(listener);
    }

    @Override
    public final synchronized void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        if (chapterMarker == null)
            return;

        // getMin exists only from API 26. On older devices the range is taken to start at 0.
        int min = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            min = getMin();
        final int progressWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        // Pixels per progress unit. For example, a measured width of 1000 with no padding, min 0
        // and max 200 gives 5.0.
        final float progressScale = ((float)progressWidth / (getMax() - min));

        // Vertical centre of the content area, so markers are centred between the top and bottom
        // padding.
        final int viewCy = getPaddingTop() + (((getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2));
        for (final int chapter : chapters)
        {
            // Chapters outside min..max are skipped rather than drawn off the track.
            if (chapter < min || chapter > getMax())
                continue;

            final int markerWidth = chapterMarker.getIntrinsicWidth();
            final int markerHeight = chapterMarker.getIntrinsicHeight();
            // Centres the marker on the chapter position, then keeps it inside 0..progressWidth.
            // With scale 5.0 and a 20px marker, chapter 100 gives 490..510. Chapter 0 gives -10,
            // which is clamped to 0..20. Chapter 200 gives 990..1010, which is shifted to
            // 980..1000.
            int left = (int)((chapter - min) * progressScale) - (markerWidth / 2);
            if (left < 0)
                left = 0;
            int right = left + markerWidth;
            if (right > progressWidth)
            {
                right = progressWidth;
                left = right - markerWidth;
            }

            markerBounds.left = left;
            markerBounds.top = viewCy - (markerHeight / 2);
            markerBounds.right = right;
            markerBounds.bottom = viewCy + (markerHeight / 2);

            // The same Drawable and Rect are reused for every chapter, so each marker is drawn
            // before the bounds are changed for the next one.
            chapterMarker.setBounds(markerBounds);
            chapterMarker.draw(canvas);
        }
    }

    @Override
    public void setOnKeyListener(final View.OnKeyListener listener)
    {
        // A null listener is ignored, so listeners that were already added cannot be cleared this
        // way.
        if (listener != null)
        {
            Log.w("ChapterSeekBar", "setOnKeyListener: Should use #addKeyListener to add new listener.");
            addKeyListener(listener);
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Returning false for d-pad left and right keeps AbsSeekBar from stepping progress on
        // these keys. The event is reported as unhandled.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setChapters(final List<Integer> chapters)
    {
        // Clears the list first, so passing null removes all markers. invalidate triggers a redraw
        // with the new list.
        this.chapters.clear();
        if (chapters != null)
            this.chapters.addAll(chapters);
        invalidate();
    }
}
