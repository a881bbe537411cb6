/*
 * Turns paged PlayableItemDataModel items into rows and tiles. getItemViewType returns a layout
 * resource id that onCreateViewHolder inflates as-is, and onBindViewHolder hands each item to the
 * static DranotoViewHolder.bind. For rows, bind starts a nested adapter; for tiles, it ends in
 * bindTileContent. Focus, click and long-click events from nested tiles travel up through each row
 * holder, which acts as the nested adapter's TileListener and adds its own row position and group
 * id before calling the outer listener. One main-thread handler per adapter runs the holders'
 * timed tasks, and onViewRecycled undoes what bind set up.
 */
package com.torteria.tvbox.core.dranoto;

import app.search.LoadStateListener;
import app.callbacks.ObserverCallback;
import app.deferred.DispatchTask;
import tabs.TabTextConfigurator;
import dranoto.ui.DataSourceProvider;
import dranoto.ui.DranotoTask;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.os.HandlerCompat;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.lifecycle.Lifecycle;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.ui.PlayerView;
import androidx.paging.AsyncPagingDataDiffer;
import androidx.paging.AsyncPagingDataDifferKt;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;
import androidx.paging.PagingDataAdapter;
import androidx.paging.PlaceholderPaddedList;
import androidx.paging.rxjava3.PagingRx;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.FlexboxController;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.core.widgets.DranotoTile;
import com.torteria.tvbox.main.dranoto.DranotoTileInject;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.ColorData;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.VodItemDataModel;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import mv.medianet.app.android.R;

/**
 * Paging adapter used at two levels. With templateType ROW each item is a group, and its holder
 * builds a nested DranotoAdapter with its own paging subscription for that group's tiles. With
 * any other template each item is a single tile. Nested grids created here share recycledViewPool.
 * Inner scroll state and pager positions are kept per group id in recyclerStates and
 * pagerPositions.
 */
public class DranotoAdapter extends PagingDataAdapter<PlayableItemDataModel, DranotoAdapter.DranotoViewHolder>
{
    /**
     * Callbacks a holder raises for its tile. A row holder implements it too and is set as the
     * nested adapter's listener, so every call from an inner tile passes through the row before it
     * reaches the outer listener.
     */
    public interface TileListener
    {
        /**
         * Called with null from a pager's onPageSelected on TV devices, and with the item when a
         * tile view gains focus or a selected tile has its content bound again.
         */
        void onTileFocused(@Nullable PlayableItemDataModel item);
        /**
         * position is the row's position in the outer adapter, or -1 when a plain tile raises the
         * call; currentPage is the tile's index inside its row or pager. groupId is empty from a
         * tile, and the row holder fills it in.
         */
        void onTileClicked(@NonNull PlayableItemDataModel item, int position, int currentPage, String groupId, boolean fromViewPager);
        void onTileSelected(@NonNull PlayableItemDataModel item);
        /**
         * The return value becomes the View.OnLongClickListener result, so true consumes the long
         * press.
         */
        boolean onTileLongClick(@NonNull PlayableItemDataModel item);
        /**
         * Raised by releasePlayer after the inline player has been taken out of a tile.
         */
        void onPlaybackStopped();
    }

    /**
     * Handed to every holder on bind. A nested adapter gets its row holder here, and
     * onViewRecycled sets a nested adapter's listener back to null.
     */
    @Nullable
    public TileListener listener = null;
    /**
     * Created per adapter and given in onCreateViewHolder to each nested grid that this adapter
     * inflates, so the tiles of all its rows share one pool.
     */
    public RecyclerView.RecycledViewPool recycledViewPool = null;
    /**
     * Passed unchanged to the constructor of each nested adapter; the nested Pager's own config
     * comes from CoreDranotoUtils instead.
     */
    public PagingConfig pagingConfig = null;
    /**
     * Passed on to nested adapters in bind.
     */
    public Lifecycle lifecycle = null;
    /** Set when templateType was changed after the first page loaded */
    public boolean templateChanged = false;
    /**
     * Chooses the layouts in getItemViewType and how bind treats each item: ROW makes group rows,
     * and any other value makes tiles. A nested adapter takes its row group's template.
     */
    public GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.NONE;
    /**
     * Read only when this adapter binds ROW holders. It picks CoreDranotoUtils.smallPagingConfig
     * over largePagingConfig for each row's pager. Nested adapters are always built with false.
     */
    public final boolean useAltPagingSource;

    /**
     * Saved layout-manager states keyed by group id. onViewRecycled writes a nested grid's state,
     * and bind restores it when the same group is bound again. The same map instance is handed to
     * every holder of this adapter.
     */
    @Nullable
    public LinkedHashMap<String, Parcelable> recyclerStates = null;
    /**
     * Last pager page per group id, written in onViewRecycled for rows that use a ViewPager2. Like
     * recyclerStates, one instance is shared by every holder.
     */
    @Nullable
    public LinkedHashMap<String, Integer> pagerPositions = null;

    /**
     * Whether the global safe-area inset counts at the start or end when a nested
     * HorizontalGridView's tile width and alignment offset are computed. Both flags are copied to
     * nested adapters.
     */
    public boolean safeAreaStart = false;
    public boolean safeAreaEnd = false;

    /**
     * Removing callbacks from it in bind and onViewRecycled keeps tasks posted for a previous item
     * from running against a reused holder.
     */
    public Handler handler = null;

    /**
     * When true, tiles without a special layout use the adjustable tile layout. getItemViewType
     * sets it to false whenever an item takes a MORE or generic-group layout, and it then stays
     * false for later positions too.
     */
    public boolean adjustable = false;

    /**
     * Gates updateImageFocus. It is copied to nested adapters, so pager pages follow the outer
     * setting.
     */
    public boolean animateFocus = true;

    /**
     * Given to each DranotoTile when its holder is created, and copied unchanged to nested
     * adapters, so the tiles of every row carry the outer adapter's id rather than their row's
     * group id.
     */
    @Nullable
    public String groupId = null;

    /**
     * Applied to every DranotoTile on bind and copied to nested adapters.
     */
    @Nullable
    public ColorData colorData = null;

