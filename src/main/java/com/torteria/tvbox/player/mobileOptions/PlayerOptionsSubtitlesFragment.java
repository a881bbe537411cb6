/*
 * Shows the subtitle tracks from the shared track list, or the empty-state text when none are
 * found, in the base options layout. The adapter exists from onCreate onward but is attached to
 * the RecyclerView only while resumed, and onPause detaches it after the base class has removed
 * its observers.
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

public class PlayerOptionsSubtitlesFragment extends PlayerOptionsFragment {

    public PlayerTrackListAdapter trackAdapter = null;

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public final void showTracks(List model) {
        // PlayerUtils filters the raw list down to subtitle entries; showing the list again on a
        // non-empty result undoes an earlier no-tracks state.
        @NonNull List<TrackDataModel> tracks = PlayerUtils.getSubtitleTracks(model);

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
            titleView.setText(R.string.player_subtitle_language_title);

        if (recyclerView != null)
            recyclerView.setAdapter(trackAdapter);

        setBackVisible(true);
    }

}
