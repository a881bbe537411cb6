/*
 * Static wrappers around WindowInsetsController, WindowInsetsAnimation and WindowInsets.Builder
 * calls, so callers reach these platform APIs through one class. Each method forwards its
 * arguments unchanged and keeps no state.
 */
package app.compat2;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowInsetsController;
import android.view.animation.Interpolator;

public abstract class WindowInsetsHelper
{
	public static void noOp()
	{

	}

	/**
	 * Lets hidden system bars appear for a while when the user swipes from a screen edge.
	 */
	public static void setTransientBarsBySwipe(final WindowInsetsController insetsController)
	{
		insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
	}

	public static void resetSystemBarsAppearance(final WindowInsetsController controller)
	{
		controller.setSystemBarsAppearance(0, 0);
	}

	/**
	 * setSystemBarsAppearance changes only the bits named in its second argument, the mask, to
	 * their values in the first; here the light status bar bit is cleared and every other
	 * appearance bit is left as it was.
	 */
	public static void clearLightStatusBars(final WindowInsetsController controller)
	{
		controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
	}

	/**
	 * Same mask with the bit now set, so status bar icons are drawn for a light background.
	 */
	public static void setLightStatusBars(final WindowInsetsController controller)
	{
		controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
	}

	/**
	 * Navigation bar counterpart of clearLightStatusBars: only the light navigation bar bit is
	 * cleared.
	 */
	public static void clearLightNavigationBars(final WindowInsetsController controller)
	{
		controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
	}

	public static void setLightNavigationBars(final WindowInsetsController controller)
	{
		controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
	}

	public static WindowInsetsAnimation.Bounds createBounds(final Insets lowerBound, final Insets upperBound)
	{
		return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
	}

	public static WindowInsetsAnimation createInsetsAnimation(final int typeMask, final Interpolator interpolator, final long durationMillis)
	{
		return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
	}

	public static void setInsets(final WindowInsets.Builder builder, final int typeMask, final Insets insets)
	{
		builder.setInsets(typeMask, insets);
	}
}
