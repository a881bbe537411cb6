/*
 * Fills a detail area from the focused tile and manages the group's paging feed and loading state.
 * onCreate subscribes to paging only when groupId is set, and onCreateView looks up the optional
 * detail views. onContentUpdated and onTileFocused both go through bindFocusedTile, which
 * null-checks every view because findViewById returns null for ids the layout lacks. onStart runs
 * once per cold start of the home group: it may start a channel, then sets playbackStarted and
 * calls onTileFocusChanged.
 */
package com.torteria.tvbox.core.dranoto;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import app.search.DataSourceSupplier;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.BaseGridView;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;

import com.google.android.flexbox.FlexboxLayout;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.widgets.FlexboxController;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.VodItemDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.android.R;

import app.deferred.DispatchTask;

/**
 * Dranoto screen that mirrors the focused tile into a detail area: group tag, title, labels,
 * provider logo and description. When the home group cold-starts, it may also start a channel from
 * a deep link or from the last channel watched.
 */
public abstract class CoreDranotoFragment extends BaseDranotoFragment {
    public CoreDranotoFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    @Nullable
    public TextView playableGroupTag = null;

    @Nullable
    public TextView focusedTileTitle = null;

    @Nullable
    public FlexboxLayout focusedTileFlexbox;

    @Nullable
    public View focusedTileImdbContainer;

    @Nullable
    public TextView focusedTileImdbRating;

    @Nullable
    public TextView focusedTileInfoLine;

    @Nullable
    public TextView focusedTileAgeRating;

    @Nullable
    public ImageView focusedTileProviderLogo = null;

    @Nullable
    public TextView focusedTileDescription = null;

    @Nullable
    public String groupTagText = null;

    /**
     * Clears every detail view when there is no item or no selected holder, when the item belongs
     * to a MORE group, or when the selected holder uses the SCREEN_WIDE template. Otherwise it
     * fills the views from a TileData built for the item.
     */
    public final void bindFocusedTile(@Nullable PlayableItemDataModel item) {
        // Nothing to show: clear all focused tile views
        if (item == null || selectedHolder == null || item.group != null && item.group.groupType == GroupDataModel.GroupType.MORE || selectedHolder.templateType == GroupDataModel.TemplateType.SCREEN_WIDE) {
            if (playableGroupTag != null)
                playableGroupTag.setText(null);

            if (focusedTileTitle != null)
                focusedTileTitle.setText(null);

            if (focusedTileFlexbox != null)
                focusedTileFlexbox.setVisibility(View.GONE);

            if (focusedTileImdbRating != null)
                focusedTileImdbRating.setText(null);

            if (focusedTileInfoLine != null)
                focusedTileInfoLine.setText(null);

            if (focusedTileAgeRating != null)
                focusedTileAgeRating.setText(null);

            if (focusedTileProviderLogo != null)
                focusedTileProviderLogo.setImageDrawable(null);

            if (focusedTileDescription != null)
                focusedTileDescription.setText(null);

            return;
        }

        // TileData is always built for MEDIUM_16_9, whatever template the selected holder uses, so
        // the detail text matches that template.
        TileData td = new TileData(item, GroupDataModel.TemplateType.MEDIUM_16_9, getContext());

        if (playableGroupTag != null) {
            String groupTagText = null;

            // The local shadows the field. The field is used only with window alignment on and a
            // non-empty value. Otherwise the tag comes from the group of the item at the grid's
            // selected position, which this cast assumes is a BaseGridView.
            if (useWindowAlignment && !TextUtils.isEmpty(this.groupTagText))
                groupTagText = this.groupTagText;
            else {
                PlayableItemDataModel pidm = dranotoAdapter.getItemOrNull(((BaseGridView) contentRecyclerView).getSelectedPosition());

                if (pidm != null && pidm.group != null)
                    groupTagText = pidm.group.metadata.getTitle();
            }

            playableGroupTag.setText(groupTagText);
        }

        if (focusedTileTitle != null)
            focusedTileTitle.setText(td.title);

        // bindTileLabels reports whether anything was bound to the info line, and that result
        // alone decides whether the whole flexbox row is shown.
        boolean hasInfoLine = FlexboxController.bindTileLabels(focusedTileImdbContainer, focusedTileImdbRating, focusedTileInfoLine, focusedTileAgeRating, td, true, true);

        if (focusedTileFlexbox != null)
            focusedTileFlexbox.setVisibility(hasInfoLine ? View.VISIBLE : View.GONE);

        if (focusedTileProviderLogo != null) {
            final VodItemDataModel vodItem = item.vodItem;
            String logoUrl;

            // Logo source order: the VOD item's code, then the group's logoUrl, otherwise none,
            // which clears the image.
            if (vodItem != null)
                logoUrl = vodItem.code;
            else if (item.group != null)
                logoUrl = item.group.logoUrl;
            else
                logoUrl = null;

            if (TextUtils.isEmpty(logoUrl))
                focusedTileProviderLogo.setImageDrawable(null);
            else {
                // Cancelling first stops a slower load for the previously focused tile from
                // landing after this one.
                Picasso.get().cancelRequest(focusedTileProviderLogo);
                UiUtils.loadImage(logoUrl, focusedTileProviderLogo);
            }
        }

        if (focusedTileDescription != null)
            focusedTileDescription.setText(td.description);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paging starts only for a non-empty groupId, using the large config (page size 30). The
        // subscription is kept in pagingSubscriber.
        if (!TextUtils.isEmpty(groupId))
            pagingSubscriber = (LambdaSubscriber) PagingRx.getFlowable(new Pager<>(CoreDranotoUtils.largePagingConfig,
                new DataSourceSupplier(this, 7))).subscribe(
                new DispatchTask(this, 4));

        // On TV devices the adapter reserves safe areas at both the start and the end of the list.
        if (CoreUtils.isTvDevice()) {
            dranotoAdapter.safeAreaStart = true;
            dranotoAdapter.safeAreaEnd = true;
        }
    }

