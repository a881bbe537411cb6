/*
 * Lists the video quality tracks from the shared track list, sorted with SwitchComparator(10), and
 * rebuilds that list when a new video format arrives. The adapter is made in onCreate and attached
 * only while resumed; unlike the audio and subtitle pages, this one leaves the back button's
 * visibility alone.
 */
package com.torteria.tvbox.player.mobileOptions;

import app.dispatch2.SwitchComparator;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.player.PlayerTrackListAdapter;
import com.torteria.tvbox.core.player.PlayerUtils;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

public class PlayerOptionsVideoFragment extends PlayerOptionsFragment {

    public PlayerTrackListAdapter trackAdapter = null;

    @Override
    public final void showTracks(List model) {
        @NonNull ArrayList<TrackDataModel> tracks = PlayerUtils.getVideoTracks(model);

        if (tracks.isEmpty())
            setNoTracksState(true);
        else {
            setNoTracksState(false);
            tracks.sort(new SwitchComparator(10));
            trackAdapter.submitList(tracks);
        }
    }

    @Override
    public final void showVideoFormat(Format format) {
        // A null format leaves the current list unchanged.
        if (format == null) return;

        // The new list is derived from the adapter's current list rather than from the track
        // source, so it builds on whatever showTracks last submitted.
        trackAdapter.submitList(PlayerUtils.getTracksForFormat(trackAdapter.getCurrentList(), format));
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackAdapter = new PlayerTrackListAdapter();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (recyclerView != null) recyclerView.setAdapter(null);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (titleView != null) titleView.setText(R.string.player_video_quality_title);
        if (recyclerView != null) recyclerView.setAdapter(trackAdapter);
    }

}
