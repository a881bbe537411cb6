/*
 * Runs the TV detail screen for one series. loadContent reads the group id and item from
 * navigation arguments, or leaves the screen when there are none. updateActionMenu and onMenuClick
 * offer a single button that adds the group to the wishlist or removes it. While resumed, the
 * screen binds rowsAdapter to the vertical grid and subscribes a paging flowable whose output goes
 * to a CallbackDispatcher; onPause undoes both steps. A tile click stores the item in
 * pendingItem2, then either shows an access dialog or calls playSelectedItem directly. A confirmed
 * dialog also ends in playSelectedItem, which navigates and clears pendingItem2.
 */
package com.torteria.tvbox.launcher.vod;

import app.util.BuilderUtils;
import app.util.CallbackDispatcher;

import app.search.DataSourceSupplier;
import app.search.LoadStateListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.navigation.Navigation;
import androidx.paging.Pager;
import androidx.paging.PagingData;
import androidx.paging.rxjava3.PagingRx;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.DelWishlistItemRequest;
import com.torteria.tvbox.core.dranoto.CoreDranotoUtils;
import com.torteria.tvbox.core.dranoto.DranotoAdapter;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.dranoto.DranotoUtils;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import java.util.ArrayList;

import mv.medianet.app.android.R;

/**
 * Implements TileListener so that, once onResume sets rowsAdapter.listener to this, the adapter
 * reports focus and clicks through onTileFocused and onTileClicked.
 */
public class SeriesFragmentTv extends VodItemDetailsFragmentTv implements DranotoAdapter.TileListener
{
  /**
   * Every row in this screen uses the ROW template. It is applied to the adapter in onCreate.
   */
  public final GroupDataModel.TemplateType rowTemplate = GroupDataModel.TemplateType.ROW;
  /**
   * Set by loadContent, and "home" when the bundle has no groupId key. It is the key for the
   * wishlist lookups and is passed to buildAccessDialog as this screen's group, separate from the
   * tile's own group.
   */
  public String groupId = null;

  public TextView groupTitleView = null;
  public ProgressBar loadingProgress = null;
  public TextView loadingTitleView = null;
  public VerticalGridView gridView = null;
  /**
   * The row most recently reported by childSelectedListener; its inner grid is the activated one.
   */
  public DranotoAdapter.DranotoViewHolder selectedViewHolder = null;

  public DranotoAdapter rowsAdapter = null;
  /**
   * Non-null only while paging runs. It is cancelled and nulled in onPause and onDestroy, so a later onResume never
   * leaves an older subscription running.
   */
  public LambdaSubscriber pagingSubscriber2 = null;

  @Override
  public final void loadContent(Bundle args)
  {
    // Without arguments nothing is read and the nav controller's popBackStack() is called instead.
    if(args == null) Navigation.findNavController(requireView()).popBackStack();
    else
    {
      // fromBundle throws IllegalArgumentException when the item is missing or null, so past this
      // line playableItem is non-null.
      SeriesFragmentTvArgs seriesArgs = SeriesFragmentTvArgs.fromBundle(args);
      groupId = seriesArgs.getGroupId();
      playableItem = seriesArgs.getItem();
    }
  }

  @Override
  public final void updateActionMenu()
  {
    ArrayList<MenuItemDataModel> actionMenuItems = new ArrayList<>();
    // Integer.MIN_VALUE means the group has no wishlist entry; any other value is that entry's id,
    // which onMenuClick sends to the removal request.
    int wishlistItemId = CoreApplication.instance.getWishlistIdByGroup(groupId);

    if(wishlistItemId != Integer.MIN_VALUE)
    {
      MenuItemDataModel.Builder removeFromWishlistButton = new MenuItemDataModel.Builder();
      removeFromWishlistButton.titleRes = R.string.action_remove_from_wishlist;
      removeFromWishlistButton.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON;
      BuilderUtils.addMenuItem(removeFromWishlistButton, actionMenuItems);
    }

    else
    {
      MenuItemDataModel.Builder addToWishlistButton = new MenuItemDataModel.Builder();
      addToWishlistButton.titleRes = R.string.action_add_to_wishlist;
      addToWishlistButton.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON;
      BuilderUtils.addMenuItem(addToWishlistButton, actionMenuItems);
    }
    // The submitted list always holds exactly one button, either remove or add, depending on the
    // lookup above.
    actionAdapter.submitList(actionMenuItems);
  }

