/*
 * Builds the TV detail screen for one VOD item or group. onCreate makes the adapters, the fade-in
 * animation and the cover target; onCreateView finds the text views; each onResume reloads content
 * from the fragment arguments and binds it. On resume the cover, thumbnail, title, labels,
 * description, subtitles, logo and cast list are filled from a TileData for playableItem. The
 * action and cast adapters are then attached and the action grid takes focus. The cover loads
 * through Picasso into CoverTarget, and currentCoverUrl skips a repeat request for the same URL
 * until onPause resets it.
 */
package com.torteria.tvbox.core.vod;

import app.util.BuilderUtils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.PersonAdapter;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.FlexboxController;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PersonDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mv.medianet.app.android.R;

public abstract class CoreTvVodItemDetails extends CoreVodItemDetails implements PersonAdapter.OnPersonListener, View.OnClickListener
{
    /**
     * Rebuilt on each resume as "similar_items." plus the VOD item id, or null without an item;
     * for example id 42 gives "similar_items.42".
     */
    public String similarItemsKey = null;

    // views
    public ImageView posterView = null;
    public ShapeableImageView thumbnailView = null;
    public Animation fadeInAnimation = null;
    /**
     * Kept in a field because Picasso holds Targets only weakly; it also serves as the key for
     * cancelRequest.
     */
    public CoverTarget coverTarget = null;

    public TextView titleView = null;

    public View imdbContainer = null;
    public TextView imdbRating = null;
    public TextView infoLine = null;
    public TextView ageRating = null;

    public ScrollView descriptionScroll = null;
    public TextView descriptionView = null;

    public FlexboxLayout flexBox = null;

    public HorizontalGridView actionGrid = null;

    public MenuItemAdapter actionAdapter = null;
    public TextView castHeader = null;
    public RecyclerView castList;
    public PersonAdapter personAdapter;

    public Group subtitlesGroup;
    public TextView subtitlesView;

    public AppCompatImageView logoView = null;

    /**
     * URL last requested into coverTarget, or null when nothing is pending or shown; updateCover
     * compares against it.
     */
    public String currentCoverUrl = null;

    /**
     * Sets loading on every current action whose titleRes equals actionId and submits the rebuilt
     * list only if at least one matched. It returns false when the adapter is gone, the list is
     * empty, or no title matches.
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
     * With freePlay, the cover is the first of its metadata covers. When that list is empty and
     * freePlay differs from playableItem, playableItem's covers are used instead. Without freePlay
     * or any cover, tileData.coverUrl is used, and hidden images force an empty URL. Example:
     * freePlay with no covers and playableItem with covers [a, b] loads a.
     */
    public final void updateCover(@NonNull TileData tileData,@Nullable PlayableItemDataModel freePlay)
    {
        List<String> covers = null;
        String imageUrl;

        if (freePlay != null)
        {
            covers = CoreApplication.instance.getItemMetadata(freePlay).covers;
            if (covers.isEmpty() && !freePlay.equals(playableItem))
                covers = CoreApplication.instance.getItemMetadata(playableItem).covers;
        }

        if (tileData.imagesHidden)
            imageUrl = "";

        else
            imageUrl = covers != null && !covers.isEmpty() ? covers.get(0) :
                    tileData.coverUrl;

        // item cover
        if (posterView != null)
        {
            // An empty URL cancels any pending load and clears the poster. A new URL cancels the
            // old load first so an earlier image cannot arrive after it. The same URL as
            // currentCoverUrl starts nothing.
            if (TextUtils.isEmpty(imageUrl))
            {
                Picasso.get().cancelRequest(coverTarget);
                currentCoverUrl = null;
                posterView.setImageDrawable(null);
            }
            else if (!TextUtils.equals(currentCoverUrl, imageUrl))
            {
                Picasso.get().cancelRequest(coverTarget);

                currentCoverUrl = imageUrl;
                Picasso.get().load(imageUrl).into(coverTarget);
            }
        }

        // thumbnail
        if (thumbnailView != null)
        {
            // imageUrl is reused for freePlay's own image. With images hidden or no freePlay
            // nothing is loaded and the thumbnail view is left as it is.
            if (!tileData.imagesHidden && freePlay != null)
                imageUrl = CoreApplication.instance.getItemMetadata(
                        freePlay).getImageUrl(false);
            else
                imageUrl = "";

            if (!TextUtils.isEmpty(imageUrl))
                UiUtils.loadImage(imageUrl, thumbnailView);
        }
    }

