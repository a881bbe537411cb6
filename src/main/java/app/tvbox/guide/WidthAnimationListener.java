/*
 * Applies each animated integer value as a layout width: mode 0 resizes the details container, and
 * any other mode resizes the genres grid.
 */
package app.tvbox.guide;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.torteria.tvbox.core.guide.FourColumnsEpgFragment;

public final class WidthAnimationListener implements ValueAnimator.AnimatorUpdateListener
{
    public final FourColumnsEpgFragment fragment;
    public final int mode;

    public WidthAnimationListener(FourColumnsEpgFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation)
    {
        switch (mode)
        {
            case 0:
            {
                // The params are written back with setLayoutParams, which requests a new layout so
                // the width change shows on each frame. The animator must produce Integer values
                // or the cast fails.
                ViewGroup.LayoutParams params = this.fragment.detailsContainer.getLayoutParams();
                params.width = (int) animation.getAnimatedValue();
                this.fragment.detailsContainer.setLayoutParams(params);

                break;
            }

            default:
            {
                ViewGroup.LayoutParams params = this.fragment.genresGrid.getLayoutParams();
                params.width = (int) animation.getAnimatedValue();
                this.fragment.genresGrid.setLayoutParams(params);

                break;
            }
        }
    }
}
