/*
 * Shows the audio tracks from the shared track list in the base options layout, or the empty-state
 * text when none are found. The adapter is made once in onCreate and attached to the RecyclerView
 * only between onResume and onPause, the same window in which the base class keeps its observers
 * registered and the back button wired.
 */
package com.torteria.tvbox.player.mobileOptions;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.player.PlayerTrackListAdapter;
import com.torteria.tvbox.core.player.PlayerUtils;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.List;

import mv.medianet.app.android.R;

public class PlayerOptionsAudioFragment extends PlayerOptionsFragment {

    public PlayerTrackListAdapter trackAdapter = null;

    @Override
    public final void showTracks(List model) {
        // PlayerUtils picks the audio entries out of the raw list; an empty result swaps the list
        // for the no-tracks text, and a later non-empty one swaps it back.
        @NonNull List<TrackDataModel> tracks = PlayerUtils.getAudioTracks(model);

        if (tracks.isEmpty()) {
            setNoTracksState(true);
            return;
        }

        setNoTracksState(false);
        trackAdapter.submitList(tracks);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackAdapter = new PlayerTrackListAdapter();
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (recyclerView != null)
            recyclerView.setAdapter(null);

        setBackVisible(false);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.player_audio_language_title);

        if (recyclerView != null)
            recyclerView.setAdapter(trackAdapter);

        setBackVisible(true);
    }

}
