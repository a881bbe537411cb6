/*
 * Shows a dialog that lists sound, subtitle and video-quality tracks in up to three grids, each
 * backed by its own PlayerTrackListAdapter. onCreate builds the adapters and onCreateView inflates
 * one of two layouts, keeping whichever grids and labels that layout contains. onResume and
 * onPause then attach and detach, as a pair, the adapters, the key-intercept listeners, the
 * close-button listener and the two application-wide observers. Because these callbacks share the
 * adapters, they must run in the order onCreate, onCreateView, onResume/onPause, onDestroy. On TV
 * devices a delayed runnable is posted on each resume and cancelled on each pause.
 */
package com.torteria.tvbox.core.player;

import app.analytics.events.RunnableDispatcher;
import app.player.PlayerTrackObserver;
import app.util.CallbackDispatcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.widgets.ImmersiveDialog;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;

import mv.medianet.app.android.R;

public class PlayerTrackFragment extends ImmersiveDialog implements View.OnClickListener
{
    /**
     * Chooses which layout onCreateView inflates: TV_VIDEO_QUALITY picks the TV video-quality
     * layout and DEFAULT picks the general track layout.
     */
    public enum AvailableLayouts
    {
        DEFAULT,
        TV_VIDEO_QUALITY
    }

    /**
     * Set by onCreateView from the inflated layout; onResume gives it this fragment as click
     * listener and onPause removes it again.
     */
    public View closeButton = null;

    public Group qualityGroup = null;
    public RecyclerView soundTracksGrid = null;
    public TextView soundEmptyLabel = null;
    public RecyclerView subtitlesGrid = null;
    public TextView subtitlesEmptyLabel = null;
    public RecyclerView qualityGrid = null;
    public TextView qualityEmptyLabel = null;

    /**
     * Created in onCreate and cleared in onDestroy; onResume attaches each adapter to its grid,
     * and onPause empties it and detaches it.
     */
    public PlayerTrackListAdapter soundAdapter = null;
    public PlayerTrackListAdapter subtitlesAdapter = null;
    public PlayerTrackListAdapter qualityAdapter = null;

    /**
     * trackListener observes the application's tracks and qualityListener observes videoFormat,
     * from onResume until onPause.
     */
    public final PlayerTrackObserver trackListener = new PlayerTrackObserver(this, 0);
    public final PlayerTrackObserver qualityListener = new PlayerTrackObserver(this, 1);

    /**
     * Posted 5000 ms after each resume on TV devices and removed again in onPause.
     */
    public final RunnableDispatcher autoCloseRunnable = new RunnableDispatcher(this, 28);
    /**
     * Bound to the main looper, so the auto-close runnable posted in onResume runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set as the key-intercept listener on every grid that is a leanback BaseGridView during
     * resume, and cleared in onPause.
     */
    public final CallbackDispatcher keyInterceptListener = new CallbackDispatcher(this, 27);
    /**
     * Must be set before onCreateView runs, because it is read only there to choose the layout.
     */
    public AvailableLayouts layout = AvailableLayouts.DEFAULT;

    public PlayerTrackFragment()
    {
        // The TV check is evaluated once, at construction, and passed to ImmersiveDialog.
        super(CoreUtils.isTvDevice());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapters live from here until onDestroy nulls them. onPause and onResume call them whenever the
        // matching grid is non-null, so both must run while these objects are set.
        soundAdapter = new PlayerTrackListAdapter();
        soundAdapter.setHasStableIds(true);
        subtitlesAdapter = new PlayerTrackListAdapter();
        subtitlesAdapter.setHasStableIds(true);
        qualityAdapter = new PlayerTrackListAdapter();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Both layouts go through this same code, and any of the ids below may be missing from the
        // chosen layout; findViewById then returns null, which is why every later use checks for
        // null.
        View view = inflater.inflate(layout == AvailableLayouts.TV_VIDEO_QUALITY ? R.layout.tv_player_video_quality_selection : R.layout.ref_layout_dialog_player_track, container, false);

        soundTracksGrid = view.findViewById(R.id.tracksDialogSoundGrid);
        soundEmptyLabel = view.findViewById(R.id.tracksDialogSoundEmptyLbl);
        subtitlesGrid = view.findViewById(R.id.tracksDialogSubsGrid);
        subtitlesEmptyLabel = view.findViewById(R.id.tracksDialogSubsEmptyLbl);
        qualityGrid = view.findViewById(R.id.tracksDialogQualityGrid);
        closeButton = view.findViewById(R.id.tracksDialogCloseButton);
        qualityGroup = view.findViewById(R.id.videoQualityGroup);
        qualityEmptyLabel = view.findViewById(R.id.tracksQualityEmptyLbl);

        // Dividers are added only on non-TV devices, with the same spacing dimension for each
        // grid. Each onCreateView inflates a fresh view, so decorations do not pile up.
        if (!CoreUtils.isTvDevice())
        {
            if (soundTracksGrid != null)
                soundTracksGrid.addItemDecoration(new RecyclerItemDivider(RecyclerView.VERTICAL, soundTracksGrid.getResources().getDimensionPixelOffset(R.dimen.player_tracks_recycler_spacing), null));
            if (subtitlesGrid != null)
                subtitlesGrid.addItemDecoration(new RecyclerItemDivider(RecyclerView.VERTICAL, subtitlesGrid.getResources().getDimensionPixelOffset(R.dimen.player_tracks_recycler_spacing), null));
            if (qualityGrid != null)
                qualityGrid.addItemDecoration(new RecyclerItemDivider(RecyclerView.VERTICAL, qualityGrid.getResources().getDimensionPixelOffset(R.dimen.player_tracks_recycler_spacing), null));
        }

        return view;
    }

