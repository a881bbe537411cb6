/*
 * Shows the details screen for one VOD item on TV. It reads the item from navigation arguments,
 * builds the action buttons from access rights, bookmarks, trailer and wishlist state, and shows a
 * paged row of similar items. The row's adapter lives from onCreate to onDestroy. onResume
 * attaches it, registers the focus listener and starts a paging subscription, and onPause undoes
 * all three, so the two must stay paired. A clicked similar tile either opens at once or waits in
 * pendingItem for an access dialog's confirmation, and notificationDialog holds the one dialog
 * shown at a time.
 */
package com.torteria.tvbox.launcher.vod;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.Group;
import androidx.navigation.Navigation;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.dialogs.NeedsPurchaseLinkDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.dranoto.CoreDranotoUtils;
import com.torteria.tvbox.core.dranoto.RowHorizontalGridView;
import com.torteria.tvbox.core.dranoto.DranotoAdapter;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.core.vod.CoreTvVodItemDetails;
import com.torteria.tvbox.dialogs.VoDDetailsDialog;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.dranoto.NoInputSearchFragmentArgs;
import com.torteria.tvbox.dranoto.DranotoUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.search.DataSourceSupplier;
import kotlin.Unit;

import mv.medianet.app.android.R;

/**
 * Builds on the base details screen, using its inherited playableItem, actionAdapter and
 * notificationDialog, and serves as the tile listener of the similar row and as a click listener.
 */
public class VodItemDetailsFragmentTv extends CoreTvVodItemDetails implements DranotoAdapter.TileListener, View.OnClickListener
{
    /**
     * Format of the similar-items group id, filled with the current item's VOD id (e.g. id 7 gives
     * "similar_items.7"); used for the show-similar navigation and for access dialogs from the
     * row.
     */
    private final static String similarItemsKey = "similar_items.%d";

    /**
     * Which end of the scroll view focusListener last scrolled to, so fullScroll runs only when
     * focus crosses into or out of the similar row.
     */
    public enum ScrollPosition { TOP, BOTTOM }

    public ScrollView scrollView = null;
    public RowHorizontalGridView similarGrid = null;
    public DranotoAdapter similarAdapter = null;
    public Group similarGroup = null;

    /**
     * Set in onResume and disposed and cleared in onPause.
     */
    public Disposable pagingSubscriber = null;

    /**
     * Similar tile waiting for the access dialog's confirmation; cleared once navigation to it
     * starts.
     */
    public PlayableItemDataModel pendingItem = null;

    public ScrollPosition scrollPosition = ScrollPosition.TOP;

    /**
     * Given to access dialogs built in onTileClicked. Dismissing only forgets the dialog, while
     * confirming lifts content access control temporarily and then opens pendingItem.
     */
    public final NotificationDialog.ResultListener dialogResultListener = new NotificationDialog.ResultListener()
    {
        @Override
        public final void onDismiss()
        {
            notificationDialog = null;
        }

        @Override
        public final void onConfirm()
        {
            CoreApplication.instance.contentAccessControl.unlockTemporarily();

            DranotoUtils.navigateToItem(pendingItem, Navigation.findNavController(getView()), getParentFragmentManager(), null, null);
            pendingItem = null;
        }
    };

    // scrolls down while the similar items row has focus and back up when the focus leaves it
    public final ViewTreeObserver.OnGlobalFocusChangeListener focusListener = (oldFocus, newFocus) ->
    {
        // The listener can fire when views are gone or focus is cleared; those cases leave the
        // scroll position alone.
        if(scrollView == null || similarGrid == null || newFocus == null)
            return;

        ScrollPosition position = similarGrid.hasFocus() ? ScrollPosition.BOTTOM : ScrollPosition.TOP;
        // Moving between tiles inside the row keeps BOTTOM, so no scroll happens.
        if(position != scrollPosition)
        {
            scrollPosition = position;
            scrollView.fullScroll(position == ScrollPosition.BOTTOM ? View.FOCUS_DOWN : View.FOCUS_UP);
        }
    };

    /**
     * With no arguments the screen leaves by popping the back stack. Otherwise fromBundle has
     * already required a non-null vodItem, which is wrapped in a new playable item.
     */
    @Override
    public void loadContent(Bundle args)
    {
        if(args == null)
            Navigation.findNavController(requireView()).popBackStack();
        else
        {
            VodItemDetailsFragmentTvArgs argModel = VodItemDetailsFragmentTvArgs.fromBundle(args);
            playableItem = new PlayableItemDataModel(argModel.getVodItem());
        }
    }

    @Override
    public final void onPlaybackRequested() { Navigation.findNavController(requireView()).navigate(R.id.action_global_to_playerFragment, null, null); }

    @Override
    public void onPlaybackStopped() { }

    @Override
    public final void onPlayerReady() { updateActionMenu(); }

    @Override
    public final void onPlayerError() { updateActionMenu(); }

