/*
 * Lists channels as tiles with a poster, a logo, text, progress, a lock icon and an inline player.
 * Each bind rebuilds TileData from the holder's channel and loads an image through Picasso only
 * when its URL has changed. Every bind also reposts updateRunnable on the shared main-thread
 * handler. Focus posts focusRunnable after 1500 ms for unlocked channels, and losing focus stops
 * playback. A click stops playback and builds an access dialog through the fragment
 * back-reference, then either shows it or reloads the channels at once. Recycling cancels both
 * posts and both image loads and clears the cached URLs.
 */
package com.torteria.tvbox.core.mosaic;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.mosaic.MosaicViewHolderTask;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.dranoto.CoreDranotoUtils;
import com.torteria.tvbox.core.widgets.ExtendedImageView;
import com.torteria.tvbox.core.widgets.DranotoTile;
import com.torteria.tvbox.core.widgets.TileGlow;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.android.R;

import app.util2.EncoderHelper;

public class MosaicChannelsAdapter extends ListAdapter<ChannelDataModel, MosaicChannelsAdapter.MosaicChannelsViewHolder> {

    public class MosaicChannelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        /**
         * Set by onBindViewHolder before bind, which reads it.
         */
        public ChannelDataModel channel;
        public final MosaicChannelsAdapter adapter = MosaicChannelsAdapter.this;

        public final DranotoTile tile;
        public final View glowView;
        public final ExtendedImageView posterView;
        public final PlayerView playerView;
        public final ImageView channelLogo;
        public final View strokeView;
        public final TextView titleView;
        public final TextView seasonEpisodeView;
        public final TextView timeView;
        public final TextView dateView;
        public final ImageView parentalLockIcon;
        public final SeekBar progressBar;
        public final View lcnContainer;
        public final TextView lcnView;
        /**
         * Holds the last image URL applied, so bind can skip an unchanged load. It is reset to
         * null on lock and on recycle, which forces the next bind to load again.
         */
        public String posterUrl = null;
        public String logoUrl = null;

        /**
         * Nothing in this adapter resets this flag. After the first click, focus changes on this
         * holder no longer schedule or stop the inline player.
         */
        public boolean clickedByUser = false;

        /**
         * Two separate instances are needed because removeCallbacks matches by identity, so update
         * and focus posts can be cancelled independently.
         */
        public final MosaicViewHolderTask updateRunnable = new MosaicViewHolderTask(this, 0);
        public final MosaicViewHolderTask focusRunnable = new MosaicViewHolderTask(this, 1);

        public MosaicChannelsViewHolder(View view) {
            super(view);

            TileGlow glow;

            tile = view.findViewById(R.id.mosaicChannelRoot);
            glowView = view.findViewById(R.id.mosaicChannelGlow);
            posterView = view.findViewById(R.id.playableItemImage);
            playerView = view.findViewById(R.id.mosaicChannelPlayer);
            strokeView = view.findViewById(R.id.mosaicChannelStroke);
            parentalLockIcon = view.findViewById(R.id.playableItemParentalLock);
            channelLogo = view.findViewById(R.id.playableItemChannelLogo);
            titleView = view.findViewById(R.id.playableItemTitle);
            seasonEpisodeView = view.findViewById(R.id.playableItemSeasonEpisode);
            dateView = view.findViewById(R.id.playableItemDate);
            timeView = view.findViewById(R.id.playableItemTime);
            progressBar = view.findViewById(R.id.playableItemSeekBar);
            lcnContainer = view.findViewById(R.id.playableItemLCNContainer);
            lcnView = view.findViewById(R.id.playableItemLCN);

            // The glow is attached only when the layout uses a TileGlow. The template drawable is
            // null when the map is missing or has no entry for the template.
            if (glowView instanceof TileGlow) {
                glow = (TileGlow) glowView;

                CoreApplication app = CoreApplication.instance;

                Drawable divider = app.templateDrawables != null
                        ? (Drawable) app.templateDrawables.getOrDefault(templateType, null) : null;
                glow.attachGlow(divider, posterView);
            }

            // Clips the video to the view's outline.
            if (playerView != null)
                playerView.setClipToOutline(true);

            if (tile != null)
                tile.setTemplateType(templateType);

            view.setOnClickListener(this);
            view.setOnFocusChangeListener(this);
        }