    @Override
    public final void onDestroy()
    {
        // Adapters are recreated only in onCreate; after this, onPause or onResume would fail on any non-null grid.
        super.onDestroy();
        soundAdapter = null;
        subtitlesAdapter = null;
        qualityAdapter = null;
    }

    @Override
    public final void onPause()
    {
        // The observers are handed to tracks and videoFormat first here and last in onResume, so they
        // bracket exactly the time the adapters are attached.
        CoreApplication.instance.tracks.removeObserver(trackListener);
        CoreApplication.instance.videoFormat.removeObserver(qualityListener);

        // Each block runs only for a grid present in the current layout, mirroring the matching
        // block in onResume.
        if (soundTracksGrid != null)
        {
            // Emptying the list before detaching keeps a stale list from showing if the adapter is
            // attached again in onResume.
            soundAdapter.submitList(null);
            soundTracksGrid.setAdapter(null);
            // Only leanback grids take a key-intercept listener, so the cast is guarded by
            // instanceof.
            if (soundTracksGrid instanceof androidx.leanback.widget.BaseGridView)
            {
                ((androidx.leanback.widget.BaseGridView) soundTracksGrid).setOnKeyInterceptListener(null);
            }
        }
        if (subtitlesGrid != null)
        {
            subtitlesAdapter.submitList(null);
            subtitlesGrid.setAdapter(null);
            if (subtitlesGrid instanceof androidx.leanback.widget.BaseGridView)
            {
                ((androidx.leanback.widget.BaseGridView) subtitlesGrid).setOnKeyInterceptListener(null);
            }
        }
        if (qualityGrid != null)
        {
            qualityAdapter.submitList(null);
            qualityGrid.setAdapter(null);
            if (qualityGrid instanceof androidx.leanback.widget.BaseGridView)
            {
                ((androidx.leanback.widget.BaseGridView) qualityGrid).setOnKeyInterceptListener(null);
            }
        }

        if (closeButton != null)
        {
            closeButton.setOnClickListener(null);
        }

        // Cancels the delayed post made in onResume, so it cannot run while the dialog is paused,
        // and the next resume starts a fresh 5 s delay.
        handler.removeCallbacks(autoCloseRunnable);

        // super.onPause runs last, after every listener has been released.
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        // super.onResume runs first, the reverse of onPause, where super runs last.
        super.onResume();
        CoreApplication application = CoreApplication.instance;

        if (soundTracksGrid != null)
        {
            // Re-attaches the same adapter instance created in onCreate; its list was emptied in
            // onPause.
            soundTracksGrid.setAdapter(soundAdapter);
            if (soundTracksGrid instanceof androidx.leanback.widget.BaseGridView)
            {
                ((androidx.leanback.widget.BaseGridView) soundTracksGrid).setOnKeyInterceptListener(keyInterceptListener);
            }
        }
        if (subtitlesGrid != null)
        {
            subtitlesGrid.setAdapter(subtitlesAdapter);
            if (subtitlesGrid instanceof androidx.leanback.widget.BaseGridView)
            {
                ((androidx.leanback.widget.BaseGridView) subtitlesGrid).setOnKeyInterceptListener(keyInterceptListener);
            }
        }
        if (qualityGrid != null)
        {
            qualityGrid.setAdapter(qualityAdapter);
            if (qualityGrid instanceof androidx.leanback.widget.BaseGridView)
            {
                ((androidx.leanback.widget.BaseGridView) qualityGrid).setOnKeyInterceptListener(keyInterceptListener);
            }
        }

        if (closeButton != null)
        {
            closeButton.setOnClickListener(this);
        }

        // On TV only, the dialog schedules autoCloseRunnable 5000 ms (5 s) after each onResume.
        if (CoreUtils.isTvDevice())
        {
            handler.postDelayed(autoCloseRunnable, 5000);
        }

        // observeForever is not tied to a lifecycle owner, so these registrations stay until the
        // removeObserver calls in onPause.
        application.tracks.observeForever(trackListener);
        application.videoFormat.observeForever(qualityListener);
    }

    @Override
    public final void onClick(View v)
    {
        // The close button is the only view given this fragment as click listener, so no view
        // check is needed.
        dismiss();
    }
}