  @Override
  public final void onMenuClick(MenuItemDataModel itemDataModel)
  {
    // Buttons are matched by titleRes, the only field that tells the two apart in
    // updateActionMenu. Any other title goes to the superclass.
    if(itemDataModel.titleRes == R.string.action_add_to_wishlist) CoreApplication.instance.addWishlistItem(null, null, groupId);
    else if(itemDataModel.titleRes == R.string.action_remove_from_wishlist)
    {
      CoreApplication application = CoreApplication.instance;
      // Removal stops without feedback if the middleware is null, if the group has no entry, or if
      // the service is null.
      if(application.puzzleware != null)
      {
        int wishlistItemId = application.getWishlistIdByGroup(groupId);
        if(wishlistItemId != Integer.MIN_VALUE)
        {
          PuzzlewareMW middleware = application.puzzleware;
          // The request's userId is the active profile's id, not an account-wide id.
          int subscriberId = application.profileManager.getActiveProfile().profileId;
          RemoteAPI.PuzzlewareService service = middleware.service;
          if(service != null)
          {
            DelWishlistItemRequest request = new DelWishlistItemRequest();
            request.service = service;
            request.puzzleware = middleware;
            request.userId = subscriberId;
            request.wishlistItemId = wishlistItemId;
            request.execute();
          }
        }
      }
    }
    else super.onMenuClick(itemDataModel);
  }

  /**
   * Empty on purpose: this screen does nothing when playback stops.
   */
  @Override
  public final void onPlaybackStopped() {}

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Assigned in onCreate, which runs before onCreateView.
    layoutRes = R.layout.ref_layout_fragment_series;

    // The adapter is built once here and outlives view recreation. Listener and grid wiring happen
    // in onResume, and the adapter is released in onDestroy.
    rowsAdapter = new DranotoAdapter(CoreDranotoUtils.largePagingConfig, getLifecycle(), true);
    rowsAdapter.templateType = rowTemplate;
    rowsAdapter.safeAreaStart = true;
    rowsAdapter.safeAreaEnd = true;
        // The adapter's load states go to a LoadStateListener bound to this fragment.
        rowsAdapter.addLoadStateListener(new LoadStateListener(this, 0));
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = super.onCreateView(inflater, container, savedInstanceState);

