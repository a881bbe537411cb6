/*
 * Builds the phone detail screen for one VOD item. Lifecycle methods find the views, create the
 * adapters and dividers, and on each resume attach them and bind the poster, title, rating, age
 * rating, cast and crew, synopsis and action buttons. refreshActionButtons derives the button list
 * from access rights, the latest bookmark, trailer availability, device type and wishlist state,
 * and submits it to actionAdapter. shouldRequestPlayParams marks one button as loading, and the
 * player callbacks rebuild the list. Adapters live from onCreate to onDestroy; their attachment to
 * views and their click listeners last from onResume to onPause.
 */
package com.torteria.tvbox.core.vod;

import app.util.BuilderUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.PersonAdapter;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mv.medianet.app.android.R;

public abstract class CoreMobileVodItemDetails extends CoreVodItemDetails implements PersonAdapter.OnPersonListener
{
    /**
     * Null until onCreate builds it; onResume adds each divider to its list and onPause removes
     * it, so a list never holds the same divider twice.
     */
    public RecyclerItemDivider actionDivider = null;
    public RecyclerItemDivider castDivider = null;
    /**
     * Every button built in refreshActionButtons takes this view type, so the whole action row
     * uses one item layout in actionAdapter.
     */
    public final MenuItemDataModel.ViewTypes buttonViewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON;

    public ImageView posterView;

    public TextView titleView;

    public View imdbContainer;
    public TextView imdbRating;

    public TextView tvaLabel;
    public TextView ageRating;

    public TextView synopsisView;

    public RecyclerView actionList;
    public MenuItemAdapter actionAdapter;

    public Group castAndCrewGroup;
    public RecyclerView castAndCrewList;
    public PersonAdapter personAdapter;

    /**
     * Only onPause touches this here: it detaches the result listener, dismisses the dialog and
     * sets the field back to null.
     */
    public NotificationDialog notificationDialog2 = null;
    public PlayableItemDataModel playableItem2 = null;

    /**
     * Both player callbacks rebuild the buttons from new builders that never set loading, so a
     * button marked by shouldRequestPlayParams returns to its normal look.
     */
    @Override
    public final void onPlayerReady()
    {
        refreshActionButtons();
    }

    @Override
    public final void onPlayerError()
    {
        refreshActionButtons();
    }

    /**
     * Copies each current action through a Builder, sets loading on every copy whose titleRes
     * equals actionId, and submits the copy only if one matched. It returns false without touching
     * the list when the adapter is gone after onDestroy, the list is empty, or nothing matches.
     * Example: with Watch and Add to wishlist shown and actionId equal to R.string.action_watch,
     * only the Watch copy gets loading set and the result is true.
     */
    @Override
    public final boolean shouldRequestPlayParams(int actionId)
    {
        if (actionAdapter == null)
            return false;

        List<MenuItemDataModel> currentActions =
                actionAdapter.getCurrentList();

        if (currentActions.isEmpty())
            return false;

        boolean changed = false;

        final List<MenuItemDataModel> newActions =
                new ArrayList<>();

        for (MenuItemDataModel action :
                currentActions)
        {
            // Buttons are matched by title resource, so actionId must be a string resource id; two
            // buttons with the same title would both be marked.
            if (action.titleRes == actionId)
            {
                MenuItemDataModel.Builder builder =
                        new MenuItemDataModel.Builder(action);

                builder.loading = true;

                BuilderUtils.addMenuItem(builder, newActions);

                changed = true;
            }
            else
            {
                MenuItemDataModel.Builder builder =
                        new MenuItemDataModel.Builder(action);

                BuilderUtils.addMenuItem(builder, newActions);
            }
        }

        if (changed)
            actionAdapter.submitList(newActions);

        return changed;
    }