        public final void bind() {
            // Removing the pending update first keeps at most one update post per holder.
            handler.removeCallbacks(updateRunnable);

            final PlayableItemDataModel item = new PlayableItemDataModel(channel);
            final TileData td = new TileData(item, templateType, tile.getContext());

            if (parentalLockIcon != null)
                parentalLockIcon.setVisibility(td.locked ? View.VISIBLE : View.GONE);

            // A locked tile clears every image and text and resets the cached URLs, so unlocking
            // reloads the images. It then shows only the title from TileData.
            if (td.locked) {
                if (posterView != null) {
                    posterView.setImageDrawable(null);

                    posterUrl = null;
                }

                if (channelLogo != null) {
                    channelLogo.setImageDrawable(null);
                    channelLogo.setVisibility(View.GONE);

                    logoUrl = null;
                }

                if (titleView != null)
                    titleView.setText(null);

                if (seasonEpisodeView != null)
                    seasonEpisodeView.setText(null);

                if (dateView != null)
                    dateView.setText(null);

                if (timeView != null)
                    timeView.setText(null);

                if (progressBar != null) {
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(0);
                    progressBar.setVisibility(View.GONE);
                }

                if (titleView != null)
                    titleView.setText(td.title);

                // Posted with channel.id as its token, while the unlocked path posts without one.
                // removeCallbacks(updateRunnable) cancels both, because it matches on the runnable
                // alone.
                HandlerCompat.postDelayed(handler, updateRunnable, channel.id, 1000);

                return;
            }

            // An empty URL is recorded and nothing is loaded, and the view's previous image is
            // cleared.
            if (!TextUtils.equals(td.imageUrl, posterUrl)) {
                posterUrl = td.imageUrl;

                if (posterView != null) {
                    if (!TextUtils.isEmpty(td.imageUrl)) {
                        Picasso.get().load(td.imageUrl).into(posterView);
                    } else {
                        Picasso.get().cancelRequest(posterView);
                        posterView.setImageDrawable(null);
                    }
                }
            }

            // The channel's sortName serves as the logo URL. When it is empty, the logo is only
            // hidden and its last drawable stays set.
            if (!TextUtils.equals(channel.sortName, logoUrl)) {
                logoUrl = channel.sortName;

                if (channelLogo != null) {
                    if (!TextUtils.isEmpty(channel.sortName)) {
                        Picasso.get().load(channel.sortName).into(channelLogo);

                        channelLogo.setVisibility(View.VISIBLE);
                    } else {
                        channelLogo.setVisibility(View.GONE);
                    }
                }
            }

            if (titleView != null)
                titleView.setText(td.title);

            if (seasonEpisodeView != null) {
                String s = td.getSeasonEpisode();

                seasonEpisodeView.setText(s);
                seasonEpisodeView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            if (timeView != null) {
                timeView.setText(td.time);
                timeView.setVisibility(TextUtils.isEmpty(td.time) ? View.GONE : View.VISIBLE);
            }

            if (dateView != null) {
                dateView.setText(td.date);
                dateView.setVisibility(TextUtils.isEmpty(td.date) ? View.GONE : View.VISIBLE);
            }

            // A progress of 0 makes the bar INVISIBLE, so it keeps its layout space. The locked
            // path uses GONE instead.
            if (progressBar != null) {
                progressBar.setProgress(td.progress);
                progressBar.setVisibility(td.progress > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            if (lcnContainer != null && lcnView != null) {
                // An lcn of 0 hides the number box and clears its text.
                if (channel.lcn == 0) {
                    lcnContainer.setVisibility(View.GONE);
                    lcnView.setText(null);
                } else {
                    lcnContainer.setVisibility(View.VISIBLE);
                    lcnView.setText(String.valueOf(channel.lcn));
                }
            }

            //schedule the periodic update task
            handler.postDelayed(updateRunnable, 1000);
        }

        @Override
        public void onClick(View view) {
            MosaicChannelsAdapter adapter = MosaicChannelsAdapter.this;
            final CoreMosaicChannelsFragment fragment = adapter.fragment;
            if (fragment == null) return;

            clickedByUser = true;

            CoreApplication app = CoreApplication.instance;

            // Playback is stopped and the player view toggled before the dialog, whatever the
            // dialog's outcome.
            app.stopCurrentPlayback();
            app.togglePlayerView(playerView);

            // This can be RecyclerView.NO_POSITION when the adapter data has changed but the
            // layout has not yet been redrawn. It is passed to the dialog builder unchecked.
            final int position = getBindingAdapterPosition();
            final ChannelDataModel channel = this.channel;

            // Dismissing any open dialog first keeps at most one dialog per fragment.
            if (fragment.dialog != null) {
                fragment.dialog.dismiss();
                fragment.dialog = null;
            }

            if (channel != null) {
                fragment.selectedItem = new PlayableItemDataModel(channel);

                NotificationDialog dialog = CoreDranotoUtils.buildAccessDialog(
                        fragment.selectedItem,
                        -1,
                        position,
                        "",
                        false,
                        "mosaicChannels",
                        fragment.dialogListener
                );

                fragment.dialog = dialog;
                // When buildAccessDialog returns null, nothing is shown and the channels are
                // reloaded at once.
                if (dialog != null)
                    dialog.showDialog(fragment.getChildFragmentManager());
                else
                    fragment.reloadChannels();
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (glowView instanceof TileGlow) {
                TileGlow glow = (TileGlow) glowView;

                glow.glowEnabled = hasFocus;

                glow.requestLayout();
            }

            if (strokeView != null)
                strokeView.setSelected(hasFocus);

            // Every focus change cancels the pending start, so moving on within 1500 ms never
            // starts the player for this tile.
            handler.removeCallbacks(focusRunnable);

            if (playerView != null && !clickedByUser) {
                CoreApplication app = CoreApplication.instance;

                if (hasFocus) {
                    // Only channels whose lock status is UNLOCKED schedule the delayed start.
                    if (app.contentAccessControl.getLockStatus(new PlayableItemDataModel(channel)) == ContentAccessControl.LockStatus.UNLOCKED)
                        handler.postDelayed(focusRunnable, 1500);
                } else {
                    // Losing focus stops playback, toggles the player view and hides it.
                    app.stopCurrentPlayback();
                    app.togglePlayerView(playerView);
                    playerView.setVisibility(View.GONE);
                }
            }

            View itemView = this.itemView;

            // Clearing the running animation first keeps the focus-in and focus-out animations
            // from overlapping.
            itemView.clearAnimation();
            if (hasFocus)
                itemView.startAnimation(UiUtils.getFocusInAnimation(CoreApplication.instance.appContext));
            else
                itemView.startAnimation(UiUtils.getFocusOutAnimation(CoreApplication.instance.appContext));
        }

    }

    /**
     * Set in the fragment's onResume and cleared in its onPause. onClick reads it to decide
     * whether to act.
     */
    public CoreMosaicChannelsFragment fragment;

    /**
     * Matches the fragment's value, which the fragment uses for the column count. Tiles and glow
     * use this one.
     */
    public final GroupDataModel.TemplateType templateType = GroupDataModel.TemplateType.BIG_16_9;

    /**
     * Bound to the main looper, so both holder runnables run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public MosaicChannelsAdapter() {
        super(new DiffItemCallback<>());
    }

    @Override
    public final void onViewRecycled(MosaicChannelsViewHolder holder) {
        // Both pending posts are cancelled so a task never acts on a holder that has been rebound
        // to another channel.
        handler.removeCallbacks(holder.updateRunnable);
        handler.removeCallbacks(holder.focusRunnable);

        // Unlike bind, this assumes the layout provides both image views, because it calls them
        // without null checks.
        Picasso.get().cancelRequest(holder.posterView);
        Picasso.get().cancelRequest(holder.channelLogo);
        holder.posterView.setImageDrawable(null);
        holder.channelLogo.setImageDrawable(null);

        // Resetting the cached URLs makes the next bind's comparison fail, so its images load
        // afresh.
        holder.posterUrl = null;
        holder.logoUrl = null;
    }

    @Override
    public final MosaicChannelsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = EncoderHelper.inflateView(parent, R.layout.adapter_item_mosaic_channel, parent, false);

        return new MosaicChannelsViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(MosaicChannelsViewHolder holder, int position) {
        holder.channel = getItem(position);
        holder.bind();
    }

    @Override
    public final void onBindViewHolder(MosaicChannelsViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            holder.channel = getItem(position);

            holder.bind();
        } else {
            for (Object object : payloads) {
                holder.channel = (ChannelDataModel) object;

                holder.bind();
            }
        }
    }

}