    /**
     * Empty hook; onStart calls it after attempting startup playback, and overrides must call
     * super.
     */
    @CallSuper
    public void onTileFocusChanged() {
    }

    @CallSuper
    @Override
    @NonNull
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super has inflated the root; any of these ids may be missing, which leaves
        // the field null.
        playableGroupTag = rootView.findViewById(R.id.playableGroupTag);
        focusedTileTitle = rootView.findViewById(R.id.playableGroupFocusedTileTitle);
        focusedTileFlexbox = rootView.findViewById(R.id.playableGroupFocusedTileFlexBox);
        focusedTileImdbContainer = rootView.findViewById(R.id.playableGroupFocusedTileImdbContainer);
        focusedTileImdbRating = rootView.findViewById(R.id.playableGroupFocusedTileImdbRating);
        focusedTileAgeRating = rootView.findViewById(R.id.playableGroupFocusedTileAgeRating);
        focusedTileInfoLine = rootView.findViewById(R.id.playableGroupFocusedTileInfoLine);
        focusedTileProviderLogo = rootView.findViewById(R.id.playableGroupFocusedTileProviderLogo);
        focusedTileDescription = rootView.findViewById(R.id.playableGroupFocusedTileDescription);

        // Only with window alignment, an existing content grid and a non-ROW template is content
        // prepared now and the adapter marked adjustable.
        if (useWindowAlignment) {
            if (contentRecyclerView != null && templateType != GroupDataModel.TemplateType.ROW) {
                onPrepareContent();
                dranotoAdapter.adjustable = true;
            }
        }

        return rootView;
    }

    @Override
    @CallSuper
    public void onDestroyView() {
        super.onDestroyView();
        // With groupId cleared, the paging, home-start and loading checks that test groupId no
        // longer pass for this instance until it is set again.
        groupId = null;
    }

    @CallSuper
    @Override
    public final void onStart() {
        super.onStart();
        CoreApplication app = CoreApplication.instance;

        // Cold start means inForeground is still false. Every exit path below sets it to true, so
        // this block is skipped while it stays true.
        if ("home".equals(groupId) && !app.inForeground && !app.isDemoUser()) {
            final Intent intent = requireActivity().getIntent();

            if (intent != null) {
                final String actionFromIntent = intent.getAction();
                long channelId = -1L;

                if (actionFromIntent == Intent.ACTION_VIEW) {
                    // Only channel deep links are handled
                    Uri data = intent.getData();

                    if (data == null) {
                        CoreApplication.instance.inForeground = true;
                        return;
                    }

                    // A VIEW intent is accepted only with the expected scheme and host and a path
                    // that is exactly the single segment "channel". Anything else ends the attempt
                    // without playback.
                    if (!"tvapp".equalsIgnoreCase(data.getScheme())
                            || !"tvapp.example".equalsIgnoreCase(data.getHost())) {
                        CoreApplication.instance.inForeground = true;
                        return;
                    }

                    List<String> pathSegments = data.getPathSegments();

                    if (pathSegments == null || pathSegments.size() != 1
                            || !"channel".equalsIgnoreCase(pathSegments.get(0))) {
                        CoreApplication.instance.inForeground = true;
                        return;
                    }

                    try {
                        // A missing or non-numeric id makes parseLong throw, leaving -1. For
                        // example, id=abc gives -1, which later falls back to the profile's last
                        // viewed channel.
                        channelId = Long.parseLong(data.getQueryParameter("id"));
                    }
                    catch (Exception e) {
                        channelId = -1;
                    }
                }
                else if (!app.settings.storage.getBoolean("restoreLastChan", false)) {
                    CoreApplication.instance.inForeground = true;
                    return;
                }

                app.inForeground = true;

                // Needs a selected profile. A negative channelId is replaced by that profile's
                // last viewed channel, and if findChannel returns null nothing plays.
                if (!app.isDemoUser() && app.profileManager.isProfileSelected()) {
                    if (channelId < 0)
                            channelId = app.settings.getLastViewedChannel(app.profileManager.getActiveProfile().profileId);

                    ChannelDataModel cdm = app.findChannel(channelId);

                    if (cdm != null)
                        app.startPlayback(new PlayableItemDataModel(cdm), Long.MAX_VALUE);
                }

                // These run even when no channel was found or no profile was selected.
                playbackStarted = true;
                onTileFocusChanged();
            }
        }

        CoreApplication.instance.inForeground = true;
    }

    @CallSuper
    @Override
    public void onContentUpdated() {
        super.onContentUpdated();
        // Each content update clears the detail area until a tile is focused again.
        bindFocusedTile(null);

        // Only when groupId is set: an empty adapter shows the loader and moves focus onto the
        // progress bar, otherwise the loader is hidden.
        if (!TextUtils.isEmpty(groupId))
            if (dranotoAdapter.getItemCount() < 1) {
                setLoadingVisible(true);
                if (loadingProgressBar != null)
                    loadingProgressBar.requestFocus();
            }
            else
                setLoadingVisible(false);
    }

    @Override
    public final void onTileFocused(PlayableItemDataModel item) {
        bindFocusedTile(item);
    }
}
