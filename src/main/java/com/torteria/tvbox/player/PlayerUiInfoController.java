/*
 * Fills the player's info area when the EPG changes. It updates the shared info controller, the
 * channel number and name labels, and a one-line summary joined from title, description, season
 * and episode, and subtitle. VOD, trailer and recorded items describe themselves. Other items are
 * described by the incoming EPG event.
 */
package com.torteria.tvbox.player;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

public class PlayerUiInfoController extends BasePlayerUiInfoController {

    /**
     * Set by the owner after construction and may stay null. Each use checks for null first.
     */
    public TextView infoLineView = null;
    public TextView channelNameView = null;
    public TextView channelLcnView = null;

    public PlayerUiInfoController(View root, PlayerFragment host, PlayerFragment parent) {
        super(root, host, parent);
    }

    @Override
    public final void onEpgChanged(EpgDataModel epg) {
        // playableItem is read without a null check. Items without VOD or trailer show the
        // recording, or the EPG event at the playback position, and the info is cleared when epg
        // is null. VOD and trailers pass Long.MAX_VALUE as the position.
        if (!playableItem.hasVodItem() && !playableItem.hasTrailer()) {
            if (playableItem.hasNpvr()) {
                infoController.updateInfo(playableItem, PlayableItemInfoController.UiStatus.FULL, playbackPosition);
            } else {
                PlayableItemDataModel itemData = (epg != null) ? new PlayableItemDataModel(epg) : null;
                infoController.updateInfo(itemData, PlayableItemInfoController.UiStatus.FULL, playbackPosition);
            }
        } else {
            infoController.updateInfo(playableItem, PlayableItemInfoController.UiStatus.FULL, Long.MAX_VALUE);
        }
        // Returning here also skips the channel number and name updates below.
        if (infoLineView == null) {
            return;
        }
        TileData itemInfo = null;
        View itemView = rootView;
        // VOD, recording and trailer items build their tile data from themselves. Otherwise the
        // EPG event is used, and with no event itemInfo stays null.
        if (playableItem.hasVodItem() || playableItem.hasNpvr() || playableItem.hasTrailer()) {
            itemInfo = new TileData(playableItem, true, itemView.getContext());
        } else if (epg != null) {
            itemInfo = new TileData(new PlayableItemDataModel(epg), itemView.getContext());
        }
        ChannelDataModel channel = CoreApplication.instance.findChannel(playableItem.getItemId());
        if (channel != null) {
            if (channelLcnView != null) {
                // An lcn of -1 clears the label instead of printing -1.
                if (channel.lcn == -1) {
                    channelLcnView.setText(null);
                } else {
                    channelLcnView.setText(String.valueOf(channel.lcn));
                }
            }
            if (channelNameView != null) {
                channelNameView.setText(channel.name);
            }
        } else {
            if (channelLcnView != null) {
                channelLcnView.setText(null);
            }
            if (channelNameView != null) {
                channelNameView.setText(null);
            }
        }
        // The channel labels are already set, so only the summary line is hidden.
        if (itemInfo == null) {
            infoLineView.setVisibility(View.GONE);
            return;
        }
        String channelNameUsedForPvrTitle = itemInfo.channelNameUsedForPvrTitle;
        String eventName = itemInfo.title;
        String eventDescr = itemInfo.description;
        int seasonNr = itemInfo.seasonNumber;
        int episodeNr = itemInfo.episodeNumber;
        final List<CharSequence> lines = new ArrayList<>();
        // The title appears only when paired with channelNameUsedForPvrTitle, as "title -
        // channel". A title on its own adds no line.
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(channelNameUsedForPvrTitle)) {
            lines.add(TextUtils.join(" - ", new CharSequence[] { eventName, channelNameUsedForPvrTitle }));
        }
        if (!TextUtils.isEmpty(eventDescr)) {
            lines.add(eventDescr);
        }
        String seasonEpisodeInfo = null;
        // Zero, negative values and Integer.MAX_VALUE count as unset. For example, season 2 with
        // episode Integer.MAX_VALUE uses the season-only string.
        boolean isEpisodeSet = (episodeNr > 0) && (episodeNr != Integer.MAX_VALUE);
        boolean isSeasonSet = (seasonNr > 0) && (seasonNr != Integer.MAX_VALUE);
        if (isEpisodeSet && isSeasonSet) {
            seasonEpisodeInfo = itemView.getContext().
                    getString(R.string.item_info_season_and_episode, seasonNr, episodeNr);
        } else if (isEpisodeSet) {
            seasonEpisodeInfo = itemView.getContext().
                    getString(R.string.item_info_episode_only, episodeNr);
        } else if (isSeasonSet) {
            seasonEpisodeInfo = itemView.getContext().
                    getString(R.string.item_info_season_only, seasonNr);
        }
        if (!TextUtils.isEmpty(seasonEpisodeInfo)) {
            lines.add(seasonEpisodeInfo);
        }
        String retentionDays = itemInfo.subtitle;
        if (!TextUtils.isEmpty(retentionDays)) {
            lines.add(retentionDays);
        }
        if (lines.isEmpty()) {
            infoLineView.setVisibility(View.GONE);
        } else {
            // For example, title "Match" with channel "One" and description "Final" gives "Match -
            // One | Final".
            infoLineView.setText(TextUtils.join(" | ", lines));
            infoLineView.setVisibility(View.VISIBLE);
        }
    }
}