    /**
     * Returns before touching the adapter when there is no VOD item, so a group-only item keeps
     * whatever buttons it had. Otherwise it needs actionAdapter, which exists only between
     * onCreate and onDestroy. The buttons come in a fixed order: watch, continue or buy first,
     * then trailer, then wishlist.
     */
    public final void refreshActionButtons()
    {
        if (playableItem == null ||
                playableItem.vodItem == null)
            return;

        final List<MenuItemDataModel> actions =
                new ArrayList<>();

        boolean hasAccess =
                CoreApplication.instance.contentAccessControl.isVodAllowed(
                        playableItem.vodItem);

        if (hasAccess)
        {
            final BookmarkDataModel vodBookmark =
                    Bookmarks.findLatestVodBookmark(
                            (List) CoreApplication.instance.bookmarks.getValue(),
                            playableItem.vodItem);

            // With no bookmark canResume is false; with one, Bookmarks.isResumable decides.
            final boolean canResume = vodBookmark != null &&
                    Bookmarks.isResumable(vodBookmark,
                            playableItem.vodItem);

            // A single Watch button appears when there is no bookmark or the bookmark is
            // resumable. Continue watching plus Watch from start appear only when a bookmark
            // exists and isResumable rejects it.
            if (vodBookmark == null || canResume)
            {
                MenuItemDataModel.Builder builder =
                        new MenuItemDataModel.Builder();

                builder.titleRes = R.string.action_watch;
                builder.iconResId = R.drawable.ic_updated_play;
                builder.primary = true;
                builder.viewType = buttonViewType;

                BuilderUtils.addMenuItem(builder, actions);
            }
            else
            {
                MenuItemDataModel.Builder builder =
                        new MenuItemDataModel.Builder();

                builder.titleRes = R.string.action_continue_watching;
                builder.iconResId = R.drawable.ic_updated_play;
                builder.primary = true;
                builder.viewType = buttonViewType;

                // addMenuItemAndNewBuilder stores the Continue item and hands back the builder
                // that is then filled for the second button.
                builder = BuilderUtils.addMenuItemAndNewBuilder(
                        builder, actions);

                builder.titleRes = R.string.action_watch_from_start;
                builder.iconResId = R.drawable.ic_updated_continue_watching;
                builder.viewType = buttonViewType;

                BuilderUtils.addMenuItem(builder, actions);
            }
        }
        else
        {
            // Without access, one primary Buy button with no icon takes the place of the watch
            // buttons; the trailer and wishlist rules below still apply.
            MenuItemDataModel.Builder builder =
                    new MenuItemDataModel.Builder();

            builder.titleRes = R.string.action_buy;
            builder.primary = true;
            builder.viewType = buttonViewType;

            BuilderUtils.addMenuItem(builder, actions);
        }

        // trailer/preview
        if (!TextUtils.isEmpty(playableItem.vodItem.getFirstUrl()) &&
                CoreUtils.isTvDevice())
        {
            MenuItemDataModel.Builder builder =
                    new MenuItemDataModel.Builder();

            builder.titleRes = R.string.action_watch_trailer;
            builder.iconResId = R.drawable.ic_play_trailer;
            builder.viewType = buttonViewType;

            BuilderUtils.addMenuItem(builder, actions);
        }

        // Demo users get no wishlist button at all.
        if (!CoreApplication.instance.isDemoUser())
        {
            // Integer.MIN_VALUE from getWishlistIdByVod counts as not in the wishlist and gives
            // Add; any other id gives Remove.
            if (CoreApplication.instance.getWishlistIdByVod(playableItem.vodItem) !=
                    Integer.MIN_VALUE)
            {
                MenuItemDataModel.Builder builder =
                        new MenuItemDataModel.Builder();

                builder.titleRes = R.string.action_remove_from_wishlist;
                builder.iconResId = R.drawable.ic_favourite_filled;
                builder.viewType = buttonViewType;

                BuilderUtils.addMenuItem(builder, actions);
            }
            else
            {
                MenuItemDataModel.Builder builder =
                        new MenuItemDataModel.Builder();

                builder.titleRes = R.string.action_add_to_wishlist;
                builder.iconResId = R.drawable.ic_favourite_empty;
                builder.viewType = buttonViewType;

                BuilderUtils.addMenuItem(builder, actions);
            }
        }

        // The new list replaces the old one wholesale, which drops any loading flag set earlier.
        actionAdapter.submitList(actions);
    }