    /**
     * One holder class serves both rows and tiles. Which view references are non-null depends on
     * the inflated layout, and each use checks them. For a row it owns the nested adapter, that
     * adapter's paging subscription, the tab mediator and the page callback; for a tile it owns
     * the poster and logo bindings, the refresh task and the inline player.
     */
    public class DranotoViewHolder extends RecyclerView.ViewHolder implements TileListener, View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener,
            TVBoxPlayer.EventListener, View.OnKeyListener, BaseGridView.OnUnhandledKeyListener
    {
        /**
         * For a row this is the group's own template, set in bind; for a tile it is the adapter's
         * template. animateSelection, updateAutoPlay and bindTileContent read it.
         */
        public GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.NONE;
        /**
         * The listener from the last bind. Calls this holder receives as a TileListener are
         * forwarded to it.
         */
        @Nullable
        public TileListener listener = null;
        /**
         * Subscription to the nested adapter's paging Flowable. bind cancels the old one before
         * subscribing again, and onViewRecycled cancels it, so a reused row does not go on
         * receiving its previous group's pages.
         */
        @Nullable
        public LambdaSubscriber subscription = null;
        /**
         * Set by bind and cleared at the end of onViewRecycled. It is null when the position had
         * no item.
         */
        @Nullable
        public PlayableItemDataModel item = null;
        /**
         * Posted on the adapter handler. bindTileContent replaces any pending copy with one due
         * 1000 ms later. bind, onViewRecycled and a detach from the window remove it.
         */
        public final DranotoTask refreshRunnable = new DranotoTask(this, 0);
        // Whether detaching the tile from the window stopped its pending refresh.
        private boolean refreshStopped;
        /**
         * The nested adapter that bind builds for a row. onViewRecycled clears its listener and
         * then drops it.
         */
        @Nullable
        public DranotoAdapter adapter;
        /**
         * Created only when the layout has both a pager and a tab layout. bind detaches and
         * reattaches it each time, after the pager gets its new adapter, because
         * TabLayoutMediator.attach needs the pager's adapter set.
         */
        @Nullable
        public TabLayoutMediator tabMediator = null;
        /**
         * Created whenever the layout has a pager. bind registers it and onViewRecycled
         * unregisters it.
         */
        @Nullable
        public PagerChangeCallback pagerCallback = null;
        /**
         * Focus state last applied by updateAutoPlay, and always false on TV devices. The new
         * value is compared with it, so the auto-play task is posted or cancelled only on a
         * change.
         */
        public boolean focused = false;
        /**
         * Posted 2000 ms after a tile of a SCREEN_WIDE adapter gains focus on a non-TV device, and
         * removed when that tile loses focus.
         */
        public final DranotoTask autoPlayRunnable = new DranotoTask(this, 1);
        /**
         * References to the adapter's shared maps, given in the constructor.
         */
        @Nullable
        public LinkedHashMap<String, Parcelable> recyclerStates = null;
        @Nullable
        public LinkedHashMap<String, Integer> pagerPositions = null;

        /**
         * Found by id in whichever layout was inflated; a view missing from that layout stays
         * null.
         */
        public final TextView tagView;
        public final RecyclerView gridView;
        public final ViewGroup tileRoot;
        @Nullable
        public final ImageView imageView;
        public final ViewPager2 pager;
        public final ConstraintLayout actionView;
        public final TextView actionText;

        /**
         * Registered on app.playerState in onReady and removed in releasePlayer. The two calls
         * must stay paired.
         */
        public final ObserverCallback playerStateObserver = new ObserverCallback(this, 15);

        /**
         * Removed in onViewRecycled if it is still pending.
         */
        public final DranotoTask clearRunnable = new DranotoTask(this, 2);

        /**
         * Runs once per inflated view, before any bind. A tile receives the adapter's template and
         * group id here, and bind sets the template again for tiles.
         */
        public DranotoViewHolder(@NonNull View itemView, @Nullable LinkedHashMap<String, Parcelable> recyclerStates, @Nullable LinkedHashMap<String, Integer> pagerPositions)
        {
            super(itemView);
            this.recyclerStates = recyclerStates;
            this.pagerPositions = pagerPositions;
            tagView = itemView.findViewById(R.id.playableItemGroupTag);
            gridView = itemView.findViewById(R.id.playableItemGroupGrid);
            tileRoot = itemView.findViewById(R.id.dranotoTileRoot);
            imageView = itemView.findViewById(R.id.playableItemImage);
            pager = itemView.findViewById(R.id.playableItemGroupViewPager);
            TabLayout tabLayout = itemView.findViewById(R.id.playableItemGroupViewPagerTabs);
            actionView = itemView.findViewById(R.id.playableItemScreenwideAction);
            actionText = itemView.findViewById(R.id.playableItemScreenwideActionText);

            View tileContentView = itemView.findViewById(R.id.playableTileContentRoot);
            if (tileContentView != null)
            {
                // Clips the tile content to its background's outline, so children such as the
                // poster follow the background's shape.
                tileContentView.setClipToOutline(true);
                tileContentView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            }

            // The page callback and tab mediator exist only for ViewPager2 layouts; rows with a
            // plain grid leave both null.
            if (pager != null)
            {
                pagerCallback = new PagerChangeCallback();
                if (tabLayout != null)
                {
                    tabMediator = new TabLayoutMediator(tabLayout, pager, new TabTextConfigurator(14));
                }
            }

            if (itemView instanceof DranotoTile)
            {
                DranotoTile st = (DranotoTile) itemView;
                st.setTemplateType(DranotoAdapter.this.templateType);
                st.setGroupId(DranotoAdapter.this.groupId);
            }
        }

        /**
         * Fills a DranotoTile from item. The poster, channel logo and provider logo URLs are
         * cached on the tile, and an image is reloaded only when its URL changes. bind clears
         * those caches first, so a full bind always reloads. Every call ends by rescheduling
         * refreshRunnable.
         */
        public void bindTileContent()
        {
            // TileData supplies the title, subtitle, image URL, progress values, rating and
            // placeholder flag used below.
            TileData data = new TileData(item, templateType, itemView.getContext());
            // A selected tile reports its item to the listener again on every content bind,
            // including the timed refreshes.
            if (listener != null && (tileRoot != null) && tileRoot.isSelected())
            {
                onTileFocused(item);
            }
            if (tileRoot instanceof DranotoTile)
            {
                DranotoTile tile = (DranotoTile) tileRoot;
                PlayableItemDataModel model = item;
                if (tile.posterImage != null)
                {
                    String imageUrl = data.imageUrl;
                    // Only on TV devices do SCREEN_WIDE and HUGE_16_9 tiles take their poster from
                    // the item's screenshots. Example: three screenshots give the second one, a
                    // single screenshot gives that one, and an empty list keeps data.imageUrl.
                    if (CoreUtils.isTvDevice())
                    {
                        GroupDataModel.TemplateType tileType = tile.templateType;
                        if (tileType == GroupDataModel.TemplateType.SCREEN_WIDE || tileType == GroupDataModel.TemplateType.HUGE_16_9)
                        {
                            List imageUrls = CoreApplication.instance.getItemMetadata(model).screenshots;
                            if (!imageUrls.isEmpty())
                            {
                                // Wide tiles prefer the second image when there is one
                                if (imageUrls.size() >= 2)
                                {
                                    imageUrl = (String) imageUrls.get(1);
                                } else
                                {
                                    imageUrl = (String) imageUrls.get(0);
                                }
                            }
                        }
                    }
                    // Objects.equals treats two nulls as equal, so when bind has just cleared the
                    // cache and the item has no image URL, this block is skipped and the poster
                    // stays empty.
                    if (!Objects.equals(tile.posterUrl, imageUrl))
                    {
                        tile.posterUrl = imageUrl;
                        // Cancelling first keeps an earlier load from landing on this view after
                        // its URL changed.
                        Picasso.get().cancelRequest(tile.posterImage);
                        tile.posterImage.setBackgroundColor(tile.getResources().getColor(R.color.playable_tile_card_background, null));
                        if (TextUtils.isEmpty(imageUrl))
                        {
                            // An item without an image shows the company logo when it is a group,
                            // and nothing otherwise.
                            if (model.hasGroup())
                            {
                                tile.posterImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                tile.posterImage.setImageResource(R.drawable.ref_drawable_company_logo);
                            } else
                            {
                                tile.posterImage.setImageDrawable(null);
                            }
                        } else
                        {
                            tile.posterImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // fetch fills Picasso's cache for the URL without a target, and into
                            // then loads it into the poster; the error drawable is shown if
                            // loading fails.
                            RequestCreator creator = Picasso.get().load(imageUrl);
                            creator.error(R.drawable.tile_poster_load_err_placeholder);
                            creator.fetch();
                            creator.into(tile.posterImage);
                        }
                    }
                }

                // Without the inject, the text, logos and badges are left as they are; only the
                // poster above and the refresh below run.
                if (tile.tileInject == null)
                {
                    Log.w("TVBoxCore", "DranotoTile#setup: Expecting tile inject.");
                } else
                {
                    tile.setBackgroundTintList(null);
                    // A real item fills the tile; a null model or a placeholder goes to the else
                    // branch, which blanks it.
                    if (model != null && !data.isPlaceholder)
                    {
                        if (tile.placeholderIcon != null)
                        {
                            tile.placeholderIcon.setVisibility(View.GONE);
                        }
                        GroupDataModel.TemplateType tileType = tile.templateType;
                        // SCREEN_WIDE tiles show title, subtitle and label rows only on TV devices
                        // and hide them on other devices.
                        if (tileType == GroupDataModel.TemplateType.SCREEN_WIDE)
                        {
                            if (CoreUtils.isTvDevice())
                            {
                                CoreDranotoTileInject.setTextOrHide(tile.titleText, data.title);
                                CoreDranotoTileInject.setTextOrHide(tile.subtitleText, data.subtitle);
                                if (tile.detailsContainer != null)
                                {
                                    tile.detailsContainer.setVisibility(View.VISIBLE);
                                }
                                boolean hasMetadata = FlexboxController.bindTileLabels(tile.ratingContainer, tile.ratingText,
                                        tile.metaPrimaryText, tile.metaSecondaryText, data, true, true);
                                if (tile.metadataRow != null)
                                {
                                    // bindTileLabels reports whether any label was filled; when
                                    // none was, the whole metadata row is hidden.
                                    tile.metadataRow.setVisibility(!hasMetadata ? View.GONE : View.VISIBLE);
                                }
                            } else
                            {
                                CoreDranotoTileInject.hideViews(tile.titleText, tile.subtitleText, tile.detailsContainer, tile.metadataRow);
                            }
                        } else
                        {
                            // MEDIUM_16_9 and BIG_16_9 still get logos and details when hasInfoBox
                            // is false for them; every other template without an info box is reset
                            // instead.
                            boolean showsDetails = tile.tileInject.hasInfoBox(tileType);
                            GroupDataModel group = model.group;
                            VodItemDataModel vodItem = model.vodItem;
                            if (!showsDetails && tile.templateType != GroupDataModel.TemplateType.MEDIUM_16_9
                                    && tile.templateType != GroupDataModel.TemplateType.BIG_16_9)
                            {
                                tile.resetLayout();
                            } else
                            {
                                if (tile.logoContainer != null)
                                {
                                    tile.logoContainer.setVisibility(View.VISIBLE);
                                }
                                String channelLogoUrl = null;
                                // 2:3 templates get no channel logo URL. For the others the source
                                // depends on the item kind, checked in this order: vod item,
                                // group, then channel, EPG or recording.
                                if (tile.channelLogoImage != null)
                                {
                                    GroupDataModel.TemplateType logoTemplate = tile.templateType;
                                    if (logoTemplate != GroupDataModel.TemplateType.BIG_2_3
                                            && logoTemplate != GroupDataModel.TemplateType.MEDIUM_2_3)
                                    {
                                        if (model.hasVodItem())
                                        {
                                            channelLogoUrl = vodItem.code;
                                        } else if (model.hasGroup())
                                        {
                                            channelLogoUrl = group.logoUrl;
                                        } else if (model.hasChannelOrEpg() || model.hasRecording())
                                        {
                                            channelLogoUrl = CoreApplication.instance.getChannelOf(model).sortName;
                                        }
                                    }
                                }
                                // bindTile receives the logo view and URL only when the URL
                                // differs from the cached one. The cache is updated first.
                                if (TextUtils.equals(channelLogoUrl, tile.channelLogoUrl))
                                {
                                    CoreDranotoTileInject.bindTile(data, null, tile.titleText, tile.detailTextTop,
                                            tile.detailTextMiddle, tile.detailTextBottom, null);
                                } else
                                {
                                    tile.channelLogoUrl = channelLogoUrl;
                                    CoreDranotoTileInject.bindTile(data, tile.channelLogoImage, tile.titleText, tile.detailTextTop,
                                            tile.detailTextMiddle, tile.detailTextBottom, channelLogoUrl);
                                }
                            }

                            // The same rule as showsDetails above, so the details container is
                            // visible exactly when the logo branch ran.
                            GroupDataModel.TemplateType currentTemplate = tile.templateType;
                            if (tile.detailsContainer != null)
                            {
                                tile.detailsContainer.setVisibility(!tile.tileInject.hasInfoBox(currentTemplate)
                                        && currentTemplate != GroupDataModel.TemplateType.MEDIUM_16_9
                                        && currentTemplate != GroupDataModel.TemplateType.BIG_16_9 ? View.GONE : View.VISIBLE);
                            }

                            // Unlike the channel logo, a group's logo is checked before a vod
                            // item's code here.
                            String providerLogoUrl = null;
                            if (tile.providerLogoImage != null)
                            {
                                if (tile.tileInject == null)
                                {
                                    Log.w("TVBoxCore", "DranotoTile#getProviderLogoUrl: Expecting tile inject.");
                                } else if (model.hasGroup())
                                {
                                    providerLogoUrl = group.logoUrl;
                                } else if (model.hasVodItem())
                                {
                                    providerLogoUrl = vodItem.code;
                                }
                            }
                            // The provider logo is touched only when its URL changed since the
                            // last bind; bind resets the cached URL to null, so a full bind always
                            // reaches this block if a URL is found.
                            if (!TextUtils.equals(providerLogoUrl, tile.providerLogoUrl))
                            {
                                tile.providerLogoUrl = providerLogoUrl;
                                ImageView providerLogo = tile.providerLogoImage;
                                if (providerLogo != null)
                                {
                                    if (!model.hasVodItem() && !model.hasGroup())
                                    {
                                        CoreDranotoTileInject.hideViews(providerLogo);
                                    } else
                                    {
                                        Picasso.get().cancelRequest(providerLogo);
                                        if (!TextUtils.isEmpty(providerLogoUrl))
                                        {
                                            providerLogo.setVisibility(View.VISIBLE);
                                            Picasso.get().load(providerLogoUrl).into(providerLogo);
                                        } else
                                        {
                                            providerLogo.setVisibility(View.GONE);
                                            providerLogo.setImageDrawable(null);
                                        }
                                    }
                                }
                            }

                            GroupDataModel.TemplateType titleTemplate = tile.templateType;
                            // A group tile on a 16:9 template centres its title fully when it has
                            // no provider logo, and only vertically when it has one.
                            if (model.hasGroup() && tile.titleText != null
                                    && (titleTemplate == GroupDataModel.TemplateType.MEDIUM_16_9 || titleTemplate == GroupDataModel.TemplateType.BIG_16_9))
                            {
                                tile.titleText.setGravity(TextUtils.isEmpty(tile.providerLogoUrl) ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
                            }

                            ProgressBar progressBar = tile.progressBar;
                            if (progressBar != null)
                            {
                                // Channels use live progress; other items use watch progress only
                                // when catch-up or a vod item applies, and 0 otherwise. Negative
                                // values are raised to 0. Example: a vod item with watchProgress
                                // 40 shows 40, and an EPG item without catch-up hides the bar.
                                int progress = Math.max(model.hasChannel() ? data.progress
                                        : !model.isCatchUpAvailable() && !model.hasVodItem() ? 0 : data.watchProgress, 0);
                                progressBar.setProgress(progress);
                                progressBar.setVisibility(progress == 0 ? View.GONE : View.VISIBLE);
                            }

                            View channelNumberContainer = tile.channelNumberContainer;
                            TextView channelNumberText = tile.channelNumberText;
                            if (channelNumberContainer != null && channelNumberText != null)
                            {
                                // The number comes from the item's own channel, else from a
                                // channel found by the item id; -1 stands for none and hides the
                                // badge.
                                ChannelDataModel channel = model.channel;
                                int channelNumber;
                                if (channel != null)
                                {
                                    channelNumber = channel.lcn;
                                } else
                                {
                                    ChannelDataModel foundChannel = CoreApplication.instance.findChannel(model.getItemId());
                                    if (foundChannel != null)
                                    {
                                        channelNumber = foundChannel.lcn;
                                    } else
                                    {
                                        channelNumber = -1;
                                    }
                                }
                                if (channelNumber == -1)
                                {
                                    channelNumberContainer.setVisibility(View.GONE);
                                    channelNumberText.setText(null);
                                } else
                                {
                                    channelNumberContainer.setVisibility(View.VISIBLE);
                                    channelNumberText.setText(String.valueOf(channelNumber));
                                }
                            }

                            View ratingContainer = tile.ratingContainer;
                            TextView ratingText = tile.ratingText;
                            if (ratingContainer != null)
                            {
                                if (ratingText != null)
                                {
                                    // The rating is shown with one decimal in the default locale,
                                    // e.g. 8.44 becomes 8.4, or 8,4 where a comma is the decimal
                                    // mark. A rating of 0 or less hides the badge.
                                    if (data.rating > 0.0F)
                                    {
                                        ratingText.setText(String.format(Locale.getDefault(), "%.1f", Float.valueOf(data.rating)));
                                        ratingContainer.setVisibility(View.VISIBLE);
                                    } else
                                    {
                                        ratingText.setText(null);
                                        ratingContainer.setVisibility(View.GONE);
                                    }
                                } else
                                {
                                    ratingContainer.setVisibility(View.GONE);
                                }
                            }

                            ImageView reminderIcon = tile.reminderIcon;
                            if (reminderIcon != null)
                            {
                                // The reminder badge appears only for an airing EPG item that has
                                // a reminder. With no EPG entry the lookup uses Long.MAX_VALUE as
                                // the id.
                                if (!model.isEpgAiring())
                                {
                                    reminderIcon.setVisibility(View.GONE);
                                } else
                                {
                                    CoreApplication app = CoreApplication.instance;
                                    EpgDataModel epg = model.epg;
                                    reminderIcon.setVisibility(app.findReminder(model.getItemId(), epg == null ? Long.MAX_VALUE : epg.id) == null
                                            ? View.GONE : View.VISIBLE);
                                }
                            }
                        }
                    } else
                    {
                        if (tile.tileInject == null)
                        {
                            Log.w("TVBoxCore", "DranotoTile#clearAndHideAllViews: Expecting tile inject.");
                        } else
                        {
                            // Blanks the tile for null or placeholder data. The poster load is
                            // stopped, every detail view is hidden and the URL caches are cleared,
                            // so the next real bind reloads each image.
                            if (tile.posterImage != null)
                            {
                                Picasso.get().cancelRequest(tile.posterImage);
                                tile.posterImage.setImageDrawable(null);
                            }
                            View[] views = {tile.detailsContainer, tile.titleText, tile.subtitleText, tile.metadataRow, tile.ratingContainer,
                                    tile.ratingText, tile.metaSecondaryText, tile.metaPrimaryText, tile.channelLogoImage, tile.detailTextTop,
                                    tile.detailTextMiddle, tile.detailTextBottom, tile.logoContainer, tile.providerLogoImage, tile.progressBar,
                                    tile.channelNumberContainer, tile.channelNumberText};
                            CoreDranotoTileInject.hideViews(views);
                            tile.posterUrl = null;
                            tile.channelLogoUrl = null;
                            tile.providerLogoUrl = null;
                        }
                        // Info-box templates get their layout reset and keep the logo container
                        // visible even while it is empty.
                        if (tile.tileInject.hasInfoBox(tile.templateType))
                        {
                            tile.resetLayout();
                            if (tile.logoContainer != null)
                            {
                                tile.logoContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        if (tile.placeholderIcon != null)
                        {
                            tile.placeholderIcon.setVisibility(View.VISIBLE);
                        }
                        // The title is still passed to setTextOrHide for placeholders.
                        CoreDranotoTileInject.setTextOrHide(tile.titleText, data.title);
                    }
                }
            }
            DranotoAdapter outer = DranotoAdapter.this;
            // Example: binds at 0 ms and at 400 ms leave one pending refresh, due at 1400 ms.
            outer.handler.removeCallbacks(refreshRunnable);
            outer.handler.postDelayed(refreshRunnable, 1000L);
        }

        /**
         * Resets the holder for a new item, then sets up either a row or a tile. Pending tasks and
         * auto-play are cleared before anything is bound, and a tile's URL caches are cleared
         * before bindTileContent runs, so every image reloads. A ROW item without a group, and any
         * item whose group is MORE, return early and skip bindTileContent and its refresh.
         */
        public static void bind(DranotoViewHolder holder, @Nullable PlayableItemDataModel item, GroupDataModel.TemplateType templateType,
                @Nullable TileListener listener)
        {
            CoreApplication app = CoreApplication.instance;
            holder.item = item;
            holder.listener = listener;

            // Passing false cancels a pending auto-play and can release an inline player left from
            // the previous item.
            holder.updateAutoPlay(false);

            ViewGroup tileRoot = holder.tileRoot;
            if (tileRoot != null)
            {
                tileRoot.setSelected(false);
                tileRoot.clearAnimation();
            }

            // bind is static, so the adapter that owns the holder is reached through the holder.
            DranotoAdapter outer = holder.getOuterAdapter();
            outer.handler.removeCallbacks(holder.refreshRunnable);
            holder.refreshStopped = false;

            // Channel and EPG items mark their channel's EPG as visible; onViewRecycled marks it
            // invisible again.
            if (holder.item != null && holder.item.hasChannelOrEpg())
            {
                app.onEpgVisibilityChanged(app.getChannelOf(holder.item), CoreApplication.EpgVisibility.VISIBLE);
            }

            RecyclerView gridView = holder.gridView;
            if (gridView != null)
            {
                // The count check adds the divider only once, since a holder is bound many times.
                // Leanback grids get no divider.
                if ((!(gridView instanceof BaseGridView)) && (gridView.getItemDecorationCount() == 0))
                {
                    int spacing = gridView.getResources().getDimensionPixelOffset(R.dimen.playable_item_group_grid_horizontal_margin);
                    gridView.addItemDecoration(new RecyclerItemDivider(RecyclerView.HORIZONTAL, spacing, null));
                }
                gridView.setItemAnimator(null);
            }
            ViewPager2 pager = holder.pager;
            if (pager != null)
            {
                View child = pager.getChildAt(0);
                if (child instanceof RecyclerView)
                {
                    RecyclerView rv = (RecyclerView) child;
                    rv.setNestedScrollingEnabled(false);
                    // onViewRecycled removes this listener again.
                    rv.addOnScrollListener(holder.scrollListener);
                }
            }
            if (holder.actionView != null)
            {
                holder.actionView.setOnKeyListener(holder);
                holder.actionView.setOnClickListener(holder);
                holder.actionView.setOnFocusChangeListener(holder);
            }

            if (gridView != null)
            {
                if (!(gridView instanceof BaseGridView))
                {
                    gridView.setNestedScrollingEnabled(false);
                }
            }

            View itemView = holder.itemView;
            if (templateType == GroupDataModel.TemplateType.ROW)
            {
                TextView tagView = holder.tagView;
                if (item == null || (!item.hasGroup()))
                {
                    Log.w("TVBoxCore", "Expected a group, but got something else?!");
                    if (tagView != null)
                    {
                        tagView.setText("");
                    }
                    return;
                }
                GroupDataModel group = item.group;
                // From here on the holder's template is the row group's template, not the outer
                // ROW.
                holder.templateType = group.templateType;

                if (gridView instanceof RowHorizontalGridView)
                {
                    ((RowHorizontalGridView) gridView).setTemplateType(holder.templateType);
                } else if (gridView instanceof RowRecyclerView)
                {
                    ((RowRecyclerView) gridView).setTemplateType(holder.templateType);
                }

                if (tagView != null)
                {
                    tagView.setText(group.metadata.getTitle());
                }
                // The nested adapter always gets false for useAltPagingSource, along with the
                // outer pagingConfig and lifecycle. PREVENT_WHEN_EMPTY holds back restoring the
                // nested view's state until the adapter has items.
                holder.adapter = new DranotoAdapter(outer.pagingConfig, outer.lifecycle, false);
                holder.adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
                DranotoAdapter innerAdapter = holder.adapter;
                innerAdapter.templateType = holder.templateType;
                innerAdapter.listener = holder;
                innerAdapter.safeAreaStart = outer.safeAreaStart;
                innerAdapter.safeAreaEnd = outer.safeAreaEnd;
                innerAdapter.groupId = outer.groupId;
                innerAdapter.animateFocus = outer.animateFocus;
                innerAdapter.colorData = outer.colorData;
                innerAdapter.addLoadStateListener(new LoadStateListener(holder, 4));
                // Cancels the stream of the previously bound group before subscribing for the new
                // one.
                if (holder.subscription != null)
                {
                    SubscriptionHelper.cancel(holder.subscription);
                }
                // The Pager's source comes from a DataSourceProvider for this group, and
                // outer.useAltPagingSource picks the small config over the large one.
                holder.subscription = (LambdaSubscriber) PagingRx.getFlowable(new Pager<>(
                        (outer.useAltPagingSource ? CoreDranotoUtils.smallPagingConfig : CoreDranotoUtils.largePagingConfig),
                        new DataSourceProvider(holder, group)
                )).subscribe(new DispatchTask(holder, 5));

                // The pager gets its adapter before the mediator is attached again, so the tabs
                // are built from the new adapter.
                if (pager != null)
                {
                    pager.setAdapter(holder.adapter);
                    holder.tabMediator.detach();
                    holder.tabMediator.attach();
                    pager.registerOnPageChangeCallback(holder.pagerCallback);
                }
                else if (gridView != null)
                {
                    // Restores the grid's position saved for this group in onViewRecycled, before
                    // the adapter is set.
                    if (gridView instanceof RowRecyclerView)
                    {
                        Parcelable innerState = holder.recyclerStates.get(group.id);
                        if (innerState != null)
                        {
                            gridView.getLayoutManager().onRestoreInstanceState(innerState);
                        }
                    }

                    if (gridView instanceof RowHorizontalGridView)
                    {
                        Parcelable innerState = holder.recyclerStates.get(group.id);
                        if (innerState != null)
                        {
                            gridView.getLayoutManager().onRestoreInstanceState(innerState);
                        }
                    }

                    // Keeps the focused tile's centre at a fixed pixel offset from the start edge:
                    // the safe-area size plus half a tile. Example: a 48 px safe area and 300 px
                    // tiles give 198 px. WINDOW_ALIGN_BOTH_EDGE lets the first and last tiles stay
                    // against the edges instead.
                    if (gridView instanceof HorizontalGridView)
                    {
                        final Resources resources = gridView.getResources();
                        int screenWidth = resources.getDisplayMetrics().widthPixels;
                        int horizontalMargin = resources.getDimensionPixelOffset(R.dimen.playable_item_group_grid_horizontal_margin);
                        boolean safeStart = false;
                        if (outer.safeAreaStart)
                        {
                            safeStart = true;
                        }
                        int safeStartSize;
                        if (safeStart)
                        {
                            safeStartSize = resources.getDimensionPixelOffset(R.dimen.global_safe_area_start_end);
                        } else
                        {
                            safeStartSize = 0;
                        }
                        boolean safeEnd = false;
                        if (outer.safeAreaEnd)
                        {
                            safeEnd = true;
                        }
                        int safeEndSize;
                        if (safeEnd)
                        {
                            safeEndSize = resources.getDimensionPixelOffset(R.dimen.global_safe_area_start_end);
                        } else
                        {
                            safeEndSize = 0;
                        }
                        int desiredExtra = resources.getDimensionPixelOffset(R.dimen.playable_group_tile_desired_extra);
                        // The width depends on the row template, screen width, margin, both safe
                        // areas, the extra spacing and the device kind.
                        int tileWidth = GroupDataModel.TemplateType.computeWidth(holder.templateType, screenWidth, horizontalMargin,
                                safeStartSize, safeEndSize, desiredExtra, CoreUtils.isTvDevice(), CoreUtils.isTablet());

                        HorizontalGridView hgv = (HorizontalGridView) gridView;
                        hgv.setWindowAlignment(BaseGridView.WINDOW_ALIGN_BOTH_EDGE);
                        hgv.setWindowAlignmentOffset(gridView.getResources().getDimensionPixelOffset(R.dimen.global_safe_area_start_end) + (tileWidth / 2));
                        hgv.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);

                        // Keys the leanback grid does not use go to onUnhandledKey, which checks
                        // only for back.
                        hgv.setOnUnhandledKeyListener(holder);
                    }
                    gridView.setAdapter(holder.adapter);
                }
            } else
            {
                // A tile holder keeps the adapter's template.
                holder.templateType = templateType;
                if (itemView instanceof DranotoTile)
                {
                    DranotoTile srt = (DranotoTile) itemView;
                    srt.setTemplateType(templateType);
                }
            }

            // Clears the tile's URL caches and images, so bindTileContent reloads every image for
            // the new item.
            if (tileRoot instanceof DranotoTile)
            {
                DranotoTile tile = (DranotoTile) tileRoot;
                tile.setColorData(outer.colorData);
                tile.posterUrl = null;
                tile.channelLogoUrl = null;
                tile.providerLogoUrl = null;
                if (tile.posterImage != null)
                {
                    tile.posterImage.setImageDrawable(null);
                }
                if (tile.channelLogoImage != null)
                {
                    tile.channelLogoImage.setImageDrawable(null);
                    tile.channelLogoImage.setVisibility(View.GONE);
                }
                if (tile.providerLogoImage != null)
                {
                    tile.providerLogoImage.setImageDrawable(null);
                    tile.providerLogoImage.setVisibility(View.GONE);
                }
            }

            // Row item views get no click, focus or long-click listeners; their nested tiles set
            // their own.
            if (templateType != GroupDataModel.TemplateType.ROW)
            {
                itemView.setOnClickListener(holder);
                itemView.setOnFocusChangeListener(holder);
                itemView.setOnLongClickListener(holder);
            }

            // MORE tiles only get the group type and skip bindTileContent, so no refresh is
            // scheduled for them.
            GroupDataModel itemGroup = item != null ? item.group : null;
            if (itemGroup != null)
            {
                if (itemView instanceof DranotoTile)
                {
                    ((DranotoTile) itemView).setGroupType(itemGroup.groupType);
                }
                if (item.group.groupType == GroupDataModel.GroupType.MORE)
                {
                    return;
                }
            }
            holder.bindTileContent();
        }

        /**
         * Lets the static bind and the adapter callbacks reach the adapter that created this
         * holder.
         */
        private DranotoAdapter getOuterAdapter()
        {
            return DranotoAdapter.this;
        }

        /**
         * A row holder relays this call from its nested tiles unchanged to its own listener.
         */
        @Override
        public void onTileSelected(@NonNull PlayableItemDataModel item)
        {
            if (listener != null)
            {
                listener.onTileSelected(item);
            }
        }

        @Override
        public void onTileFocused(@Nullable PlayableItemDataModel item)
        {
            if (listener != null)
            {
                listener.onTileFocused(item);
            }
        }

        /**
         * A nested tile calls this with position -1 and currentPage set to its index in the row.
         * The row adds its own position in the outer adapter and its group's id. Example: tile 3
         * in the row at position 5 reaches the outer listener as item, 5, 3, that group's id,
         * false. When no row item is found, the id of a fresh GroupDataModel is sent.
         */
        @Override
        public void onTileClicked(@NonNull PlayableItemDataModel item, int position, int currentPage, String groupId, boolean fromViewPager)
        {
            if (listener != null)
            {
                int rowPosition = getBindingAdapterPosition();
                PlayableItemDataModel rowItem = DranotoAdapter.this.getItemOrNull(rowPosition);
                GroupDataModel group = (rowItem != null) ? rowItem.group : new GroupDataModel();
                listener.onTileClicked(item, rowPosition, currentPage, group.id, fromViewPager);
            }
        }

        @Override
        public boolean onTileLongClick(@NonNull PlayableItemDataModel item)
        {
            if (listener != null)
            {
                // Returns false when there is no listener, so the long press is not consumed.
                return listener.onTileLongClick(item);
            }
            return false;
        }

        @Override
        public void onPlaybackStopped()
        {
            if (listener != null)
            {
                listener.onPlaybackStopped();
            }
        }

        /**
         * When the player reports ready, inflates the player layout into the tile, hands its video
         * view to the application, starts observing player state and wires the mute icons.
         * releasePlayer undoes these steps.
         */
        @Override
        public void onReady()
        {
            CoreApplication app = CoreApplication.instance;
            LayoutInflater.from(tileRoot.getContext()).inflate(R.layout.adapter_item_playable_tile_playerview, tileRoot, true);
            app.setPlayerViews(tileRoot.findViewById(R.id.video_view), null);
            app.playerState.observeForever(playerStateObserver);

            View muteIcon = itemView.findViewById(R.id.muteIcon);
            if (muteIcon != null)
            {
                muteIcon.setOnClickListener(muteClickListener);
            }
            View unmuteIcon = itemView.findViewById(R.id.unmuteIcon);
            if (unmuteIcon != null)
            {
                unmuteIcon.setOnClickListener(unmuteClickListener);
            }
        }

        @Override
        public void onLowerQualityAvailable(boolean available)
        {

        }

        @Override
        public void onUnsupportedTracks()
        {

        }

        @Override
        public void onVideoFormatChanged(Format format)
        {

        }

        @Override
        public void onTracksChanged(Tracks tracks)
        {

        }

        /**
         * Playback ending or failing removes the inline player from the tile.
         */
        @Override
        public void onPlaybackEnded()
        {
            releasePlayer();
        }

        @Override
        public void onError(boolean retryAvailable, boolean moveUrlAvailable, boolean urlUpdateAvailable, TVBoxPlayer.PlayerError error)
        {
            releasePlayer();
        }

        /**
         * Only an adapter whose own template is SCREEN_WIDE auto-plays, and never on TV devices,
         * where focused is forced to false. A change to true posts autoPlayRunnable after 2000 ms;
         * a change to false cancels it and releases the player. A ROW holder whose group is
         * SCREEN_WIDE passes the focus to its pager or grid to update the centred page.
         */
        public void updateAutoPlay(boolean focused)
        {
            focused = CoreUtils.isTvDevice() ? false : focused;
            DranotoAdapter outer = DranotoAdapter.this;
            if (outer.templateType == GroupDataModel.TemplateType.SCREEN_WIDE)
            {
                if (focused)
                {
                    if (!this.focused)
                    {
                        outer.handler.removeCallbacks(autoPlayRunnable);
                        outer.handler.postDelayed(autoPlayRunnable, 2000L);
                    }
                } else
                {
                    if (this.focused)
                    {
                        outer.handler.removeCallbacks(autoPlayRunnable);

                        releasePlayer();
                    }
                }
            }
            // Stored after the comparison above, so repeated calls with the same value neither
            // repost nor release.
            this.focused = focused;
            if ((outer.templateType == GroupDataModel.TemplateType.ROW) && (templateType == GroupDataModel.TemplateType.SCREEN_WIDE))
            {
                if (pager != null)
                {
                    CoreDranotoUtils.updateCenteredPage(pager, adapter, focused);
                } else if (gridView != null)
                {
                    CoreDranotoUtils.updateCenteredHolder(gridView, adapter, focused);
                }
            }
        }

        /**
         * Undoes onReady: lets the application toggle the player view, removes the player
         * container together with its mute handlers, drops this holder from the player's
         * listeners, tells the listener that playback stopped and stops observing player state.
         */
        public void releasePlayer()
        {
            CoreApplication app = CoreApplication.instance;
            PlayerView playerView = tileRoot.findViewById(R.id.video_view);
            app.togglePlayerView(playerView);
            View container = tileRoot.findViewById(R.id.video_view_container);
            if (container != null)
            {
                View muteIcon = itemView.findViewById(R.id.muteIcon);
                if (muteIcon != null)
                {
                    muteIcon.setOnClickListener(null);
                }
                View unmuteIcon = itemView.findViewById(R.id.unmuteIcon);
                if (unmuteIcon != null)
                {
                    unmuteIcon.setOnClickListener(null);
                }
                tileRoot.removeView(container);
            }

            if (app.player != null)
            {
                if (app.player.listeners.contains(this))
                {
                    app.player.listeners.remove(this);
                }
            }

            if (listener != null)
            {
                listener.onPlaybackStopped();
            }

            app.playerState.removeObserver(playerStateObserver);
        }

        public final View.OnClickListener muteClickListener = new MuteClickListener();
        public final View.OnClickListener unmuteClickListener = new UnmuteClickListener();

        /**
         * Registered on a row's pager while it is bound.
         */
        public class PagerChangeCallback extends ViewPager2.OnPageChangeCallback
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Called on every scroll frame, so the centred page is updated while the pager
                // moves, using the row's current focus.
                CoreDranotoUtils.updateCenteredPage(pager, adapter, focused);
            }

            @Override
            public void onPageSelected(int position)
            {
                // On TV devices, changing page clears the focused item at the listener and
                // relabels the action button for the new page's item.
                if (CoreUtils.isTvDevice())
                {
                    if (listener != null)
                    {
                        listener.onTileFocused(null);
                    }
                }

                if (CoreUtils.isTvDevice())
                {
                    if (actionText != null)
                    {
                        int currentPage = pager.getCurrentItem();
                        PlayableItemDataModel item = ((DranotoAdapter) pager.getAdapter()).getItemOrNull(currentPage);
                        if (item != null)
                        {
                            CoreApplication app = CoreApplication.instance;
                            ContentAccessControl.LockStatus lockStatus = app.contentAccessControl.getLockStatus(item);
                            int stringRes;
                            // Locked items get action_unlock. Otherwise a channel gets
                            // action_watch, an airing EPG item gets action_add_reminder or
                            // action_rm_reminder depending on whether a reminder exists, another
                            // EPG item gets action_watch, and anything else gets the more label.
                            // Example: an UNKNOWN lock status on an airing programme without a
                            // reminder shows action_add_reminder.
                            if ((lockStatus == ContentAccessControl.LockStatus.UNLOCKED) || (lockStatus == ContentAccessControl.LockStatus.UNKNOWN))
                            {
                                if (!item.hasChannel())
                                {
                                    if (item.isEpgAiring())
                                    {
                                        if (app.findReminder(item.getItemId(), item.epg.id) == null)
                                        {
                                            stringRes = R.string.action_add_reminder;
                                        } else
                                        {
                                            stringRes = R.string.action_rm_reminder;
                                        }
                                    } else if (item.hasEpg())
                                    {
                                        stringRes = R.string.action_watch;
                                    } else
                                    {
                                        stringRes = R.string.playable_group_viewpager_more_button;
                                    }
                                } else
                                {
                                    stringRes = R.string.action_watch;
                                }
                            } else
                            {
                                stringRes = R.string.action_unlock;
                            }
                            actionText.setText(stringRes);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        }

        /**
         * Sets the selected state and plays a focus animation. HUGE_16_9 tiles scale between 1 and
         * 1 plus the resource factor, e.g. a factor of 0.1 scales from 1 to 1.1 on select and back
         * on deselect; other templates use the shared focus-in and focus-out animations.
         */
        public void animateSelection(boolean selected)
        {
            if (tileRoot == null)
            {
                return;
            }
            tileRoot.setSelected(selected);
            tileRoot.clearAnimation();

            Context appContext = CoreApplication.instance.appContext;
            if (selected)
            {
                if (templateType == GroupDataModel.TemplateType.HUGE_16_9)
                {
                    TypedValue outValue = new TypedValue();
                    appContext.getResources().getValue(R.dimen.default_scale_factor_huge_19_6, outValue, true);
                    float selectedScale = 1f + outValue.getFloat();
                    tileRoot.startAnimation(UiUtils.scaleAnimation(appContext, 1f, selectedScale));
                } else
                {
                    tileRoot.startAnimation(UiUtils.getFocusInAnimation(appContext));
                }
            } else
            {
                if (templateType == GroupDataModel.TemplateType.HUGE_16_9)
                {
                    TypedValue outValue = new TypedValue();
                    appContext.getResources().getValue(R.dimen.default_scale_factor_huge_19_6, outValue, true);
                    float selectedScale = 1f + outValue.getFloat();
                    tileRoot.startAnimation(UiUtils.scaleAnimation(appContext, selectedScale, 1f));
                } else
                {
                    tileRoot.startAnimation(UiUtils.getFocusOutAnimation(appContext));
                }
            }
        }

        /**
         * Reads animateFocus from the adapter that owns this holder. For pager pages that is the
         * nested adapter, which copied it from the outer one.
         */
        public void updateImageFocus(boolean hasFocus)
        {
            if (imageView != null && DranotoAdapter.this.animateFocus)
            {
                imageView.clearAnimation();
                CoreApplication app = CoreApplication.instance;
                imageView.startAnimation(hasFocus ? UiUtils.getFocusInAnimation(app.appContext) : UiUtils.getFocusOutAnimation(app.appContext));
            }
        }

        /**
         * Only when the pager's inner RecyclerView comes to rest does it reapply focus to the
         * current page's image, matching the action view's focus, so a page swiped in while the
         * button is focused looks focused too.
         */
        public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state)
            {
                if (state == RecyclerView.SCROLL_STATE_IDLE && actionView != null)
                {
                    RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(pager.getCurrentItem());
                    if (!(vh instanceof DranotoViewHolder))
                    {
                        return;
                    }
                    DranotoViewHolder svh = (DranotoViewHolder) vh;
                    svh.updateImageFocus(actionView.isFocused());
                }
            }
        };

        public int lastPosition = 0;

        /**
         * Handles both the action view and the tile's item view. The action view only animates the
         * current page's image; a tile updates its focused state and, unless it is SCREEN_WIDE,
         * animates and marks its channel's EPG as visible or invisible.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (listener != null)
            {
                // Checked on the view, so the item is reported only when focus is gained, not when
                // it is lost.
                if (v.isFocused())
                {
                    listener.onTileFocused(this.item);
                }
            }
            if (v == actionView)
            {
                if (pager == null)
                {
                    return;
                }
                // ViewPager2's first child is its internal RecyclerView, which holds the page
                // holders.
                View child = pager.getChildAt(0);
                if (!(child instanceof RecyclerView))
                {
                    return;
                }
                RecyclerView rv = (RecyclerView) child;
                int currentPosition = pager.getCurrentItem();
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(currentPosition);
                if (!(vh instanceof DranotoViewHolder))
                {
                    return;
                }
                DranotoViewHolder svh = (DranotoViewHolder) vh;
                svh.updateImageFocus(hasFocus);
            } else
            {
                if (this.tileRoot instanceof DranotoTile)
                {
                    DranotoTile tile = (DranotoTile) this.tileRoot;
                    tile.setIsTileFocused(hasFocus);
                }
                if (templateType != GroupDataModel.TemplateType.SCREEN_WIDE)
                {
                    if (hasFocus)
                    {
                        animateSelection(true);
                        if (item != null)
                        {
                            if (item.hasChannel())
                            {
                                CoreApplication app = CoreApplication.instance;
                                app.onEpgVisibilityChanged(app.getChannelOf(item), CoreApplication.EpgVisibility.VISIBLE);
                            }
                        }
                    } else
                    {
                        animateSelection(false);
                        if (item != null)
                        {
                            if (item.hasChannel())
                            {
                                CoreApplication app = CoreApplication.instance;
                                app.onEpgVisibilityChanged(app.getChannelOf(item), CoreApplication.EpgVisibility.INVISIBLE);
                            }
                        }
                    }
                }
            }
        }

        /**
         * INVISIBLE rather than GONE keeps the tag's layout space.
         */
        public void setTagVisible(boolean visible)
        {
            if (tagView != null)
            {
                tagView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }

        /**
         * Set on the action view. Back goes to handleBackKey, and left or right moves the pager
         * one page, with the direction flipped for right-to-left layouts. Every left or right
         * press is consumed, even at the first or last page, so focus stays on the button.
         * Example: on page 0 of 3 in RTL, pressing right gives delta -1 and target -1, so nothing
         * moves but true is returned.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (pager == null || pager.getAdapter() == null)
            {
                return false;
            }
            if (CoreDranotoUtils.handleBackKey(pager, event))
            {
                return true;
            }
            // Only key-down moves the pager; key-up events of the arrows return false.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                int delta;
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        delta = -1;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        delta = 1;
                        break;
                    default:
                        return false;
                }
                if (CoreUtils.isRtl())
                {
                    delta *= -1;
                }
                final int currentPage = pager.getCurrentItem();
                final int pagesCount = pager.getAdapter().getItemCount();
                int targetPage = currentPage + delta;
                if ((targetPage >= 0) && (targetPage < pagesCount))
                {
                    pager.setCurrentItem(targetPage, true);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onLongClick(View v)
        {
            if (listener != null && item != null)
            {
                return listener.onTileLongClick(item);
            }
            return false;
        }

        /**
         * Leanback grids call this for keys they did not use; only back can be consumed here.
         */
        @Override
        public boolean onUnhandledKey(KeyEvent event)
        {
            if (gridView == null)
            {
                return false;
            }
            return CoreDranotoUtils.handleBackKey(gridView, event);
        }

        /**
         * A click on the action view opens the pager's current item, sent with the row position,
         * the page, the group id and fromViewPager true. Any other view sends this tile with
         * position -1, its own index as currentPage and an empty group id, which a row holder
         * fills in.
         */
        @Override
        public void onClick(View v)
        {
            if (v == actionView)
            {
                if ((pager != null) && (pager.getAdapter() != null))
                {
                    int currentItem = pager.getCurrentItem();
                    PlayableItemDataModel item = ((DranotoAdapter) pager.getAdapter()).getItemOrNull(currentItem);
                    if (item != null)
                    {
                        if (listener != null)
                        {
                            int outerAdapterPosition = getBindingAdapterPosition();
                            PlayableItemDataModel rowItem = null;
                            try
                            {
                                // getItem throws for a position outside the list; the catch leaves
                                // rowItem null, and the id of a fresh GroupDataModel is sent.
                                rowItem = DranotoAdapter.this.getItem(outerAdapterPosition);
                            } catch (IndexOutOfBoundsException ignore)
                            {
                            }
                            GroupDataModel group = (rowItem != null) ? rowItem.group : new GroupDataModel();
                            listener.onTileClicked(item, outerAdapterPosition, currentItem, group.id, true);
                        }
                    }
                    // Once the pager has an adapter, an action-view click ends here even when no
                    // item is found.
                    return;
                }
            }
            if (listener != null && item != null)
            {
                listener.onTileClicked(item, -1, getBindingAdapterPosition(), "", false);
            }
        }
    }

    /**
     * The state maps and the view pool are fresh for each adapter, so the nested adapters created
     * in bind do not share them with their parent.
     */
    public DranotoAdapter(PagingConfig pagingConfig, @Nullable Lifecycle lifecycle, boolean useAltPagingSource)
    {
        // DiffItemCallback decides which paged items count as the same and which as unchanged.
        super(new DiffItemCallback<>());
        handler = new Handler(Looper.getMainLooper());
        this.recycledViewPool = new RecyclerView.RecycledViewPool();
        this.recycledViewPool.clear();
        this.pagingConfig = pagingConfig;
        this.lifecycle = lifecycle;
        this.useAltPagingSource = useAltPagingSource;
        this.recyclerStates = new LinkedHashMap<>();
        this.pagerPositions = new LinkedHashMap<>();
    }

    /**
     * The view type is a layout resource id that onCreateViewHolder inflates as-is. ROW adapters
     * choose by the group's template, SCREEN_WIDE adapters by whether the group is MORE, and other
     * adapters check MORE and group items against the template before falling back to the
     * adjustable or plain tile. Example: a BIG_2_3 adapter with a MORE item returns the big more
     * layout, and a MEDIUM_16_9 adapter with a non-MORE group item returns the generic group
     * layout.
     */
    @Override
    public int getItemViewType(int position)
    {
        PlayableItemDataModel item = null;
        try
        {
            // getItem throws for a position outside the list; item then stays null and the default
            // layouts are used.
            item = getItem(position);
        } catch (IndexOutOfBoundsException ignore)
        {
        }
        if (templateType == GroupDataModel.TemplateType.ROW)
        {
            GroupDataModel.TemplateType itemTemplate = GroupDataModel.TemplateType.NONE;
            if (item != null && item.hasGroup())
            {
                GroupDataModel g = item.group;
                itemTemplate = g.templateType;
            } else
            {
                Log.w("TVBoxCore", "Expected a group, but got something else?!");
            }
            if (itemTemplate == GroupDataModel.TemplateType.SCREEN_WIDE)
            {
                return R.layout.adapter_item_playable_group_screenwide;
            }
            return R.layout.adapter_item_playable_group;
        }
        if (templateType == GroupDataModel.TemplateType.SCREEN_WIDE)
        {
            if (item != null && item.group != null && item.group.groupType == GroupDataModel.GroupType.MORE)
            {
                return R.layout.adapter_item_playable_tile_more_screenwide;
            }
            return R.layout.ref_layout_adapter_item_playable_tile_screenwide;
        }
        // A MORE item with any template other than the BIG and MEDIUM ones falls through to the
        // plain tile layouts.
        if (item != null && item.group != null)
        {
            GroupDataModel.GroupType type = item.group.groupType;
            if (type == GroupDataModel.GroupType.MORE)
            {
                if (templateType == GroupDataModel.TemplateType.BIG_16_9 || templateType == GroupDataModel.TemplateType.BIG_2_3)
                {
                    adjustable = false;
                    return R.layout.ref_layout_adapter_item_playable_tile_more_big;
                }
                if (templateType == GroupDataModel.TemplateType.MEDIUM_16_9 || templateType == GroupDataModel.TemplateType.MEDIUM_2_3)
                {
                    adjustable = false;
                    return R.layout.ref_layout_adapter_item_playable_tile_more_medium;
                }
            } else
            {
                if (templateType == GroupDataModel.TemplateType.MEDIUM_16_9 || templateType == GroupDataModel.TemplateType.BIG_16_9)
                {
                    adjustable = false;
                    return R.layout.ref_layout_adapter_item_playable_tile_generic_group;
                }
            }
        }
        if (adjustable)
        {
            return R.layout.ref_layout_adapter_item_playable_adjustable_tile;
        }
        return R.layout.ref_layout_adapter_item_playable_tile;
    }

    /**
     * viewType is a layout id from getItemViewType. A row layout's nested grid gets this adapter's
     * shared view pool before the holder is built.
     */
    @NonNull
    @Override
    public DranotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(viewType, parent, false);
        RecyclerView grid = itemView.findViewById(R.id.playableItemGroupGrid);
        if (grid != null)
        {
            grid.setRecycledViewPool(recycledViewPool);
        }
        return new DranotoViewHolder(itemView, this.recyclerStates, this.pagerPositions);
    }

    /**
     * getItem tells Paging which position is in use, which can trigger loading more pages; a
     * position outside the list binds a null item.
     */
    @Override
    public void onBindViewHolder(@NonNull DranotoViewHolder holder, int position)
    {
        PlayableItemDataModel item = null;
        try
        {
            item = getItem(position);
        } catch (IndexOutOfBoundsException ignore)
        {
        }
        DranotoViewHolder.bind(holder, item, templateType, listener);
    }

    /**
     * Empty payloads mean a full bind. Otherwise each payload is taken as an item and bound in
     * turn, so the last payload stays bound.
     */
    @Override
    public void onBindViewHolder(@NonNull DranotoViewHolder holder, int position, @NonNull List<Object> payloads)
    {
        if (payloads.isEmpty())
        {
            PlayableItemDataModel item = null;
            try
            {
                item = getItem(position);
            } catch (IndexOutOfBoundsException ignore)
            {
            }
            DranotoViewHolder.bind(holder, item, templateType, listener);
        } else
        {
            for (Object payload : payloads)
            {
                PlayableItemDataModel item = (PlayableItemDataModel) payload;
                DranotoViewHolder.bind(holder, item, templateType, listener);
            }
        }
    }

    // The refresh loop stops while the tile is off the window, and starts again on its return.
    @Override
    public void onViewAttachedToWindow(@NonNull DranotoViewHolder holder)
    {
        if (holder.refreshStopped)
        {
            holder.refreshStopped = false;
            holder.getOuterAdapter().handler.postDelayed(holder.refreshRunnable, 1000L);
        }
    }

    /**
     * Notes whether a refresh was pending before removing it, so reattaching restarts only a loop
     * that was running.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull DranotoViewHolder holder)
    {
        DranotoAdapter outer = holder.getOuterAdapter();
        holder.refreshStopped = HandlerCompat.hasCallbacks(outer.handler, holder.refreshRunnable);
        outer.handler.removeCallbacks(holder.refreshRunnable);
    }

    /**
     * Undoes bind in this order: stops auto-play, marks the EPG invisible, clears selection and
     * image loads, saves the nested grid state or pager page under the group id, then cancels the
     * paging stream and releases the nested adapter, grid, pager, action view and mediator, and
     * last clears pending tasks and the item.
     */
    @Override
    public void onViewRecycled(@NonNull DranotoViewHolder holder)
    {
        CoreApplication app = CoreApplication.instance;

        // Runs first, so an inline player is released while the holder still has its views and
        // listener.
        holder.updateAutoPlay(false);

        if (holder.item != null && holder.item.hasChannelOrEpg())
        {
            app.onEpgVisibilityChanged(app.getChannelOf(holder.item), CoreApplication.EpgVisibility.INVISIBLE);
        }

        if (holder.tileRoot != null)
        {
            holder.tileRoot.setSelected(false);
            holder.tileRoot.clearAnimation();
        }

        if (holder.tileRoot instanceof DranotoTile)
        {
            DranotoTile st = (DranotoTile) holder.tileRoot;
            st.posterUrl = null;
            st.channelLogoUrl = null;
            st.providerLogoUrl = null;
            if (st.posterImage != null)
            {
                Picasso.get().cancelRequest(st.posterImage);
            }
            if (st.channelLogoImage != null)
            {
                Picasso.get().cancelRequest(st.channelLogoImage);
            }
            if (st.providerLogoImage != null)
            {
                Picasso.get().cancelRequest(st.providerLogoImage);
            }
        }

        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnFocusChangeListener(null);

        // State is saved here, before the grid's adapter is cleared further down, while the layout
        // manager still holds its position.
        if (holder.item != null && holder.item.hasGroup())
        {
            if (holder.gridView instanceof RowRecyclerView)
            {
                PlayableItemDataModel inner = holder.item;
                holder.recyclerStates.put(inner.group.id, holder.gridView.getLayoutManager().onSaveInstanceState());
            }
            if (holder.gridView instanceof RowHorizontalGridView)
            {
                PlayableItemDataModel inner = holder.item;
                holder.recyclerStates.put(inner.group.id, holder.gridView.getLayoutManager().onSaveInstanceState());
            } else if (holder.pager != null)
            {
                PlayableItemDataModel inner = holder.item;
                holder.pagerPositions.put(inner.group.id, holder.pager.getCurrentItem());
            }
        }

        if (holder.subscription != null)
        {
            SubscriptionHelper.cancel(holder.subscription);
        }
        // Clearing the nested adapter's listener stops its tiles from reaching this holder after
        // recycling.
        if (holder.adapter != null)
        {
            holder.adapter.listener = null;
            holder.adapter = null;
        }
        if (holder.gridView != null)
        {
            if (holder.gridView instanceof BaseGridView)
            {
                BaseGridView bgv = (BaseGridView) holder.gridView;
                bgv.setOnUnhandledKeyListener(null);
            }
            holder.gridView.setAdapter(null);
        }
        if (holder.pager != null)
        {
            View child = holder.pager.getChildAt(0);
            if (child instanceof RecyclerView)
            {
                RecyclerView rv = (RecyclerView) child;
                rv.removeOnScrollListener(holder.scrollListener);
            }
            holder.pager.setAdapter(null);
            if (holder.pagerCallback != null)
            {
                holder.pager.unregisterOnPageChangeCallback(holder.pagerCallback);
            }
        }
        if (holder.actionView != null)
        {
            holder.actionView.setOnKeyListener(null);
            holder.actionView.setOnClickListener(null);
            holder.actionView.setOnFocusChangeListener(null);
        }
        // Detaches the mediator, so the next bind's attach() does not throw.
        TabLayoutMediator mediator = holder.tabMediator;
        if (mediator != null)
        {
            mediator.detach();
        }

        if (holder.item != null && holder.item.hasChannel())
        {
            app.onEpgVisibilityChanged(app.getChannelOf(holder.item), CoreApplication.EpgVisibility.INVISIBLE);
        }

        DranotoAdapter outer = holder.getOuterAdapter();
        outer.handler.removeCallbacks(holder.refreshRunnable);

        // Cleared only after the EPG and state saves above, which read it.
        holder.item = null;

        if (holder.gridView != null)
        {
            holder.gridView.setVisibility(View.VISIBLE);
        }

        if (HandlerCompat.hasCallbacks(outer.handler, holder.clearRunnable))
        {
            outer.handler.removeCallbacks(holder.clearRunnable);
        }
    }

    /**
     * Uses peek, which reads the presented item without telling Paging about the access, so no
     * page load is triggered. Returns null for placeholders and for positions outside the list.
     */
    @Nullable
    public PlayableItemDataModel getItemOrNull(int position)
    {
        try
        {
            return peek(position);
        } catch (IndexOutOfBoundsException ignore)
        {
            return null;
        }
    }
}