    // Any of these lookups may return null, and onResume and onPause check for null before use.
    gridView = v.findViewById(R.id.playableItemGroupGrid);
    groupTitleView = v.findViewById(R.id.vodSeriesGroupTitle);
    loadingProgress = v.findViewById(R.id.groupContentLoading);
    loadingTitleView = v.findViewById(R.id.groupContentLoadingTitle);
    return v;
  }

  @Override
  public final void onDestroy()
  {
    if(pagingSubscriber2 != null)
    {
      SubscriptionHelper.cancel(pagingSubscriber2);
      pagingSubscriber2 = null;
    }

    // Empty paging data is submitted before the reference is dropped, so the adapter holds no
    // loaded pages afterwards.
    rowsAdapter.submitData(getLifecycle(), PagingData.empty());
    rowsAdapter = null;

    super.onDestroy();
  }

  @Override
  public final void onResume()
  {
    super.onResume();

    // Adapter binding and paging start only when the layout supplied the grid, so no subscription
    // exists without it.
    if(gridView != null)
    {
      rowsAdapter.listener = this;
      gridView.setAdapter(rowsAdapter);
      gridView.setOnChildViewHolderSelectedListener(childSelectedListener);

      // A new Pager is built on every resume with the small paging config, although the adapter
      // was built with the large one. The subscriber is kept so that onPause or onDestroy can
      // cancel it.
      pagingSubscriber2 = (LambdaSubscriber) PagingRx.getFlowable(new Pager<>(CoreDranotoUtils.smallPagingConfig, new DataSourceSupplier(this, 0))).subscribe(new CallbackDispatcher(this, 7));
    }

    // The title comes from the TileData of the screen's own item, not from the focused tile.
    if(groupTitleView != null) groupTitleView.setText(new TileData(playableItem, true, getContext()).title);
    // Focus starts on the loading indicator when the screen resumes.
    if(loadingProgress != null) loadingProgress.requestFocus();
  }

  @Override
  public final void onPause()
  {
    super.onPause();

    // Undoes the wiring from onResume, so the grid keeps no adapter or listener after onPause.
    if(gridView != null)
    {
      // The listener is cleared as well as the adapter, so tile callbacks stop reaching this
      // fragment while paused.
      rowsAdapter.listener = null;
      gridView.setAdapter(null);
      gridView.setOnChildViewHolderSelectedListener(null);
    }

    if(pagingSubscriber2 != null)
    {
      SubscriptionHelper.cancel(pagingSubscriber2);
      pagingSubscriber2 = null;
    }
  }

  @Override
  public final void onTileFocused(PlayableItemDataModel item)
  {
    // A single TileData feeds both the info panel and the cover, so the two always describe the
    // same focused item.
    final TileData tileData = new TileData(item, true, getContext());
    updateInfo(tileData, item);
    updateCover(tileData, item);
  }

  @Override
  public final void onTileClicked(PlayableItemDataModel item, int position, int groupPosition, String groupId, boolean channelNumberVisible)
  {
    // Any open dialog is closed before the new click is handled, even a null click, so at most one
    // access dialog is ever open.
    if(notificationDialog != null) notificationDialog.dismiss();
    notificationDialog = null;

    if(item == null) return;

    // Stored before the dialog is built, so the confirm path can still read the clicked item.
    pendingItem2 = item;
    notificationDialog = CoreDranotoUtils.buildAccessDialog(item, position, groupPosition, groupId, channelNumberVisible, this.groupId, resultListener);
    // A null dialog means no access check is needed, and the item plays at once.
    if(notificationDialog != null) notificationDialog.showDialog(getParentFragmentManager());
    else playSelectedItem();
  }

  /**
   * Empty on purpose: selection changes need no handling here.
   */
  @Override
  public final void onTileSelected(PlayableItemDataModel item) {}

  /**
   * The clicked item waiting for navigation. onTileClicked sets it and playSelectedItem clears it.
   */
  public PlayableItemDataModel pendingItem2 = null;

  /**
   * Dismiss only forgets the dialog. Confirm first unlocks content access for a time, then plays
   * the pending item.
   */
  public final NotificationDialog.ResultListener resultListener = new NotificationDialog.ResultListener()
  {
    @Override
    public void onDismiss()
    {
      notificationDialog = null;
    }

    @Override
    public void onConfirm()
    {
      CoreApplication.instance.contentAccessControl.unlockTemporarily();
      playSelectedItem();
    }
  };

  public final void playSelectedItem()
  {
    // getItemOrNull returns null when the selected position holds no loaded row. That item and
    // pendingItem2 are both passed to navigation.
    PlayableItemDataModel selectedItem = rowsAdapter.getItemOrNull(gridView.getSelectedPosition());
    DranotoUtils.navigateToItem(pendingItem2, Navigation.findNavController(getView()), getParentFragmentManager(), selectedItem, null);
    pendingItem2 = null;
  }

  // Keeps only the grid of the currently selected row activated
  public final OnChildViewHolderSelectedListener childSelectedListener = new OnChildViewHolderSelectedListener()
  {
    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition)
    {
      // The previous row's grid is deactivated before the new row is taken, so two rows are never
      // active at once. The instanceof check also rules out a null grid.
      if(selectedViewHolder != null && selectedViewHolder.gridView instanceof BaseGridView) selectedViewHolder.gridView.setActivated(false);

      // A null child leaves no row selected, and the next selection then has nothing to
      // deactivate.
      selectedViewHolder = (DranotoAdapter.DranotoViewHolder) child;
      if(selectedViewHolder != null && selectedViewHolder.gridView instanceof BaseGridView) selectedViewHolder.gridView.setActivated(true);
    }
  };
}
