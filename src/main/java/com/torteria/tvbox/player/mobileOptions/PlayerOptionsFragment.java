/*
 * Base screen for the player's option pages: it inflates one shared layout with a back button,
 * title, list and empty-state text, and subclasses fill in the title and list. While resumed it
 * registers two observers on the application's tracks and videoFormat holders and wires the back
 * button; onPause undoes both, so each registration is paired with a removal. Subclasses render
 * data by overriding showTracks or showVideoFormat, and each override of onPause and onResume
 * calls super first.
 */
package com.torteria.tvbox.player.mobileOptions;

import app.player.ui.PlayerOptionsObserver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.media3.common.Format;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;

import java.util.List;

import mv.medianet.app.android.R;

public class PlayerOptionsFragment extends Fragment implements View.OnClickListener {

    @Nullable
    public ImageView backButton = null;
    @Nullable
    public TextView titleView = null;
    @Nullable
    public RecyclerView recyclerView = null;
    @Nullable
    public TextView noTracksView = null;

    public final PlayerOptionsObserver tracksObserver = new PlayerOptionsObserver(this, 0);
    public final PlayerOptionsObserver formatObserver = new PlayerOptionsObserver(this, 1);

    public final void setBackVisible(boolean visible) {
        if (backButton != null)
            backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * True hides the list and shows the no-tracks text, and false does the reverse, so exactly one
     * of the two is visible when both views exist.
     */
    public final void setNoTracksState(boolean state) {
        if (recyclerView != null) recyclerView.setVisibility(state ? View.GONE : View.VISIBLE);
        if (noTracksView != null) noTracksView.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater pInflater, @Nullable ViewGroup pContainer, @Nullable Bundle pSavedInstanceState) {
        View view = pInflater.inflate(R.layout.fragment_player_options, pContainer, false);

        backButton = view.findViewById(R.id.playerOptionsBack);
        titleView = view.findViewById(R.id.playerOptionsTitle);
        recyclerView = view.findViewById(R.id.playerOptionsGrid);
        noTracksView = view.findViewById(R.id.playerOptionsNoTracks);

        return view;
    }

    @Override
    public final void onClick(@NonNull View v) {
        // Only the back button is handled; it pops the back stack of the navigation controller
        // that owns this fragment's view.
        if (v == backButton) Navigation.findNavController(getView()).popBackStack();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (backButton != null) backButton.setOnClickListener(null);

        CoreApplication application = CoreApplication.instance;
        application.tracks.removeObserver(tracksObserver);
        application.videoFormat.removeObserver(formatObserver);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (backButton != null) backButton.setOnClickListener(this);

        CoreApplication application = CoreApplication.instance;
        // observeForever is not tied to a lifecycle, which is why onPause removes these same
        // observer instances explicitly.
        application.tracks.observeForever(tracksObserver);
        application.videoFormat.observeForever(formatObserver);
    }

    public void showTracks(List tracks) {

    }

    public void showVideoFormat(Format format) {

    }
}