    /**
     * Also used by the buy action for demo users.
     */
    @Override
    public final void onAlreadyPlaying() { Navigation.findNavController(getView()).navigate(R.id.appInDemoDialog, null, null); }

    /**
     * Rebuilds and submits the whole button list, and does nothing without a loaded VOD item.
     * Allowed items get watch buttons chosen from the latest bookmark, others a buy button. A
     * trailer button follows when the item has a first URL, and non-demo users get a wishlist add
     * or remove button last.
     */
    public void updateActionMenu()
    {
        if(playableItem != null && playableItem.vodItem != null)
        {
            boolean emptyTrailer = TextUtils.isEmpty(playableItem.vodItem.getFirstUrl());

            ArrayList<MenuItemDataModel> menuItems = new ArrayList<>();

            MenuItemDataModel.ViewTypes buttonType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON;

            CoreApplication coreApp = CoreApplication.instance;

            BookmarkDataModel bookmark = Bookmarks.findLatestVodBookmark(
                    (List) coreApp.bookmarks.getValue(), playableItem.vodItem);

            if(coreApp.contentAccessControl.isVodAllowed(playableItem.vodItem))
            {
                if(bookmark != null)
                {
                    if(Bookmarks.isResumable(bookmark, playableItem.vodItem))
                        addMenuItem(R.string.action_watch, buttonType, menuItems);
                    else
                    {
                        addMenuItem(R.string.action_continue_watching, buttonType, menuItems);
                        addMenuItem(R.string.action_watch_from_start, buttonType, menuItems);
                    }
                } else
                    addMenuItem(R.string.action_watch, buttonType, menuItems);
            } else
                addMenuItem(R.string.action_buy, buttonType, menuItems);

            if(!emptyTrailer)
                addMenuItem(R.string.action_watch_trailer, buttonType, menuItems);

            if(!coreApp.isDemoUser())
            {
                // Integer.MIN_VALUE means the item is not on the wishlist
                if(coreApp.getWishlistIdByVod(playableItem.vodItem) != Integer.MIN_VALUE)
                    addMenuItem(R.string.action_remove_from_wishlist, buttonType, menuItems);
                else
                    addMenuItem(R.string.action_add_to_wishlist, buttonType, menuItems);
            }

            actionAdapter.submitList(menuItems);
        }
    }

