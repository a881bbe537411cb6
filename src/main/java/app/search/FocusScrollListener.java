/*
 * Reacts to focus moving anywhere in a view tree by scrolling a screen and showing or collapsing
 * panels to match. The object passed in as a click listener is in fact the screen or controller
 * whose fields are read and changed, and the kind picks which one it is. The VOD details kind and
 * the event-line kind both keep a flag recording the last scroll state. That flag makes each
 * scroll happen once per focus transition instead of on every focus change.
 */
package app.search;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.core.player.BottomBarActionsController;
import com.torteria.tvbox.core.player.PlayerEventLineController;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv;

public final class FocusScrollListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
   public final int kind;
   public final View.OnClickListener listener;

   public FocusScrollListener(View.OnClickListener listener, int kind) {
      this.kind = kind;
      this.listener = listener;
   }

   @Override
   public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
      switch (this.kind) {
         case 0: {
            VodItemDetailsFragmentTv detailsFragment = (VodItemDetailsFragmentTv)this.listener;
            View headerView = detailsFragment.actionGrid;
            // While the action grid holds focus nothing moves. This keeps the page where it is
            // while the user works in the actions.
            if (headerView == null || !headerView.hasFocus()) {
               View popularGrid = detailsFragment.similarGrid;
               VodItemDetailsFragmentTv.ScrollPosition bottom = VodItemDetailsFragmentTv.ScrollPosition.BOTTOM;
               if (popularGrid != null && popularGrid.hasFocus()) {
                  // The bottom target is the last child's bottom edge plus the scroll view's
                  // bottom padding. For a last-child bottom of 1800 and padding of 40, the scroll
                  // goes to 1840. Storing BOTTOM afterwards stops later focus moves inside the
                  // grid from scrolling again.
                  if (detailsFragment.scrollPosition != bottom) {
                     ViewGroup scrollView = detailsFragment.scrollView;
                     int childBottom = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
                     int target = detailsFragment.scrollView.getPaddingBottom() + childBottom;
                     detailsFragment.scrollView.smoothScrollTo(0, target);
                     detailsFragment.scrollPosition = bottom;
                  }
               } else if (detailsFragment.scrollPosition == bottom) {
                  detailsFragment.scrollView.smoothScrollTo(0, 0);
                  detailsFragment.scrollPosition = VodItemDetailsFragmentTv.ScrollPosition.TOP;
               }
            }

            return;
         }
         case 1: {
            BottomBarActionsController controller = (BottomBarActionsController)this.listener;
            ScrollView scrollView = controller.scrollView;
            if (scrollView != null) {
               // With no first button there are no actions to track, so the view is simply kept at
               // the top.
               if (controller.buttonFirst == null) {
                  scrollView.scrollTo(0, 0);
               } else {
                  View actionsRow = controller.topPanel;
                  if (actionsRow == null || !actionsRow.hasFocus()) {
                     View firstAction = controller.buttonFirst;
                     if (firstAction == null || !firstAction.hasFocus()) {
                        View secondAction = controller.buttonSecond;
                        if (secondAction == null || !secondAction.hasFocus()) {
                           View thirdAction = controller.buttonThird;
                           if (thirdAction == null || !thirdAction.hasFocus()) {
                              View fourthAction = controller.buttonFourth;
                              // focus left the action bar: collapse the selected action
                              if ((fourthAction == null || !fourthAction.hasFocus()) && controller.lastClickedView != null) {
                                 // Collapsing only happens when a view was last clicked. Clearing
                                 // lastClickedView afterwards means the next focus change outside
                                 // the bar does nothing. Auto-hide of the overlay is switched back
                                 // on only on TV devices.
                                 controller.showOnlyPanel(null);
                                 BasePlayerFragment playerFragment = controller.secondFragment;
                                 if (CoreUtils.isTvDevice()) {
                                    playerFragment.setOverlayAutoHide(true);
                                 }

                                 controller.lastClickedView = null;
                                 controller.scrollView.scrollTo(0, 0);
                              }
                           }
                        }
                     }
                  }
               }
            }

            return;
         }
         default: {
            PlayerEventLineController controller = (PlayerEventLineController)this.listener;
            BasePlayerFragment playerFragment = controller.playerFragment;
            // The overlay auto-hides unless the event line has focus.
            if (playerFragment != null) {
               // This runs before the expand check. It is updated on every focus change, including
               // when scrollView is null.
               playerFragment.setOverlayAutoHide(!controller.eventLineGrid.hasFocus());
            }

            if (controller.scrollView != null) {
               // When the event line first gets focus, the view scrolls to the scroll view's own
               // bottom coordinate and the player's top bar is hidden. The expanded flag keeps
               // this from repeating until focus leaves.
               if (!controller.expanded && controller.eventLineGrid.hasFocus()) {
                  controller.expanded = true;
                  ScrollView scrollView = controller.scrollView;
                  scrollView.smoothScrollTo(0, scrollView.getBottom());
                  View headerView = (playerFragment == null || playerFragment.uiInfoController == null) ? null : playerFragment.uiInfoController.topBar;
                  if (headerView != null) {
                     headerView.setVisibility(View.INVISIBLE);
                  }
               } else if (controller.expanded && !controller.eventLineGrid.hasFocus()) {
                  controller.expanded = false;
                  controller.scrollView.smoothScrollTo(0, 0);
               }
            }

            return;
         }
      }
   }
}
