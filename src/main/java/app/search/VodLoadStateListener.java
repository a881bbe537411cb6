/*
 * Shows or hides one section of the VOD details screen after each paging load-state update, with
 * the kind choosing the similar-items section or the series section. A section becomes visible
 * only when refresh is NotLoading and its adapter holds at least one item. In every other case,
 * including while loading or after an error, it is set to GONE.
 */
package app.search;

import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;

import com.torteria.tvbox.launcher.vod.VodItemDetailsFragment;

import kotlin.jvm.functions.Function1;

public final class VodLoadStateListener implements Function1 {
   public final int kind;
   public final VodItemDetailsFragment fragment;

   public VodLoadStateListener(VodItemDetailsFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final Object invoke(Object combinedLoadStates) {
      CombinedLoadStates states = (CombinedLoadStates)combinedLoadStates;
      switch (this.kind) {
         case 0: {
            VodItemDetailsFragment fragment = this.fragment;
            // With refresh NotLoading but zero similar items, visibility stays GONE, so an empty
            // section is never shown.
            boolean notLoading = states.getRefresh() instanceof LoadState.NotLoading;
            int visibility = View.GONE;
            if (notLoading && fragment.similarAdapter.getItemCount() > 0) {
               visibility = View.VISIBLE;
            }

            Group similarGroup = fragment.similarGroup;
            if (similarGroup != null) {
               similarGroup.setVisibility(visibility);
            }

            return null;
         }
         default: {
            VodItemDetailsFragment fragment = this.fragment;
            // The series section follows the same rule and checks the series adapter's count. If
            // seriesGroup is null, the update is skipped.
            boolean notLoading = states.getRefresh() instanceof LoadState.NotLoading;
            int visibility = View.GONE;
            if (notLoading && fragment.seriesAdapter.getItemCount() > 0) {
               visibility = View.VISIBLE;
            }

            Group seriesGroup = fragment.seriesGroup;
            if (seriesGroup != null) {
               seriesGroup.setVisibility(visibility);
            }

            return null;
         }
      }
   }
}
