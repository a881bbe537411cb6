/*
 * Builds the top-level language settings menu: from the shared track list it takes one audio and
 * one subtitle track, each the first accepted by ModelTrackPredicate(0), and shows each as a row
 * labelled with that track's name. Tapping a row navigates to the audio or subtitle option page.
 * The menu adapter is created once in onCreate, and its click listener and attachment to the list
 * are set only while resumed and cleared in onPause.
 */
package com.torteria.tvbox.player.mobileOptions;

import app.util.BuilderUtils;

import app.player.ui.ModelTrackPredicate;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.player.PlayerUtils;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

public class PlayerOptionsTopFragment extends PlayerOptionsFragment implements MenuItemAdapter.OnMenuClickListener {

    public MenuItemAdapter menuAdapter = null;

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public final void showTracks(List model) {
        List<TrackDataModel> audioTracks = PlayerUtils.getAudioTracks(model);
        List<TrackDataModel> subtitleTracks = PlayerUtils.getSubtitleTracks(model);

        // With neither kind of track, the page shows only the empty-state text.
        if (audioTracks.isEmpty() && subtitleTracks.isEmpty()) {
            setNoTracksState(true);
            return;
        }

        TrackDataModel selAudio = (TrackDataModel) audioTracks.stream().filter(new ModelTrackPredicate(0)).findFirst().orElse(null);
        TrackDataModel selSubtitles = (TrackDataModel) subtitleTracks.stream().filter(new ModelTrackPredicate(0)).findFirst().orElse(null);

        // Tracks may exist while none pass the predicate; that also falls back to the empty state,
        // so the page shows either the empty text or at least one row.
        if ((selAudio == null) && (selSubtitles == null)) {
            setNoTracksState(true);
            return;
        }

        setNoTracksState(false);

        ArrayList<MenuItemDataModel> menuItems = new ArrayList<>();

        // The title resource doubles as the routing key read by onMenuClick, so changing it here
        // requires the same change there.
        if (selAudio != null) BuilderUtils.addMenuItem(new MenuItemDataModel.Builder()
                .setTitleRes(R.string.player_audio_language_title)
                .setLabel(selAudio.getLabel(requireContext()))
                .setViewType(MenuItemDataModel.ViewTypes.OVERRIDDEN), menuItems);

        if (selSubtitles != null) BuilderUtils.addMenuItem(new MenuItemDataModel.Builder()
                .setTitleRes(R.string.player_subtitle_language_title)
                .setLabel(selSubtitles.getLabel(requireContext()))
                .setViewType(MenuItemDataModel.ViewTypes.OVERRIDDEN), menuItems);

        menuAdapter.submitList(menuItems);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is told whether this runs on a TV device and is given the player-option row
        // layout through layoutOverride.
        menuAdapter = new MenuItemAdapter(CoreUtils.isTvDevice());
        menuAdapter.layoutOverride = R.layout.adapter_item_player_option;
    }

    @Override
    public final void onMenuClick(@NonNull MenuItemDataModel item) {
        // Rows are told apart only by titleRes; a row with any other title does nothing.
        if (item.titleRes == R.string.player_audio_language_title)
            Navigation.findNavController(getView()).navigate(R.id.playerOptions_to_playerAudioOptions, null, null);
        else if (item.titleRes == R.string.player_subtitle_language_title)
            Navigation.findNavController(getView()).navigate(R.id.playerOptions_to_playerSubtitleOptions, null, null);
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (recyclerView != null) {
            menuAdapter.menuClickListener = null;
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (titleView != null)
            titleView.setText(R.string.player_options_language_settings);

        if (recyclerView != null) {
            menuAdapter.menuClickListener = this;
            recyclerView.setAdapter(menuAdapter);
        }
    }
}
