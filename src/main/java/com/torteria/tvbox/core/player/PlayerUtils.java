/*
 * Builds the per-grid track lists from one mixed TrackDataModel list. Audio and subtitle lists are
 * filtered by type, and the video list expands each group into one item per format, led by a
 * single automatic item. Video selection depends on CoreApplication state read at call time: when
 * hasSubtitleTrack is false the automatic item is selected, otherwise the item whose format id
 * matches the current format. getTracksForFormat recomputes that selection on an existing video
 * list for a given format. Every method returns a new, possibly empty list and never null.
 */
package com.torteria.tvbox.core.player;

import android.text.TextUtils;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayerUtils
{
    /**
     * Null or empty input yields an empty list; each audio item is added as a new model built from
     * the original.
     */
    public static ArrayList<TrackDataModel> getAudioTracks(List<TrackDataModel> tracks)
    {
        ArrayList<TrackDataModel> list = new ArrayList<>();

        if (tracks == null || tracks.isEmpty())
        {
            return list;
        }

        for (TrackDataModel track : tracks)
        {
            if (track.type == TrackDataModel.Type.AUDIO)
            {
                list.add(new TrackDataModel(track));
            }
        }

        return list;
    }

    /**
     * Works like getAudioTracks, but keeps SUBTITLES items.
     */
    public static ArrayList<TrackDataModel> getSubtitleTracks(List<TrackDataModel> tracks)
    {
        ArrayList<TrackDataModel> list = new ArrayList<>();

        if (tracks == null || tracks.isEmpty())
        {
            return list;
        }

        for (TrackDataModel track : tracks)
        {
            if (track.type == TrackDataModel.Type.SUBTITLES)
            {
                list.add(new TrackDataModel(track));
            }
        }

        return list;
    }

    public static ArrayList<TrackDataModel> getVideoTracks(List<TrackDataModel> tracks)
    {
        ArrayList<TrackDataModel> list = new ArrayList<>();

        if (tracks == null || tracks.isEmpty())
        {
            return list;
        }

        CoreApplication application = CoreApplication.instance;
        // Read once, so every item is compared against the same current format.
        Format format = (Format) application.videoFormat.getValue();
        final boolean subtitle = application.hasSubtitleTrack();
        boolean autoAdded = false;

        for (TrackDataModel track : tracks)
        {
            if (track.type != TrackDataModel.Type.VIDEO || track.trackGroup == null)
            {
                continue;
            }

            int groupLength = track.trackGroup.length;
            if (groupLength == 0)
            {
                continue;
            }

            // The automatic item is built from the first usable video group, with index -1, and is
            // added only once. Example: groups of 3 and 2 formats give 1 + 3 + 2 = 6 items.
            if (!autoAdded)
            {
                TrackDataModel autoItem = new TrackDataModel(track, -1, true);
                autoItem.selected = !subtitle;
                list.add(autoItem);

                autoAdded = true;
            }

            for (int i = 0; i < groupLength; i++)
            {
                TrackDataModel model = new TrackDataModel(track, i, false);

                // Without a current format, no fixed item is selected, even when the automatic
                // item is not selected either.
                if (subtitle && format != null && TextUtils.equals(track.trackGroup.getFormat(i).id, format.id))
                {
                    model.selected = true;
                }
                list.add(model);
            }
        }

        return list;
    }

    public static ArrayList<TrackDataModel> getTracksForFormat(List<TrackDataModel> tracks, Format format)
    {
        ArrayList<TrackDataModel> list = new ArrayList<>();

        if (tracks == null || tracks.isEmpty())
        {
            return list;
        }

        final boolean subtitle = CoreApplication.instance.hasSubtitleTrack();

        for (TrackDataModel track : tracks)
        {
            // Each item is rebuilt with its own index and auto flag, and every selection is reset
            // before it is recomputed.
            TrackDataModel model = new TrackDataModel(track, track.trackIndex, track.auto);
            if (track.auto)
            {
                model.selected = !subtitle;
                list.add(model);
                continue;
            }

            model.selected = false;

            TrackGroup trackGroup = model.trackGroup;
            // Items without a track group are kept but stay unselected.
            if (trackGroup == null)
            {
                list.add(model);
                continue;
            }

            // Whenever hasSubtitleTrack is true, format must be non-null, because its id is read
            // here for each item that has a group.
            if (subtitle && TextUtils.equals(trackGroup.getFormat(track.trackIndex).id, format.id))
            {
                model.selected = true;
            }
            list.add(model);
        }

        return list;
    }
}