    /**
     * Returns at once without freePlay, so with a null playableItem in onResume every text view
     * keeps its earlier content.
     */
    public final void updateInfo(@NonNull TileData tileData,
                            @Nullable PlayableItemDataModel freePlay)
    {
        if (freePlay == null)
            return;

        if (titleView != null)
            titleView.setText(tileData.title);

        // bindTileLabels fills the rating, info line and age rating views; its boolean result
        // decides whether the flexBox row is shown.
        boolean rated = FlexboxController.bindTileLabels(
                imdbContainer, imdbRating, infoLine, ageRating, tileData, false, false);

        if (flexBox != null)
            flexBox.setVisibility(rated ? View.VISIBLE : View.GONE);

        // description
        if (descriptionView != null)
            descriptionView.setText(tileData.description);

        if (descriptionScroll != null)
            descriptionScroll.setVisibility(
                    TextUtils.isEmpty(tileData.description) ? View.GONE :
                            View.VISIBLE);

        // subtitles
        if (subtitlesView != null && subtitlesGroup != null)
        {
            final String text = tileData.getSubtitles();

            subtitlesView.setText(text);
            subtitlesGroup.setVisibility(TextUtils.isEmpty(text) ? View.GONE :
                    View.VISIBLE);
        }

        // logo
        String logo = null;

        // A VOD item takes its logo from vodItem.code. A group uses logoUrl only when it is a
        // SERIES group. An empty result leaves logoView untouched.
        if(freePlay.hasVodItem())
            logo = freePlay.vodItem.code;

        else if(freePlay.hasGroup())
            logo = freePlay.group.groupType == GroupDataModel.GroupType.SERIES ?
                    freePlay.group.logoUrl : null;

        if(!TextUtils.isEmpty(logo) && logoView != null)
            UiUtils.loadImage(logo, logoView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // create adapter for buttons
        actionAdapter = new MenuItemAdapter(CoreUtils.isTvDevice());
        // With stable ids, RecyclerView tracks buttons by id across list updates, so each
        // MenuItemAdapter item needs its own id.
        actionAdapter.setHasStableIds(true);

        fadeInAnimation = AnimationUtils.loadAnimation(
                requireContext(), R.anim.fade_in);

        // Fill-after keeps the poster at the animation's end state after the fade finishes.
        fadeInAnimation.setFillAfter(true);

        personAdapter = new PersonAdapter();

        coverTarget = new CoverTarget();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        titleView = view.findViewById(R.id.itemInfoTitle);
        flexBox = view.findViewById(R.id.vodDetailsFlexBox);
        imdbContainer = view.findViewById(R.id.itemInfoImdbContainer);
        imdbRating = view.findViewById(R.id.itemInfoImdbRating);
        ageRating = view.findViewById(R.id.itemInfoAgeRating);

        infoLine = view.findViewById(R.id.vodDetailsInfoLine);

        descriptionScroll = view.findViewById(R.id.itemInfoDescriptionScroll);
        descriptionView = view.findViewById(R.id.itemInfoDescription);

        subtitlesView = view.findViewById(R.id.itemInfoSubtitles);
        subtitlesGroup = view.findViewById(R.id.itemInfoSubtitlesGroup);

        return view;
    }

    /**
     * After this, shouldRequestPlayParams returns false and no cover load can be aimed at
     * coverTarget.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        personAdapter = null;
        actionAdapter = null;
        coverTarget = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Resetting currentCoverUrl makes the next onResume load the cover again even when the URL has
        // not changed.
        Picasso.get().cancelRequest(coverTarget);
        currentCoverUrl = null;

        // Cancels a logo load still running so it cannot write into the view while the fragment is
        // paused.
        if(logoView != null)
            Picasso.get().cancelRequest(logoView);

        if(actionGrid != null)
        {
            actionGrid.setAdapter(null);
            // actionAdapter must still be non-null here; onDestroy clears it.
            actionAdapter.menuClickListener = null;
        }

        if (castList != null)
        {
            castList.setAdapter(null);
            personAdapter.itemDetails = null;
        }

        if(descriptionScroll != null)
            descriptionScroll.setOnClickListener(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // loadContent runs first so playableItem reflects the arguments before the TileData and
        // similarItemsKey are built from it.
        loadContent(getArguments());

        final TileData tileData = new TileData(
                playableItem,
                true, getContext());

        similarItemsKey = playableItem == null ? null : String.format(
                Locale.getDefault(), "similar_items.%d",
                playableItem.getVodItemId());

        updateCover(tileData, playableItem);

        updateInfo(tileData, playableItem);

        // Cast entries precede crew in one list; the header hides when both are empty, but the
        // list is still submitted.
        if (playableItem != null)
        {
            final List<PersonDataModel> persons =
                    new ArrayList<>();

            ItemMetadataData metadata =
                    CoreApplication.instance.getItemMetadata(
                            playableItem);

            persons.addAll(metadata.cast);
            persons.addAll(metadata.crew);

            if(castHeader != null)
                castHeader.setVisibility(
                        persons.isEmpty() ? View.GONE :
                        View.VISIBLE);

            personAdapter.submitList(persons);
        }

        if (actionGrid != null)
        {
            actionGrid.setAdapter(actionAdapter);
            // Focus moves to the action row once its adapter is attached, so the buttons are the
            // first focus target on the screen.
            actionGrid.requestFocus();

            actionAdapter.menuClickListener = this;
        }

        if(castList != null)
        {
            castList.setAdapter(personAdapter);
            personAdapter.itemDetails = this;
        }

        // handle description view
        if (descriptionScroll != null)
            descriptionScroll.setOnClickListener(this);
    }

    /**
     * Called at the start of every onResume with the fragment arguments, before anything is bound.
     */
    abstract public void loadContent(Bundle args);

    @Override
    public void onClick(View view)
    {

    }

    /**
     * Receives the decoded cover from Picasso, puts it on posterView and plays fadeInAnimation, so
     * the image fades in on every successful load.
     */
    public class CoverTarget implements Target
    {
        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            posterView.setImageBitmap(bitmap);
            posterView.startAnimation(fadeInAnimation);
        }

        @Override
        public final void onBitmapFailed(Exception e, Drawable errorDrawable)
        {

        }

        @Override
        public final void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }
    }
}
