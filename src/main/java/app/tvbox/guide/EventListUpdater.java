/*
 * Two UI tasks for the event list fragment, chosen by mode. Mode 0 scrolls the event list to the
 * event covering a reference time, once per needsEpgRefresh request. Other modes refresh the
 * player tile from the current EPG entry, or from the channel when there is none. They then load
 * the channel logo if it is absent and repost the fragment's refreshTask after one second.
 */
package app.tvbox.guide;

import android.text.TextUtils;
import android.view.View;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.guide.CoreEventListFragment;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import mv.medianet.app.android.R;

public final class EventListUpdater implements Runnable
{
    public final CoreEventListFragment fragment;
    public final int mode;

    public EventListUpdater(CoreEventListFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
            {
                if (this.fragment.needsEpgRefresh)
                {
                    if ((this.fragment.eventAdapter != null) && !this.fragment.eventAdapter.getCurrentList().isEmpty())
                    {
                        // Runs only for a real channel id: negative ids and Long.MAX_VALUE are
                        // skipped, leaving needsEpgRefresh set for a later run.
                        if ((this.fragment.channelId >= 0) && (this.fragment.channelId != Long.MAX_VALUE))
                        {
                            long time = this.fragment.selectedEventId;

                            // A non-negative selectedEventId is used directly as the reference
                            // time. Otherwise the current time is used, or the playback position
                            // when this channel is the one currently playing.
                            if (time < 0)
                            {
                                if (this.fragment.channelId != CoreApplication.instance.getCurrentItemId())
                                {
                                    time = System.currentTimeMillis();
                                }
                                else
                                {
                                    time = CoreApplication.instance.getPlaybackPosition();
                                }
                            }

                            int scrollTo = -1;

                            // The first entry whose start and end range contains the time wins;
                            // null models are skipped.
                            for (int i = 0; i < this.fragment.eventAdapter.getItemCount(); i++)
                            {
                                EpgDataModel epg = this.fragment.eventAdapter.getModelAt(i);

                                if (epg != null)
                                {
                                    if (DateUtils.isInRange(time, epg.startTime, epg.endTime))
                                    {
                                        scrollTo = i;

                                        break;
                                    }
                                }
                            }

                            // needsEpgRefresh is cleared only after a match, so later runs retry
                            // when no event covers the time. The offset is twice the event item
                            // height: with 80 px items, the target lands 160 px from the list's
                            // start.
                            if (scrollTo >= 0)
                            {
                                int scrollOffset = this.fragment.getResources().getDimensionPixelOffset(R.dimen.epg_event_item_root_height) * 2;
                                this.fragment.layoutManager.scrollToPositionWithOffset(scrollTo, scrollOffset);

                                this.fragment.needsEpgRefresh = false;
                            }
                        }
                    }
                }

                break;
            }

            default:
            {
                // The channel is looked up first because it serves both as the tile fallback and
                // as the logo source.
                ChannelDataModel channel = CoreApplication.instance.findChannel(this.fragment.channelId);
                TileData tileData = null;

                EpgDataModel epg = this.fragment.getCurrentEpg();

                // With no current EPG entry, the controller is reset and the tile falls back to
                // the channel. If the channel is also unknown, tileData stays null.
                if (epg == null)
                {
                    if (this.fragment.playerController != null)
                    {
                        this.fragment.playerController.reset();
                    }

                    if (channel != null)
                    {
                        PlayableItemDataModel channelInfo = new PlayableItemDataModel(channel);
                        tileData = new TileData(channelInfo, true, this.fragment.getContext());
                    }
                }
                else
                {
                    PlayableItemDataModel epgInfo = new PlayableItemDataModel(epg);
                    tileData = new TileData(epgInfo, true, this.fragment.getContext());

                    long position = epg.id;

                    // Remembers the id of the displayed entry in lastEventPosition.
                    if (this.fragment.lastEventPosition != position)
                    {
                        this.fragment.lastEventPosition = position;
                    }
                }

                if (this.fragment.playerController != null)
                    {
                    // Any pending Picasso load into the screenshot view is cancelled first, so an
                    // older image can't land after the new tile is drawn.
                    if (this.fragment.playerController.screenshot != null)
                    {
                        Picasso.get().cancelRequest(this.fragment.playerController.screenshot);
                    }

                    // A null tile means neither an EPG entry nor a channel was found, so the
                    // controller is reset instead of drawn.
                    if (tileData == null)
                    {
                        this.fragment.playerController.reset();
                    }
                    else
                    {
                        if (this.fragment.playerController.title != null)
                        {
                            this.fragment.playerController.title.setText(tileData.title);
                        }

                        if (this.fragment.playerController.seekBar != null)
                        {
                            // A negative progress leaves the seek bar untouched. Buffered progress
                            // is clamped to at least 0: progress 40 with buffered -1 sets 40 and
                            // 0.
                            if (tileData.progress >= 0)
                            {
                                int progress = tileData.progress;
                                int secondaryProgress = Math.max(tileData.bufferedProgress, 0);

                                this.fragment.playerController.seekBar.setProgress(progress);
                                this.fragment.playerController.seekBar.setSecondaryProgress(secondaryProgress);
                            }
                        }

                        // showPlayer chooses between the live player view and a still screenshot;
                        // each branch sets the visibility of both so only one shows.
                        if (tileData.showPlayer)
                        {
                            if (this.fragment.playerController.screenshot != null)
                            {
                                this.fragment.playerController.screenshot.setVisibility(View.INVISIBLE);
                            }

                            if (this.fragment.playerController.playerView != null)
                            {
                                this.fragment.playerController.playerView.setVisibility(View.VISIBLE);
                            }

                            // Without a controls group, the play icon is shown directly and is
                            // visible only while playbackStatus isn't TRUE, so a null value counts
                            // as not playing.
                            if (this.fragment.playerController.controlsGroup == null)
                            {
                                boolean isPlaying = Boolean.TRUE.equals(CoreApplication.instance.playbackStatus.getValue());
                                this.fragment.playerController.setPlayIconVisible(!isPlaying);
                            }

                            if (this.fragment.playerController.seekBar != null)
                            {
                                this.fragment.playerController.seekBar.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            if (this.fragment.playerController.screenshot != null)
                            {
                                this.fragment.playerController.screenshot.setVisibility(View.VISIBLE);
                            }

                            if (this.fragment.playerController.playerView != null)
                            {
                                this.fragment.playerController.playerView.setVisibility(View.INVISIBLE);
                            }

                            if (this.fragment.playerController.controlsGroup == null)
                            {
                                if (this.fragment.playerController.prevIcon != null)
                                {
                                    this.fragment.playerController.prevIcon.setVisibility(View.INVISIBLE);
                                }

                                if (this.fragment.playerController.nextIcon != null)
                                {
                                    this.fragment.playerController.nextIcon.setVisibility(View.INVISIBLE);
                                }
                            }

                            if (this.fragment.playerController.seekBar != null)
                            {
                                this.fragment.playerController.seekBar.setVisibility(View.INVISIBLE);
                            }

                            // The screenshot loads only for a non-empty image URL; otherwise the
                            // view keeps its previous content.
                            if (!TextUtils.isEmpty(tileData.imageUrl))
                            {
                                if (this.fragment.playerController.screenshot != null)
                                {
                                    UiUtils.loadImage(tileData.imageUrl, this.fragment.playerController.screenshot);
                                }
                            }
                        }
                    }
                }

                if (channel != null)
                {
                    // The logo is loaded only while the view has no drawable, so each one-second
                    // repeat doesn't reload it. channel.sortName is passed as the image source.
                    if (this.fragment.channelLogoView != null && this.fragment.channelLogoView.getDrawable() == null)
                    {
                        UiUtils.loadImage(channel.sortName, this.fragment.channelLogoView);
                    }
                }

                // Reposting happens on every run of this branch, so refreshTask runs again after
                // 1000 ms even when no channel or entry was found.
                this.fragment.uiHandler.postDelayed(this.fragment.refreshTask, 1000L);

                break;
            }
        }
    }
}
