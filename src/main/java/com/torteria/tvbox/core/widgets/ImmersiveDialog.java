/*
 * Dialog fragment that hides the system bars while it is resumed, unless immersive mode was turned
 * off in the constructor. onCreateView builds an insets controller for the dialog's window and
 * supplies no content view. onResume hides the bars and attaches this fragment as the decor view's
 * insets listener, and onPause detaches it. While attached, onApplyWindowInsets hides the bars
 * again on API 30 and above whenever the insets report them as visible.
 */
package com.torteria.tvbox.core.widgets;

import androidx.core.view.WindowInsetsCompat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;

import app.ui.listeners.WindowInsetsHelper;

public class ImmersiveDialog extends DialogFragment implements View.OnApplyWindowInsetsListener
{
    public final boolean immersiveDisabled;
    public WindowInsetsControllerCompat insetsController = null;

    /**
     * When immersiveDisabled is true, every lifecycle override here returns early and the dialog
     * behaves like a plain DialogFragment.
     */
    public ImmersiveDialog(final boolean immersiveDisabled)
    {
        this.immersiveDisabled = immersiveDisabled;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // Returns null in both branches, so the dialog gets no view from this method.
        if (immersiveDisabled)
            return null;

        // The controller is only created when getDialog() yields a window. Later steps check it for null.
        final Window window = (getDialog() != null ? getDialog().getWindow() : null);
        if (window != null)
        {
            final View decor = window.getDecorView();
            insetsController = new WindowInsetsControllerCompat(window, decor);
        }
        return null;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(final View v, final WindowInsets insets)
    {
        // Re-hides the bars as they reappear. The insets are then passed on to the view's own
        // handling unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && WindowInsetsHelper.isSystemBarsVisible(insets))
        {
            if (insetsController != null)
                // status, navigation and caption bars
                insetsController.hide(7);
        }
        return v.onApplyWindowInsets(insets);
    }

    @Override
    public void onPause()
    {
        // Detaching here means the listener is attached only between onResume and onPause.
        super.onPause();
        if (immersiveDisabled)
            return;

        final Window window = (getDialog() != null ? getDialog().getWindow() : null);
        if (window != null && window.getDecorView() != null)
        {
            final View decor = window.getDecorView();
            decor.setOnApplyWindowInsetsListener(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (immersiveDisabled)
            return;

        final Window window = (getDialog() != null ? getDialog().getWindow() : null);
        if (insetsController != null)
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
        if (window != null && window.getDecorView() != null)
        {
            final View decor = window.getDecorView();
            // Attaching this listener routes later inset changes to onApplyWindowInsets until
            // onPause clears it.
            decor.setOnApplyWindowInsetsListener(this);
        }
    }
}
