package com.torteria.tvbox.core;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;

import com.google.common.collect.ImmutableList;
import com.torteria.tvbox.AppConfig;
import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.PlayerGeoblockedDialog;
import com.torteria.tvbox.core.dialogs.PlayerSessionLimitDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.stats.Stats;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.dialogs.PlayerSessionLimitLinkDialog;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

	/**
	 * Turns player events into application state: track lists, video format, error statistics and
	 * the dialogs or snackbars shown to the user.
	 */
	class CoreApplication$2 implements TVBoxPlayer.EventListener {

		public final TVBoxApplication application;

		public CoreApplication$2(TVBoxApplication application) {
			this.application = application;
		}

		@Override
		public final void onReady() {
		}

		@Override
		public final void onUnsupportedTracks() {
			final Context context = application.getCurrentActivity();
			if (context != null) CoreUtils.showSnackbar(0, context.getString(R.string.notify_of_player_unsupported_track));
		}

		@Override
		public final void onLowerQualityAvailable(boolean isDecodingPossible) {
		}

		@Override
		public final void onPlaybackEnded() {
			application.stopCurrentPlayback();
		}

		@Override
		public final void onTracksChanged(@NonNull Tracks newTracks) {
			final PlayableItemDataModel currentItem = application.currentItem;
			// Track ids are the item's stable id plus the group index. For example, stable id 1000
			// with three groups gives 1000, 1001, 1002, and 1003 for the reset entry. With no
			// current item the offset is 0.
			long idOffset = currentItem != null ? currentItem.getStableId() : 0;

			final List<TrackDataModel> tracks = new ArrayList<>();
			boolean isSubtitleActive = false;
			ImmutableList<Tracks.Group> groups = newTracks.getGroups();
			for (int gIdx = 0; gIdx < groups.size(); gIdx++) {
				final Tracks.Group g = groups.get(gIdx);
				final TrackGroup tg = g.getMediaTrackGroup();
				final TrackDataModel t = new TrackDataModel(tg, idOffset + gIdx);
				// Video entries are never marked selected here, whatever the group reports.
				if (t.getType() != TrackDataModel.Type.VIDEO && g.isSelected()) t.setSelected(true);
				tracks.add(t);
				// Any selected subtitle group counts as active, even when more than one is
				// selected.
				if (t.getType() == TrackDataModel.Type.SUBTITLES && t.selected) isSubtitleActive = true;
			}

			// Last item is to be used to reset subtitle track
			if (groups.size() > 0) {
				// Has no track group and is selected only when no subtitle group is. An empty
				// group list gets no reset entry, so the holder receives an empty list.
				TrackDataModel t = new TrackDataModel(null, idOffset + groups.size());
				t.setSelected(!isSubtitleActive);
				tracks.add(t);
			}

			application.trackListHolder.update(tracks);
		}

		@Override
		public final void onVideoFormatChanged(Format format) {
			application.videoFormatHolder.update(format);
		}

		@Override
		public final void onError(final boolean isFatal, final boolean isDrmFailure, final boolean isBehindLiveWindow, final TVBoxPlayer.PlayerError type) {

			final CoreApplication application = this.application;
			final Stats stats = application.stats;
			final AppConfig config = application.appConfig;
			if (stats != null){
				final ProfileDataModel profile = application.profileManager.getActiveProfile();

				// An active profile is required whenever stats are enabled.
				final int profileSortOrder = profile.sortOrder;
				// -1 means "not applicable". At most one id is set, checked in order: playable
				// content, then VOD, then trailer.
				long channelId = -1;
				long vodId = -1;
				long trailerId = -1;
				boolean isStartover = false;

				if (application.currentItem != null){
					if (application.currentItem.hasPlayableContent()){
						final ChannelDataModel currentChannel = application.getChannelOf(application.currentItem);

						// A playbackStart of Long.MAX_VALUE marks startover playback.
						isStartover = application.playbackStart == Long.MAX_VALUE;
						channelId = currentChannel.id;
					} else if (application.currentItem.hasVodItem()){
						vodId = application.currentItem.vodItem.id;
					} else if (application.currentItem.hasTrailer()){
						trailerId = application.currentItem.trailer.id;
					}
				}

				application.stats.track(
					new StatsMessages.PlayerErrorMessage(
						BaseAppConfig.getDeviceType(),
						"8.04.0",
						profileSortOrder,
						profile.profileId,
						isFatal,
						type.code,
						isBehindLiveWindow,
						channelId,
						vodId,
						trailerId,
						isStartover
					)
				);
			}

			// Only fatal errors stop playback. Stats above are collected before this, from the
			// item that failed.
			if (isFatal) application.stopCurrentPlayback();

			final Context validContext = application.getCurrentActivity();
			if (isFatal) {
				if (validContext == null) {
					// We can't show anything to the user
					// NOP
				} else if (type == TVBoxPlayer.PlayerError.BLOCKED) {
					if (validContext instanceof FragmentActivity) {
						final FragmentManager fm = ((FragmentActivity)validContext).getSupportFragmentManager();
						final NotificationDialog d = new PlayerGeoblockedDialog();
						// Shown only when no dialog of this class is already open, so repeated
						// errors don't stack dialogs.
						if (d.findDialogFragment(fm, PlayerGeoblockedDialog.class) == null) d.showDialog(fm);
					}
				} else if (type == TVBoxPlayer.PlayerError.NO_LICENSE || type == TVBoxPlayer.PlayerError.NO_LICENSE_RENEWAL) {
					final Activity activity = application.getCurrentActivity();
					if (activity instanceof FragmentActivity) {
						final FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
						final NotificationDialog d = new PlayerSessionLimitDialog();
						if (d.findDialogFragment(fm, PlayerSessionLimitLinkDialog.class) == null) d.showDialog(fm);
					}
				} else {
					// Unknown error, so just show generic "something bad happened"
					CoreUtils.showSnackbar(0, validContext.getString(R.string.notify_of_player_failed));
				}
			} else if (isDrmFailure && validContext != null) {
				// Non-fatal DRM failures only show a snackbar and leave playback running.
				CoreUtils.showSnackbar(0, validContext.getString(R.string.notify_of_drm_failed));
			}
		}
	}