    /**
     * Fills only the views that were found, so a layout missing any of them still binds the rest.
     * playableItem must be non-null, because the poster and cast blocks read it directly. It ends
     * with refreshActionButtons, so the buttons follow the same item.
     */
    public void bindData(@NonNull TileData tileData)
    {
        if (posterView != null)
        {
            if (tileData.imagesHidden)
            {
                posterView.setImageDrawable(null);
                posterView.setVisibility(View.GONE);
            }
            else
            {
                // The poster comes from the VOD item's metadata when there is one, otherwise from
                // the group's; with neither, posterUrl stays null and the poster is hidden.
                String posterUrl = null;

                if(playableItem.hasVodItem())
                    posterUrl = playableItem.vodItem.metadata.getImageUrl(false);

                else if(playableItem.hasGroup())
                    posterUrl = playableItem.group.metadata.getImageUrl(false);

                if (!TextUtils.isEmpty(posterUrl))
                {
                    UiUtils.loadImage(posterUrl, posterView);
                    posterView.setVisibility(View.VISIBLE);
                }
                else
                {
                    posterView.setImageDrawable(null);
                    posterView.setVisibility(View.GONE);
                }
            }
        }

        if (titleView != null)
            titleView.setText(tileData.title);


        if (imdbContainer != null && imdbRating != null)
        {
            // The rating is shown with one decimal in the default locale, so 7.46 shows as "7.5"
            // or "7,5". A rating of zero or below hides the whole container.
            if (tileData.rating > 0)
            {
                imdbRating.setText(
                        String.format(Locale.getDefault(),
                                "%.1f", tileData.rating));

                imdbContainer.setVisibility(View.VISIBLE);
            }
            else
                imdbContainer.setVisibility(View.GONE);
        }

        if (ageRating != null)
        {
            if (!TextUtils.isEmpty(tileData.getAgeRating()))
            {
                ageRating.setText(tileData.getAgeRating());
                ageRating.setVisibility(View.VISIBLE);
            }
            else
            {
                ageRating.setText(null);
                ageRating.setVisibility(View.GONE);
            }
        }

        // Cast entries come before crew in one combined list; when both are empty the whole Group
        // is hidden.
        if (castAndCrewList != null &&
                castAndCrewGroup != null)
        {
            final List<PersonDataModel> allPersons =
                    new ArrayList<>();

            ItemMetadataData metadata =
                    CoreApplication.instance.getItemMetadata(
                            playableItem);

            allPersons.addAll(metadata.cast);
            allPersons.addAll(metadata.crew);

            personAdapter.submitList(allPersons);

            castAndCrewGroup.setVisibility(
                    allPersons.isEmpty() ? View.GONE :
                    View.VISIBLE);
        }

        // An empty or null description hides the synopsis view instead of leaving a blank gap.
        if (synopsisView != null)
        {
            String synopsis = tileData.description;

            synopsisView.setText(synopsis);
            synopsisView.setVisibility(TextUtils.isEmpty(synopsis) ? View.GONE :
                    View.VISIBLE);
        }

        refreshActionButtons();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Adapters and dividers are created here and dropped in onDestroy, while views attach and detach
        // them in onResume and onPause. Both dividers use the same spacing dimension.
        actionAdapter = new MenuItemAdapter(CoreUtils.isTvDevice());

        // FIT_CENTER scales each person image to fit whole inside its cell.
        personAdapter = new PersonAdapter();
        personAdapter.imageScaleType = ImageView.ScaleType.FIT_CENTER;

        actionDivider = new RecyclerItemDivider(LinearLayout.HORIZONTAL,
                getResources().getDimensionPixelOffset(
                        R.dimen.vod_item_info_button_grid_horizontal_spacing), null);

        castDivider = new RecyclerItemDivider(LinearLayout.HORIZONTAL,
                getResources().getDimensionPixelOffset(
                        R.dimen.vod_item_info_button_grid_horizontal_spacing), null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The layout comes from the superclass. Any id it lacks gives a null field, which the null
        // checks in bindData, onPause and onResume allow for.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        posterView = view.findViewById(R.id.vodItemInfoImagePoster);

        titleView = view.findViewById(R.id.vodItemInfoTitle);

        imdbContainer = view.findViewById(R.id.itemInfoImdbContainer);
        imdbRating = view.findViewById(R.id.itemInfoImdbRating);

        tvaLabel = view.findViewById(R.id.itemInfoTVa);

        ageRating = view.findViewById(R.id.vodItemInfoAgeRating);

        synopsisView = view.findViewById(R.id.vodItemInfoSynopsis);

        actionList =
                view.findViewById(R.id.vodItemInfoActionLong);

        castAndCrewList =
                view.findViewById(R.id.vodItemInfoCastAndCrew);

        castAndCrewGroup =
                view.findViewById(R.id.vodItemInfoCastAndCrewGroup);

        return view;
    }

    /**
     * Adapters are dropped only here. From then on shouldRequestPlayParams returns false, and
     * refreshActionButtons must no longer run with a VOD item present.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        actionAdapter = null;

        personAdapter = null;
    }

    /**
     * Forwards cast and crew clicks from personAdapter to the subclass.
     */
    @Override
    public final void onPersonClick(@NonNull PersonDataModel person)
    {
        onPersonSelected(person);
    }

    abstract public void onPersonSelected(@NonNull PersonDataModel person);

    /**
     * Runs first in onResume, before adapters attach and bindData runs, so whatever it changes is
     * seen by the bind that follows.
     */
    abstract public void refreshContent();

    /**
     * The listener is cleared before dismiss() so a late dialog result does not reach this fragment. Each
     * divider goes to removeItemDecoration here and to addItemDecoration in onResume, so every onResume is paired with one onPause.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if (notificationDialog2 != null)
        {
            notificationDialog2.resultListener = null;
            notificationDialog2.dismiss();
            notificationDialog2 = null;
        }

        if (actionList != null)
        {
            actionList.setAdapter(null);

            if(actionDivider != null)
                actionList.removeItemDecoration(actionDivider);

            // actionAdapter must still be non-null here; onDestroy clears it.
            actionAdapter.menuClickListener = null;
        }

        if(castAndCrewList != null)
        {
            // Clearing itemDetails keeps the adapter from calling back into this fragment while
            // its list is detached.
            castAndCrewList.setAdapter(null);

            if(castDivider != null)
                castAndCrewList.removeItemDecoration(castDivider);

            personAdapter.itemDetails = null;
        }
    }

    /**
     * The order is refreshContent, then attach adapters, dividers and listeners, then bindData, so
     * the lists and visibility are submitted to adapters already on screen. Each divider added
     * here is removed once in onPause.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        refreshContent();

        if (actionList != null)
        {
            actionList.setAdapter(actionAdapter);

            if(actionDivider != null)
                actionList.addItemDecoration(actionDivider);

            actionAdapter.menuClickListener = this;
        }

        if(castAndCrewList != null)
        {
            castAndCrewList.setAdapter(personAdapter);

            if(castDivider != null)
                castAndCrewList.addItemDecoration(castDivider);

            personAdapter.itemDetails = this;
        }

        // A fresh TileData is built on every resume, so the title, rating and synopsis reflect
        // playableItem as refreshContent left it.
        bindData(new TileData(
                playableItem,
                true, getContext()));
    }
}
