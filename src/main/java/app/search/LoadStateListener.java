/*
 * Reacts to each paging load-state update by showing, hiding or focusing parts of the screen or
 * row that owns the paged list. The listener passed in is in fact the fragment, controller or view
 * holder being updated, and the kind picks which one it is. Each branch reads the refresh state.
 * Most branches also check the adapter's item count so that sections with nothing loaded stay
 * hidden. The generic grid fragment branch can also switch the grid template when the loaded items
 * do not fit a row layout.
 */
package app.search;

import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.paging.AsyncPagingDataDiffer;
import androidx.paging.CombinedLoadStates;
import androidx.paging.ItemSnapshotList;
import androidx.paging.LoadState;
import androidx.paging.PageStore;
import androidx.paging.PlaceholderPaddedList;
import androidx.paging.TransformablePage;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.BottomBarActionsController;
import com.torteria.tvbox.core.dranoto.BaseDranotoFragment;
import com.torteria.tvbox.core.dranoto.DranotoAdapter;
import com.torteria.tvbox.core.widgets.DranotoVerticalGrid;
import com.torteria.tvbox.launcher.vod.SeriesFragmentTv;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import app.player.ui.ModelTrackPredicate;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class LoadStateListener implements Function1 {
   public final int kind;
   public final DranotoAdapter.TileListener tileListener;

   public LoadStateListener(DranotoAdapter.TileListener tileListener, int kind) {
      this.kind = kind;
      this.tileListener = tileListener;
   }

   @Override
   public final Object invoke(Object loadStates) {
      // GONE is the default that kinds 0 to 2 fall back to. Kinds 1 and 2 raise it to VISIBLE only
      // once refresh is NotLoading and the adapter holds at least one item.
      int visibility = View.GONE;
      DranotoAdapter.TileListener tileListener = this.tileListener;
      CombinedLoadStates states = (CombinedLoadStates)loadStates;
      switch (this.kind) {
         case 0: {
            SeriesFragmentTv seriesFragment = (SeriesFragmentTv)tileListener;
            LoadState refresh = states.getRefresh();
            boolean loading = refresh instanceof LoadState.Loading;
            View progressView = seriesFragment.loadingProgress;
            if (progressView != null) {
               progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
               // While loading, focus moves to the progress view. Once loading ends, focus moves
               // to the grid.
               if (loading) {
                  seriesFragment.loadingProgress.requestFocus();
               }
            }

            View loadingOverlay = seriesFragment.loadingTitleView;
            if (loadingOverlay != null) {
               loadingOverlay.setVisibility(loading ? View.VISIBLE : visibility);
            }

            if (!loading) {
               View contentView = seriesFragment.gridView;
               if (contentView != null) {
                  contentView.requestFocus();
               }
            }

            return null;
         }
         case 1: {
            VodItemDetailsFragmentTv detailsFragment = (VodItemDetailsFragmentTv)tileListener;
            if (states.getRefresh() instanceof LoadState.NotLoading && detailsFragment.similarAdapter.getItemCount() > 0) {
               visibility = View.VISIBLE;
            }

            Group similarGroup = detailsFragment.similarGroup;
            if (similarGroup != null) {
               similarGroup.setVisibility(visibility);
            }

            return null;
         }
         case 2: {
            BottomBarActionsController controller = (BottomBarActionsController)tileListener;
            if (states.getRefresh() instanceof LoadState.NotLoading && controller.rowAdapter.getItemCount() > 0) {
               visibility = View.VISIBLE;
            }

            View rowView = controller.rowGrid;
            if (rowView != null) {
               rowView.setVisibility(visibility);
            }

            return null;
         }
         case 3: {
            BaseDranotoFragment fragment = (BaseDranotoFragment)tileListener;
            LoadState refresh = states.getRefresh();
            // A null states.getRefresh() leaves every view as it was.
            if (refresh != null) {
               // Loading and Error hide both the empty state and the content, and only Loading
               // shows the progress view. Any other LoadState subtype hides all three views.
               if (refresh instanceof LoadState.Loading) {
                  fragment.setLoadingVisible(true);
                  fragment.setEmptyStateVisible(false);
                  fragment.setContentVisible(false);
               } else if (refresh instanceof LoadState.Error) {
                  fragment.setLoadingVisible(false);
                  fragment.setEmptyStateVisible(false);
                  fragment.setContentVisible(false);
               } else if (refresh instanceof LoadState.NotLoading) {
                  fragment.setLoadingVisible(false);
                  // With zero items after loading, the empty state is shown in place of the
                  // content.
                  if (fragment.dranotoAdapter.getItemCount() < 1) {
                     fragment.setEmptyStateVisible(true);
                     fragment.setContentVisible(false);
                  } else {
                     fragment.setEmptyStateVisible(false);
                     fragment.setContentVisible(true);
                  }

                  // a snapshot of the currently loaded items
                  ItemSnapshotList snapshot = fragment.dranotoAdapter.snapshot();

                  GroupDataModel.TemplateType templateType = fragment.templateType;
                  GroupDataModel.TemplateType rowType = GroupDataModel.TemplateType.ROW;
                  List items = snapshot.getItems();
                  // The check runs only for ROW templates that have at least one loaded item
                  // accepted by the predicate. In that case the fragment falls back to MEDIUM_2_3
                  // and reconfigures the grid. The adapter is set on the recycler view again so
                  // existing tiles are rebuilt with the new template. templateChanged and
                  // templateCorrected record that the switch happened.
                  if (templateType == rowType && !items.isEmpty() && items.stream().filter(new ModelTrackPredicate(3)).findAny().isPresent()) {
                     Log.e("TVBoxCore", "BaseDranotoFragment#mAdapter#loadStateListener: BAD DATA! " + fragment.groupId);
                     fragment.templateType = GroupDataModel.TemplateType.MEDIUM_2_3;
                     fragment.configureGrid();
                     DranotoAdapter adapter = fragment.dranotoAdapter;
                     adapter.templateType = fragment.templateType;
                     adapter.templateChanged = true;
                     fragment.templateCorrected = true;
                     if (fragment.contentRecyclerView != null) {
                        fragment.contentRecyclerView.setAdapter(adapter);
                     }
                  }

                  GroupDataModel group;
                  if (!items.isEmpty()) {
                     // The first loaded item's group stands for the whole page. Its template is
                     // applied to the vertical grid only on TV devices.
                     group = ((PlayableItemDataModel)items.get(0)).group;
                  } else {
                     group = null;
                  }

                  if (CoreUtils.isTvDevice() && group != null) {
                     RecyclerView recyclerView = fragment.contentRecyclerView;
                     if (recyclerView != null && recyclerView instanceof DranotoVerticalGrid) {
                        ((DranotoVerticalGrid)recyclerView).setCurrentTemplate(group.templateType);
                     }
                  }
               } else {
                  fragment.setLoadingVisible(false);
                  fragment.setEmptyStateVisible(false);
                  fragment.setContentVisible(false);
               }
            }

            return null;
         }
         default: {
            DranotoAdapter.DranotoViewHolder holder = (DranotoAdapter.DranotoViewHolder)tileListener;
            LoadState refresh = states.getRefresh();
            // Only a finished refresh on a row whose item has a group is handled. The pager
            // position saved under that group id is restored without animation. A missing position
            // or position 0 leaves the pager where it is.
            if (refresh != null && refresh instanceof LoadState.NotLoading) {
               PlayableItemDataModel item = holder.item;
               if (item != null && item.hasGroup()) {
                  String groupId = holder.item.group.id;
                  Integer position = (Integer)holder.pagerPositions.get(groupId);
                  ViewPager2 pager = holder.pager;
                  if (pager != null && position != null && position.intValue() > 0) {
                     pager.setCurrentItem(position, false);
                  }

                  View rowView = holder.gridView;
                  if (rowView != null) {
                     // The row's grid view is hidden while its own adapter is empty and shown once
                     // it has items.
                     if (holder.adapter.getItemCount() < 1) {
                        rowView.setVisibility(View.GONE);
                     } else {
                        rowView.setVisibility(View.VISIBLE);
                     }
                  }
               }
            }

            return null;
         }
      }
   }
}
