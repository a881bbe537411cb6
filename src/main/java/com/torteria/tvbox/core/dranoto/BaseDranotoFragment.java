package com.torteria.tvbox.core.dranoto;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.lifecycle.Observer;
import androidx.paging.PagingData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.core.widgets.DranotoVerticalGrid;
import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import mv.medianet.app.android.R;

import listeners.FragmentCallbacks;
import listeners.FragmentObserver;
import app.search.LoadStateListener;

/**
 * Simple reusable base fragment class to display {@link GroupDataModel} content.
 * Search is handled by {@link CoreBaseSearchFragment}.
 */
public abstract class BaseDranotoFragment extends Fragment implements DranotoAdapter.TileListener, NotificationDialog.ResultListener {
  public String groupId = null;
  public GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.ROW;

  public View rootView = null;
  public RecyclerView contentRecyclerView = null;
  /** Vertical spacing between items added into {@link RecyclerView} */
  public RecyclerItemDivider verticalDecorator = null;
  /** Horizontal spacing between items added into {@link RecyclerView.LayoutManager} of {@link GridLayoutManager} type */
  public RecyclerItemDivider horizontalDecorator = null;
  public DranotoAdapter dranotoAdapter = null;
  /** Subscription for paged content loading */
  public LambdaSubscriber pagingSubscriber = null;
  public ProgressBar loadingProgressBar = null;
  public TextView loadingTitle = null;
  public boolean playbackStarted = false;
  public PlayableItemDataModel selectedItem = null;
  public int selectedIndex = -1;

  public NotificationDialog dialog = null;

  public DranotoAdapter.DranotoViewHolder selectedHolder = null;

  public boolean useWindowAlignment = false;
  public ColorData colorData = null;

  public final Observer contentObserver;
  public LambdaObserver scheduleObserver = null;

  public final NotificationDialog.ResultListener dialogResultListener = new NotificationDialog.ResultListener() {
    @Override
    public final void onDismiss() {
      dialog = null;
    }

    @Override
    public final void onConfirm() {
      // Access control is unlocked before onSelectionCleared runs, so subclasses already see the
      // unlocked state.
      CoreApplication.instance.contentAccessControl.unlockTemporarily();
      onSelectionCleared();
    }
  };

