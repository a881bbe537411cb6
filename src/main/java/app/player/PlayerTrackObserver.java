/*
 * Lifecycle Observer for the track picker fragment that either rebuilds its audio, subtitle and
 * quality lists from a list of track groups or narrows the quality list to a given video Format,
 * with id choosing the branch. The track-group branch sorts audio and subtitles by label and video
 * tracks with SwitchComparator(10), submits each to its adapter, and on TV devices also toggles
 * grid and empty-label visibility.
 */
package app.player;

import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.media3.common.Format;
import androidx.recyclerview.widget.ListAdapter;

import app.dispatch2.SwitchComparator;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.PlayerTrackFragment;
import com.torteria.tvbox.core.player.PlayerUtils;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.List;

public final class PlayerTrackObserver implements Observer
{
	private static final int RUN_TRACKS = 0;

	public final PlayerTrackFragment trackFragment;
	/**
	 * 0 expects a List of track groups; any other id expects a Format or null.
	 */
	public final int id;

	public PlayerTrackObserver(final PlayerTrackFragment trackFragment, final int id)
	{
		this.trackFragment = trackFragment;
		this.id = id;
	}

	@Override
	public void onChanged(final Object value)
	{
		switch (id)
		{
			case RUN_TRACKS:
			{
				final List trackGroups = (List)value;
				final PlayerTrackFragment fragment = trackFragment;
				final List<TrackDataModel> audioTracks = PlayerUtils.getAudioTracks(trackGroups);
				final List<TrackDataModel> subtitleTracks = PlayerUtils.getSubtitleTracks(trackGroups);
				final List<TrackDataModel> videoTracks = PlayerUtils.getVideoTracks(trackGroups);
				final boolean isEmptyVideoTracks = videoTracks.isEmpty();
				final Group qualityGroup = fragment.qualityGroup;
				if (qualityGroup != null)
				{
					// The quality group hides when there are no video tracks, and the quality
					// adapter then keeps its previous list.
					qualityGroup.setVisibility(isEmptyVideoTracks ? View.GONE : View.VISIBLE);
				}
				if (!isEmptyVideoTracks)
				{
					videoTracks.sort(new SwitchComparator(10));
					fragment.qualityAdapter.submitList(videoTracks);
				}
				audioTracks.sort(new TrackNameComparator(fragment.getContext()));
				subtitleTracks.sort(new TrackNameComparator(fragment.getContext()));
				fragment.soundAdapter.submitList(audioTracks);
				fragment.subtitlesAdapter.submitList(subtitleTracks);
				if (CoreUtils.isTvDevice())
				{
					// On TV a single audio track counts as nothing to choose: with one track the
					// grid goes INVISIBLE and the empty label VISIBLE; subtitles use the same
					// more-than-one rule.
					final boolean hasSubItems = audioTracks.size() > 1;
					if (fragment.soundTracksGrid != null)
					{
						fragment.soundTracksGrid.setVisibility(hasSubItems ? View.VISIBLE : View.INVISIBLE);
					}
					if (fragment.soundEmptyLabel != null)
					{
						fragment.soundEmptyLabel.setVisibility(hasSubItems ? View.INVISIBLE : View.VISIBLE);
					}
					final boolean hasSubtitleItems = subtitleTracks.size() > 1;
					if (fragment.subtitlesGrid != null)
					{
						fragment.subtitlesGrid.setVisibility(hasSubtitleItems ? View.VISIBLE : View.INVISIBLE);
					}
					if (fragment.subtitlesEmptyLabel != null)
					{
						fragment.subtitlesEmptyLabel.setVisibility(hasSubtitleItems ? View.INVISIBLE : View.VISIBLE);
					}
					// Quality views use GONE rather than INVISIBLE and depend only on whether any
					// video track exists.
					if (fragment.qualityGrid != null)
					{
						fragment.qualityGrid.setVisibility(isEmptyVideoTracks ? View.GONE : View.VISIBLE);
					}
					if (fragment.qualityEmptyLabel != null)
					{
						fragment.qualityEmptyLabel.setVisibility(isEmptyVideoTracks ? View.VISIBLE : View.GONE);
					}
				}
			}
			break;

			default:
			{
				final Format format = (Format)value;
				final PlayerTrackFragment fragment = trackFragment;
				// A null Format leaves the quality list unchanged.
				if (format != null)
				{
					final ListAdapter qualityAdapter = fragment.qualityAdapter;
					final List<TrackDataModel> tracks = PlayerUtils.getTracksForFormat(qualityAdapter.getCurrentList(), format);
					qualityAdapter.submitList(tracks);
				}
			}
			break;
		}
	}
}
