/*
 * Scroll view whose d-pad up and down keys can be blocked. While blockScroll is set, those key
 * events are not passed to ScrollView, so it neither scrolls nor moves focus on them.
 */
package com.torteria.tvbox.core.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ScrollView;

public class ExtendedScrollView extends ScrollView
{
    public boolean blockScroll = false;

    public ExtendedScrollView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        if (blockScroll)
        {
            final int keyCode = event.getKeyCode();
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Reports the event as unhandled instead of consuming it. Every other key
                    // still goes to super.
                    return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setBlockScroll(final boolean blockScroll)
    {
        this.blockScroll = blockScroll;
    }
}