    /**
     * Only title and view type are set; onMenuClick tells buttons apart by titleRes alone.
     */
    private static void addMenuItem(int title, MenuItemDataModel.ViewTypes viewType, ArrayList<MenuItemDataModel> menuItems)
    {
        MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
        builder.titleRes = title;
        builder.viewType = viewType;
        menuItems.add(new MenuItemDataModel(builder));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapter is created here and kept while views come and go; onResume and onPause only attach and
        // detach it.
        similarAdapter = new DranotoAdapter(CoreDranotoUtils.largePagingConfig, getLifecycle(), true);
        similarAdapter.templateType = GroupDataModel.TemplateType.MEDIUM_2_3;
        similarAdapter.safeAreaStart = true;
        similarAdapter.safeAreaEnd = true;
        // the similar items section is only shown when it has items
        similarAdapter.addLoadStateListener(loadStates ->
        {
            // The adapter check covers callbacks after onDestroy has cleared it.
            if(similarGroup != null && similarAdapter != null)
                similarGroup.setVisibility(similarAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            return Unit.INSTANCE;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base inflates the layout. If the similar grid id is missing, similarGrid stays null
        // and onResume and onPause skip the row.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        scrollView = root.findViewById(R.id.vodItemDetailsScrollView);
        posterView = root.findViewById(R.id.vodDetailsCover);
        thumbnailView = root.findViewById(R.id.vodItemDetailsPoster);
        actionGrid = root.findViewById(R.id.vodDetailsButtonGrid);
        castList = root.findViewById(R.id.vodDetailsCastAndCrew);
        castHeader = root.findViewById(R.id.vodDetailsCastAndCrewTag);
        logoView = root.findViewById(R.id.vodDetailsProviderLogo);
        similarGrid = root.findViewById(R.id.vodDetailsSimilarGrid);
        similarGroup = root.findViewById(R.id.vodDetailsSimilarGroup);
        return root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cleared here rather than in onDestroyView, so loaded pages outlive view recreation.
        similarAdapter = null;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Base handling runs first, then titles this class knows get extra handling; other titles do
     * nothing more here.
     */
    @Override
    public void onMenuClick(MenuItemDataModel menuItem)
    {
        super.onMenuClick(menuItem);

        CoreApplication coreApp = CoreApplication.instance;

        switch(menuItem.titleRes)
        {
            case R.string.action_buy:
                // Demo users get the demo dialog. Others first record a link-shown unsubscribed
                // statistic, then see the purchase link dialog.
                if(coreApp.isDemoUser())
                    onAlreadyPlaying();
                else
                {
                    CoreApplication.instance.sendUnsubscribedStats(playableItem, StatsMessages.UnsubscribedMessage.Type.LINK_SHOWN);
                    showNotificationDialog(new NeedsPurchaseLinkDialog(CoreUtils.isTvDevice()));
                }
                break;

            case R.string.action_show_similar:
                VodItemDetailsFragmentTvDirections.ActionVodItemToSimilarVodTvFragment direction =
                        VodItemDetailsFragmentTvDirections.actionVodItemToSimilarVodTvFragment();
                // Same key as the similar row built in onResume, e.g. "similar_items.42".
                direction.arguments.put("groupId", String.format(Locale.getDefault(), similarItemsKey, playableItem.getVodItemId()));
                // Arguments not put here fall back to the defaults in getArguments, so
                // parentGroupTitle becomes null.
                direction.arguments.put("groupTemplate", GroupDataModel.TemplateType.getTemplateName(GroupDataModel.TemplateType.MEDIUM_2_3));
                direction.arguments.put("isInnerGroup", Boolean.TRUE);
                Navigation.findNavController(getView()).navigate(direction);
                break;

            case R.string.action_download:
                break;
        }
    }

    @Override
    public final void onPersonClick(PersonDataModel person)
    {
        // There is nothing to search for without a name.
        if(person == null || TextUtils.isEmpty(person.name))
            return;

        NoInputSearchFragmentArgs.Builder builder = new NoInputSearchFragmentArgs.Builder();
        String hint = getString(R.string.no_input_search_hint_person, person.name);
        builder.setSearchQuery(person.name);
        // The name is both the search query and part of the hint shown on the search screen.
        builder.arguments.put("noInputHint", hint);
        Navigation.findNavController(requireView()).navigate(R.id.noInputSearchFragment, new NoInputSearchFragmentArgs(builder.arguments).toBundle(), null);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The same final listener instance that onResume added must be passed for removal to take
        // effect.
        getView().getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);

        // onResume makes a new subscription each time, so disposing here keeps at most one active.
        if(pagingSubscriber != null)
        {
            pagingSubscriber.dispose();
            pagingSubscriber = null;
        }

        if(similarGrid != null)
        {
            // Undoes onResume so tile callbacks cannot reach the fragment while it is paused.
            similarAdapter.listener = null;
            similarGrid.setAdapter(null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume builds a new pager after attaching the adapter, so similar items load again
        // after every pause.
        getView().getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);

        updateActionMenu();

        if(similarGrid != null)
        {
            similarGrid.setTemplateType(GroupDataModel.TemplateType.MEDIUM_2_3);
            similarAdapter.listener = this;
            similarGrid.setActivated(true);
            similarGrid.setAdapter(similarAdapter);

            Pager<Integer, PlayableItemDataModel> pager = new Pager<>(CoreDranotoUtils.smallPagingConfig,
                    new DataSourceSupplier(this, 3));
            // Each page set goes to the adapter against the fragment lifecycle; the disposable is
            // kept for onPause.
            pagingSubscriber = PagingRx.getFlowable(pager).subscribe(pagingData -> similarAdapter.submitData(getLifecycle(), pagingData));
        }
    }

    /**
     * Only the description area reacts. Any open dialog closes first so one shows at a time, then
     * the full details dialog opens.
     */
    @Override
    public final void onClick(View v)
    {
        if(v != descriptionScroll)
            return;

        if(notificationDialog != null)
        {
            notificationDialog.dismiss();
            notificationDialog = null;
        }

        notificationDialog = new VoDDetailsDialog(playableItem, CoreUtils.isTvDevice());
        notificationDialog.showDialog(getParentFragmentManager());
    }

    // DranotoAdapter.TileListener

    @Override
    public void onTileFocused(PlayableItemDataModel item)
    {

    }

    @Override
    public void onTileSelected(PlayableItemDataModel item)
    {

    }

    /**
     * Closes any open dialog, ignores a null tile, then asks for an access dialog. A returned
     * dialog defers navigation to dialogResultListener via pendingItem, while null means the tile
     * opens at once.
     */
    @Override
    public void onTileClicked(PlayableItemDataModel item, int hPosition, int vPosition, String parentGroupTitle, boolean isInnerGroup)
    {
        if(notificationDialog != null)
        {
            notificationDialog.dismiss();
            notificationDialog = null;
        }

        if(item == null) return;

        pendingItem = item;
        notificationDialog = CoreDranotoUtils.buildAccessDialog(item, hPosition, vPosition, parentGroupTitle, isInnerGroup, String.format(Locale.getDefault(), similarItemsKey, playableItem.getVodItemId()), dialogResultListener);
        if(notificationDialog != null)
            notificationDialog.showDialog(getParentFragmentManager());
        else
        {
            DranotoUtils.navigateToItem(pendingItem, Navigation.findNavController(getView()), getParentFragmentManager(), null, null);
            pendingItem = null;
        }
    }

    @Override
    public boolean onTileLongClick(PlayableItemDataModel item)
    {
        // False tells the caller the long click was not handled.
        return false;
    }
}