  public final OnChildViewHolderSelectedListener childSelectedListener = new OnChildViewHolderSelectedListener() {
    @Override
    public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
      // Undo the previous selection before selectedHolder is reassigned below. After that the old
      // holder's tag, activation and queued preview can no longer be reached.
      if (selectedHolder != null) {
        selectedHolder.setTagVisible(true);
        if (selectedHolder.gridView instanceof BaseGridView) selectedHolder.gridView.setActivated(false);
        if (selectedHolder.templateType == GroupDataModel.TemplateType.SCREEN_WIDE) {
          // Cancel the pending preview of the previously selected row
          Handler handler = dranotoAdapter.handler;
          if (HandlerCompat.hasCallbacks(handler, selectedHolder.autoPlayRunnable)) {
            dranotoAdapter.handler.removeCallbacks(selectedHolder.autoPlayRunnable);
          }
        }
      }

      // A non-null child is cast to DranotoViewHolder, so any other holder type would throw
      // ClassCastException here. A null child leaves nothing selected.
      selectedHolder = child != null ? (DranotoAdapter.DranotoViewHolder) child : null;

      if (selectedHolder != null) {
        selectedHolder.setTagVisible(false);
        if (selectedHolder.gridView instanceof BaseGridView) selectedHolder.gridView.setActivated(true);
        if (selectedHolder.templateType == GroupDataModel.TemplateType.SCREEN_WIDE) {
          if (selectedHolder.actionView != null) selectedHolder.actionView.requestFocus();
          // Schedule the preview of the newly selected row
          if (selectedHolder.item != null) {
            Handler handler = dranotoAdapter.handler;
            // Checking first stops a runnable that is already queued from being posted twice. A
            // preview that is already waiting keeps its original countdown instead of restarting.
            if (!HandlerCompat.hasCallbacks(handler, selectedHolder.autoPlayRunnable)) {
              // The preview starts 10000 ms (10 s) after the row is selected, unless the selection
              // moves on first and the runnable is removed above.
              dranotoAdapter.handler.postDelayed(selectedHolder.autoPlayRunnable, 10000);
            }
          }
        }

        if (contentRecyclerView instanceof DranotoVerticalGrid) {
          DranotoVerticalGrid grid = (DranotoVerticalGrid) contentRecyclerView;
          GroupDataModel.TemplateType type = selectedHolder.templateType;
          // Alignment is reapplied only when the template type changes, so moving between rows of
          // the same template does not re-run it.
          if (type != grid.currentTemplate) {
            grid.setCurrentTemplate(type);
            grid.applyTemplateAlignment(type);
          }
        }
      }
    }
  };

  public final BaseGridView.OnKeyInterceptListener keyInterceptListener = new FragmentCallbacks(this, 1);

  public final BaseGridView.OnUnhandledKeyListener unhandledKeyListener;

  /** Keeps the centered holder updated while the grid scrolls */
  public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      CoreDranotoUtils.updateCenteredHolder(contentRecyclerView, dranotoAdapter, true);
    }
  };

  public final int layoutId;

  public BaseDranotoFragment() {
    contentObserver = new FragmentObserver(this, 1);
    unhandledKeyListener = new FragmentCallbacks(this, 3);
    layoutId = R.layout.ref_layout_fragment_playable_group;
  }

  /**
   * Constructor to allow override with custom layout.
   * @param layoutId your desired layout id
   */
  public BaseDranotoFragment(int layoutId) {
    contentObserver = new FragmentObserver(this, 0);
    unhandledKeyListener = new FragmentCallbacks(this, 2);
    this.layoutId = layoutId;
  }

  /** Setup service call for content */
  public abstract void setupContent();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupContent();

    // The adapter is built after setupContent(), so values assigned there to templateType, groupId
    // and colorData reach it. Reassigning those fields later does not update the adapter.
    dranotoAdapter = new DranotoAdapter(CoreDranotoUtils.largePagingConfig, getLifecycle(), true);
    dranotoAdapter.templateType = templateType;
    dranotoAdapter.groupId = groupId;
    dranotoAdapter.colorData = colorData;
    dranotoAdapter.addLoadStateListener(new LoadStateListener(this, 3));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LayoutInflater defaultInflater = LayoutInflater.from(getContext());

    View rootLayout = defaultInflater.inflate(layoutId, container, false);

    rootView = rootLayout.findViewById(R.id.root);
    contentRecyclerView = rootLayout.findViewById(R.id.playableItemGroupGrid);
    loadingProgressBar = rootLayout.findViewById(R.id.groupContentLoading);
    loadingTitle = rootLayout.findViewById(R.id.groupContentLoadingTitle);

    // The grid is configured before the adapter is attached, so the layout manager and column
    // count are in place when the first items bind.
    configureGrid();

    if (contentRecyclerView != null) {
      contentRecyclerView.setItemAnimator(null);
      contentRecyclerView.setAdapter(dranotoAdapter);
    }

    return rootLayout;
  }

  @Override
  public void onDestroy() {
    // The paging subscription is cancelled before the empty PagingData is submitted, so no further
    // page from it is delivered after the list is cleared.
    if (pagingSubscriber != null) {
      SubscriptionHelper.cancel(pagingSubscriber);
      pagingSubscriber = null;
    }

    dranotoAdapter.submitData(getLifecycle(), PagingData.empty());

    dranotoAdapter = null;

    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    if (contentRecyclerView != null) {
      contentRecyclerView.removeOnScrollListener(scrollListener);
      contentRecyclerView.setAdapter(null);
    }
    contentRecyclerView = null;
    loadingProgressBar = null;
    loadingTitle = null;

    horizontalDecorator = null;
    verticalDecorator = null;

    if (dialog != null) {
      // The result listener is cleared before dismissing, so the dismissal does not call back into
      // this fragment after its views are released.
      dialog.resultListener = null;
      dialog.dismiss();
      dialog = null;
    }

    super.onDestroyView();
  }

  @Override
  public void onStart() {
    super.onStart();

    // The tile listener is set here and cleared again in onStop(), so tile events are only handled
    // between those two calls.
    dranotoAdapter.listener = this;

    if (contentRecyclerView instanceof DranotoVerticalGrid) {
      // With window alignment the per-template alignment is switched off, so the stored template
      // is restored only when window alignment is not used.
      if (selectedHolder != null && !useWindowAlignment) ((DranotoVerticalGrid) contentRecyclerView).setCurrentTemplate(selectedHolder.templateType);

      // The focused row's alignment line sits at 50 percent of the grid height, with no extra
      // pixel offset.
      if (useWindowAlignment) {
        ((DranotoVerticalGrid) contentRecyclerView).setUseAlignments(false);
        ((DranotoVerticalGrid) contentRecyclerView).setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE);
        ((DranotoVerticalGrid) contentRecyclerView).setWindowAlignmentOffset(0);
        ((DranotoVerticalGrid) contentRecyclerView).setWindowAlignmentOffsetPercent(50);
      }

      ((VerticalGridView) contentRecyclerView).setOnChildViewHolderSelectedListener(childSelectedListener);

      ((DranotoVerticalGrid) contentRecyclerView).setOnKeyInterceptListener(keyInterceptListener);
      ((DranotoVerticalGrid) contentRecyclerView).setOnUnhandledKeyListener(unhandledKeyListener);

      // The content observer is registered only for a DranotoVerticalGrid, which matches its
      // removal in onStop() under the same check.
      CoreApplication.instance.bookmarks.observeForever(contentObserver);
    }

    // This subscription exists only on TV devices. onStop() disposes it and resets the field, so it is
    // never disposed twice.
    if (CoreUtils.isTvDevice()) {
      scheduleObserver = (LambdaObserver) CoreApplication.instance.eventSubject
          .observeOn(AndroidSchedulers.mainThread()).subscribe(new FragmentCallbacks(this, 0));
    }
  }

  @Override
  public void onStop() {
    dranotoAdapter.listener = null;

    if (contentRecyclerView instanceof DranotoVerticalGrid) {
      ((DranotoVerticalGrid) contentRecyclerView).removeOnChildViewHolderSelectedListener(childSelectedListener);

      CoreApplication.instance.bookmarks.removeObserver(contentObserver);

      ((DranotoVerticalGrid) contentRecyclerView).setOnKeyInterceptListener(null);
      ((DranotoVerticalGrid) contentRecyclerView).setOnUnhandledKeyListener(null);
    }

    if (scheduleObserver != null) {
      DisposableHelper.dispose(scheduleObserver);
      scheduleObserver = null;
    }

    super.onStop();
  }

  /**
   * Called when user selects a tile, shows a notification dialog for it if one is needed,
   * otherwise clears the selection.
   */
  @Override
  public final void onTileClicked(final PlayableItemDataModel item, int position, int subPosition, String text, boolean showCancel) {
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }

    // Any open dialog is already dismissed at this point, so a null item still closes it without
    // changing the selection.
    if (item == null) return;

    selectedItem = item;
    selectedIndex = position;

    // A null dialog means no prompt is needed, so the selection is cleared at once. Otherwise
    // onSelectionCleared runs only after the user confirms, through dialogResultListener.
    dialog = CoreDranotoUtils.buildAccessDialog(item, position, subPosition, text, showCancel, groupId, dialogResultListener);

    if (dialog != null) {
      dialog.showDialog(getParentFragmentManager());
    } else {
      onSelectionCleared();
    }
  }

  @Override
  public final void onTileSelected(PlayableItemDataModel item) {
    CoreApplication application = CoreApplication.instance;
    if (application.isDemoUser()) {
      onPlaybackBlocked();
    } else {
      // The flag is cleared before starting, so a later onPlaybackStopped stops the current
      // playback unless the flag has been set again.
      playbackStarted = false;
      application.resumeFromBookmark(item, true);
    }
  }

  @Override
  public final boolean onTileLongClick(PlayableItemDataModel item) {
    // Ignore by default
    return false;
  }

  @Override
  public void onTileFocused(PlayableItemDataModel item) {
    // Ignore by default
  }

  public void onPrepareContent() {
    // To be used by subclasses if needed
  }

  public void setEmptyStateVisible(boolean visible) {
    // To be used by subclasses if needed
  }

  /** The loaded page is shown (or hidden while loading, failed or empty) */
  public final void setContentVisible(boolean visible) {
    if (contentRecyclerView != null) contentRecyclerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    if (visible) onContentUpdated();
  }

  /** Called when loaded content is shown */
  public void onContentUpdated() {
    // To be used by subclasses if needed
  }

  /** Set when the page's template was corrected after loading */
  public boolean templateCorrected = false;

  public void setSearchLayoutActive(boolean active) {
    // To be used by subclasses if needed
  }

  public final void setLoadingVisible(boolean visible) {
    if (loadingProgressBar != null) loadingProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (loadingTitle != null) loadingTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /** Sets up columns, layout manager and item spacing of the content grid */
  public final void configureGrid() {
    // The column count depends on the template and the device class. One column gets a
    // LinearLayoutManager, more columns get a GridLayoutManager with horizontal spacing.
    final int columns = GroupDataModel.TemplateType.getColumnCount(templateType, CoreUtils.isTvDevice(), CoreUtils.isTablet());

    if (contentRecyclerView != null) {
      // Removing before adding keeps the scroll listener registered exactly once, even when
      // configureGrid runs again on the same grid.
      contentRecyclerView.removeOnScrollListener(scrollListener);
      contentRecyclerView.addOnScrollListener(scrollListener);

      // A VerticalGridView only gets its column count here. No layout manager or spacing
      // decorators are set on it.
      if (contentRecyclerView instanceof VerticalGridView) {
        ((VerticalGridView) contentRecyclerView).setNumColumns(columns);

        if (contentRecyclerView instanceof DranotoVerticalGrid) {
          DranotoVerticalGrid grid = (DranotoVerticalGrid) contentRecyclerView;
          grid.tvDevice = CoreUtils.isTvDevice();
          grid.tablet = CoreUtils.isTablet();
        }
      } else {
        if (columns == 1) {
          contentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        } else {
          contentRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));

          // GridLayoutManager requires horizontal spacing
          if (horizontalDecorator == null) {
            horizontalDecorator = new RecyclerItemDivider(RecyclerView.HORIZONTAL,
                getResources().getDimensionPixelOffset(R.dimen.playable_item_group_grid_horizontal_margin), null);
            contentRecyclerView.addItemDecoration(horizontalDecorator);
          }
        }

        // Each decorator is created and added only while its field is null, so repeated
        // configureGrid calls do not stack spacing. onDestroyView() resets both fields to null.
        if (verticalDecorator == null) {
          verticalDecorator = new RecyclerItemDivider(RecyclerView.VERTICAL,
              getResources().getDimensionPixelOffset(R.dimen.playable_item_group_grid_vertical_margin), null);
          contentRecyclerView.addItemDecoration(verticalDecorator);
        }
      }
    }
  }

  @Override
  public final void onDismiss() {
    // Ignore
  }

  @Override
  public final void onConfirm() {
    // Ignore
  }

  public abstract void onSelectionCleared();

  public abstract void onPlaybackBlocked();

  @Override
  public final void onPlaybackStopped() {
    if (!playbackStarted) CoreApplication.instance.stopCurrentPlayback();
  }
}
