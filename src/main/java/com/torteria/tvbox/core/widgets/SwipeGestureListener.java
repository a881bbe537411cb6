package com.torteria.tvbox.core.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.UiUtils;

/**
 * Turns horizontal flings into next/previous calls on the fragment. The listener passed in must
 * also be a Fragment, or the constructor cast throws.
 */
public class SwipeGestureListener
      extends GestureDetector.SimpleOnGestureListener
{
   public final int swipeThreshold;

   public final Fragment fragment;

   /**
    * Constructs new swipe gesture listener.
    *
    * @param fragment The fragment which will receive the swipe events.
    * @param picture  Whether the larger screen dimension is used for the threshold.
    */
   public SwipeGestureListener(OnSwipeGestureListener fragment, boolean picture)
   {
      final int widthPixels = UiUtils.getScreenDimension(CoreApplication.instance.appContext, true);
      final int heightPixels = UiUtils.getScreenDimension(CoreApplication.instance.appContext, false);
      // 20% of the height, or of the larger dimension when picture is set. On 1920x1080 that is
      // 216 or 384 px.
      this.swipeThreshold = (int) ((picture ? Math.max(heightPixels, widthPixels) : heightPixels) * 0.20f);
      this.fragment = (Fragment) fragment;
   }

   @Override
   public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
   {

      // Handle null-pointer
      if (e1 == null)
      {
         // Without a start event there is no distance to measure.
         return false;
      }

      // Fetch event coordinates
      float distanceX = e1.getAxisValue(MotionEvent.AXIS_X) - e2.getAxisValue(MotionEvent.AXIS_X);

      // Ignore too short or too slow swipes
      if (Math.abs(distanceX) < swipeThreshold || Math.abs(velocityX) < 250f)
      {
         // Both the distance and the speed of 250 px/s must be reached.
         return false;
      }

      // Swipe from right to left
      if (distanceX > 0)
      {
         ((OnSwipeGestureListener) fragment).onSwipeNext();
      }
      // Swipe from left to right
      else
      {
         ((OnSwipeGestureListener) fragment).onSwipePrevious();
      }

      // Always false, so the fling is never reported as consumed.
      return false;
   }

   public interface OnSwipeGestureListener
   {
      void onSwipeNext();

      void onSwipePrevious();
   }
}
