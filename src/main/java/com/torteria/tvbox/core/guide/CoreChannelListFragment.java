/*
 * Fragment showing a genre list beside a channel grid, where picking a genre filters the channels.
 * Both lists are rebuilt as filtered copies and submitted to their adapters. applyGenreList marks
 * the chosen genre, and applyChannelList keeps only matching channels. onGenreClick stores the
 * choice in selectedChannelId and reruns both methods. The adapters are created in onCreate and
 * outlive view recreation. onCreateView binds them and registers observers on the application's
 * genre and channel LiveData, and onDestroyView undoes that.
 */
package com.torteria.tvbox.core.guide;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.ChannelListAdapter;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.GenreDataModel;

import java.util.ArrayList;
import java.util.List;

import app.tvbox.guide.ChannelListObserver;
import app.tvbox.guide.ChannelListScroller;

import mv.medianet.app.android.R;

public class CoreChannelListFragment extends Fragment implements ChannelListAdapter.OnChannelActionsListener, GenreListAdapter.OnGenreClickListener {

    /**
     * Compared against genre ids and against each channel's lastUpdate; -1 matches the prepended
     * All entry and turns channel filtering off.
     */
    public long selectedChannelId = -1;
    public RecyclerView channelGrid = null;
    public ChannelListAdapter channelAdapter = null;
    public RecyclerView genresList = null;
    public GenreListAdapter genreAdapter = null;
    public RecyclerItemDivider gridDivider = null;
    public View loadingView = null;

    public final ChannelListObserver channelsObserver = new ChannelListObserver(this, 0);
    public final ChannelListObserver genresObserver = new ChannelListObserver(this, 1);
    public boolean dataLoaded = false;
    /**
     * Position of the marked genre in the last submitted list; stays 0 when no entry matches.
     */
    public int selectedGenreIndex = 0;

    /**
     * Copies every genre so the marks set below never touch the caller's objects. With
     * updateSelection true an All entry with id -1 is put first; onGenreClick passes false because
     * the current list already holds that entry.
     */
    public final void applyGenreList(List<GenreDataModel> newList, boolean updateSelection)
    {
        List<GenreDataModel> genreData = new ArrayList<>();
        if (updateSelection)
            genreData.add(0, new GenreDataModel(R.drawable.ref_ic_genres_all, -1L, getString(R.string.epg_genres_all), Color.parseColor("#F2B702")));
        if (newList != null)
        {
            for (final GenreDataModel genre : newList)
                genreData.add(new GenreDataModel(genre));
        }

        // When the list has only the All entry or is empty, the selection falls back to -1, so the
        // All entry (if present) is marked.
        if (genreData.size() <= 1)
            selectedChannelId = -1L;

        selectedGenreIndex = 0;

        // Only the entry whose id equals selectedChannelId is marked visible. For example,
        // [All(-1), News(5), Sports(7)] with selection 7 marks Sports and sets the index to 2.
        for (int i = 0; i < genreData.size(); i++)
        {
            GenreDataModel genre = genreData.get(i);
            genre.visible = genre.id == selectedChannelId;

            if (genre.visible)
                selectedGenreIndex = i;
        }

        genreAdapter.submitList(genreData, new ChannelListScroller(this, 1));
    }

    public final void applyChannelList(List<ChannelDataModel> newList)
    {
        // Matching channels are copied into a fresh list so the adapter receives a new list each
        // time.
        List<ChannelDataModel> channelData = new ArrayList<>();
        if (newList != null && !newList.isEmpty())
        {
            for (final ChannelDataModel channel : newList)
            {
                // With selection 5, only channels whose lastUpdate is 5 are kept; with -1 every
                // channel is kept.
                if (channel.lastUpdate == selectedChannelId || selectedChannelId == -1)
                    channelData.add(new ChannelDataModel(channel));
            }
        }

        final boolean noChannels = channelData.isEmpty();
        // The loading view is shown whenever the filtered result is empty, including when a
        // selected genre has no matching channels.
        if (loadingView != null)
            loadingView.setVisibility(noChannels ? View.VISIBLE : View.GONE);

        channelAdapter.submitList(channelData, new ChannelListScroller(this, 0));
    }

    @Override
    public final void onGenreClick(GenreDataModel genre)
    {
        // Clicking the already selected genre does nothing, which avoids resubmitting identical
        // lists.
        if (selectedChannelId == genre.id)
            return;
        selectedChannelId = genre.id;

        applyGenreList(genreAdapter.getCurrentList(), false);
        // Channels are re-filtered from the application-wide LiveData value, not from the
        // adapter's current list. Otherwise channels dropped by the previous genre filter would be
        // missing.
        applyChannelList((List) CoreApplication.instance.channels.getValue());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapters are built once per fragment instance. They are reattached on each view
        // creation and released only in onDestroy.
        channelAdapter = new ChannelListAdapter();
        channelAdapter.setHasStableIds(true);

        genreAdapter = new GenreListAdapter();
        genreAdapter.setHasStableIds(true);
        genreAdapter.highlightSelection = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.ref_layout_channel_list, container, false);

        channelGrid = view.findViewById(R.id.channelListGrid);

        genresList = view.findViewById(R.id.channelListGenres);

        loadingView = view.findViewById(R.id.channelListLoading);

        if (channelGrid != null)
        {
            channelGrid.setAdapter(channelAdapter);
            // With no item animator, resubmitted lists replace rows without change animations.
            channelGrid.setItemAnimator(null);
            channelGrid.setHasFixedSize(true);

            if (gridDivider != null)
                channelGrid.addItemDecoration(gridDivider);
        }

        if (genresList != null)
        {
            genresList.setAdapter(genreAdapter);

            genresList.addItemDecoration(null);
        }

        // Both observers are passed back in onDestroyView, so registration lives exactly as long as the
        // created view.
        CoreApplication.instance.genres.observeForever(genresObserver);
        CoreApplication.instance.channels.observeForever(channelsObserver);

        return view;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Listeners are set in onResume and cleared in onPause, so clicks reach this fragment only between
        // the two.
        channelAdapter.fragment = this;
        genreAdapter.clickTargetFragment = this;
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        channelAdapter.fragment = null;
        genreAdapter.clickTargetFragment = null;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();

        CoreApplication.instance.channels.removeObserver(channelsObserver);
        CoreApplication.instance.genres.removeObserver(genresObserver);

        if (channelGrid != null)
        {
            // The adapter is detached because it outlives this view and would otherwise keep
            // referencing the destroyed grid.
            channelGrid.setAdapter(null);

            if (gridDivider != null)
                channelGrid.removeItemDecoration(gridDivider);
        }

        if (genresList != null)
        {
            genresList.setAdapter(null);

            genresList.removeItemDecoration(null);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        //release the adapters
        genreAdapter = null;
        channelAdapter = null;
        gridDivider = null;
    }

    /**
     * Empty here; it is not final, so subclasses can react to channel clicks.
     */
    @Override
    public void onChannelClick(ChannelDataModel channel) {
    }
}
