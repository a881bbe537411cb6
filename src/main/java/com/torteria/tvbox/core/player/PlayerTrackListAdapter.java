/*
 * Displays TrackDataModel items in a RecyclerView through ListAdapter diffing and turns a click on
 * an item into a track selection on the application's media3 player. Each view holder keeps the
 * model it last bound, and onClick reads it. For video items, onClick sets or clears an override
 * on the video renderer. For audio and subtitle items, it first stores the chosen language in the
 * application settings and then overrides or disables the matching renderer. Focus changes toggle
 * a bold title, and bind fills in the title, the activated state and at most one flag icon.
 */
package com.torteria.tvbox.core.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.models.DiffItemCallback;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.torteria.tvbox.player.models.TrackDataModel;
import com.torteria.tvbox.player.utils.LangUtils;

import java.util.List;
import java.util.Locale;

import mv.medianet.app.android.R;

import app.util2.EncoderHelper;

public class PlayerTrackListAdapter extends androidx.recyclerview.widget.ListAdapter<TrackDataModel, PlayerTrackListAdapter.PlayerTrackListViewHolder>
{
    public PlayerTrackListAdapter()
    {
        super(new DiffItemCallback<>());
    }

    @Override
    public final long getItemId(int position)
    {
        // Returns the model's own id, which keeps item ids stable for the adapters that turn
        // stable ids on.
        return getItem(position).id;
    }

    @Override
    public final void onBindViewHolder(PlayerTrackListViewHolder holder, int position)
    {
        holder.bind(getItem(position));
    }

    @Override
    public final void onBindViewHolder(PlayerTrackListViewHolder holder, int position, List payloads)
    {
        // With no payloads a full bind runs; otherwise each payload is cast to TrackDataModel and
        // bound in order, so the last payload becomes the holder's model.
        if (payloads.isEmpty())
        {
            holder.bind(getItem(position));
        }
        else
        {
            for (Object data : payloads)
            {
                holder.bind((TrackDataModel) data);
            }
        }
    }

    @Override
    public final PlayerTrackListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View convertView = EncoderHelper.inflateView(parent, R.layout.item_track_dialog, parent, false);
        PlayerTrackListViewHolder viewHolder = new PlayerTrackListViewHolder(convertView);

        viewHolder.titleView = null;
        viewHolder.iconView = null;

        viewHolder.titleView = convertView.findViewById(R.id.dialogTrackItemTitle);
        viewHolder.iconView = convertView.findViewById(R.id.dialogTrackItemIcon);

        // The holder is both the click and the focus listener of its item view, so all input goes
        // through the model it last bound.
        convertView.setOnClickListener(viewHolder);
        convertView.setOnFocusChangeListener(viewHolder);

        return viewHolder;
    }

    public class PlayerTrackListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener
    {
        public PlayerTrackListViewHolder(View itemView)
        {
            super(itemView);
        }

        public TextView titleView;
        public ImageView iconView;

        /**
         * The item last bound; onClick reads it, so bind must have run before the view can be
         * clicked.
         */
        public TrackDataModel model;

        @Override
        public final void onClick(View v)
        {
            TrackDataModel trackData = model;
            // Video items only change the track override; unlike audio and subtitles, no language
            // is stored in settings.
            if (trackData.type == TrackDataModel.Type.VIDEO)
            {
                CoreApplication application = CoreApplication.instance;
                TrackGroup trackGroup = trackData.trackGroup;
                int trackIndex = trackData.trackIndex;
                boolean auto = trackData.auto;

                TVBoxPlayer tvPlayer = application.player;

                // Each missing piece of player state ends the click silently, with no change.
                if (tvPlayer == null || tvPlayer.exoPlayer == null)
                {
                    return;
                }

                MappingTrackSelector trackSelector = tvPlayer.trackSelector;

                if (trackSelector == null || trackGroup == null)
                {
                    return;
                }

                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

                if (mappedTrackInfo == null)
                {
                    return;
                }

                // Only the first video renderer whose non-empty group array holds an equal
                // TrackGroup is changed; renderers without a match are skipped.
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++)
                {
                    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);

                    if (trackGroupArray.length == 0 || tvPlayer.exoPlayer.getRendererType(i) != C.TRACK_TYPE_VIDEO)
                    {
                        continue;
                    }

                    TrackGroup matchedGroup = null;
                    for (int j = 0; j < trackGroupArray.length; j++)
                    {
                        if (trackGroupArray.get(j).equals(trackGroup))
                        {
                            matchedGroup = trackGroupArray.get(j);
                            break;
                        }
                    }

                    if (matchedGroup == null)
                    {
                        continue;
                    }

                    int groupLength = matchedGroup.length;
                    // The automatic item carries index -1, which passes this check and takes the
                    // auto branch below, so it never reaches TrackSelectionOverride. For a group
                    // of length 3, index 3 is logged and nothing changes.
                    if (trackIndex >= groupLength)
                    {
                        Log.e("TVBoxPlayer", "selectVideoTrack: Bad format index. Current length: " + groupLength + ", given index: " + trackIndex);
                        return;
                    }

                    DefaultTrackSelector.Parameters.Builder builder = tvPlayer.trackSelector.buildUponParameters();
                    if (auto)
                    {
                        // Automatic quality: drop any fixed override for this group
                        builder.clearOverride(matchedGroup);
                    }
                    else
                    {
                        TrackSelectionOverride override = new TrackSelectionOverride(matchedGroup, trackIndex);
                        builder.addOverride(override);
                    }
                    // The parameters are applied at once and the method returns, so at most one
                    // renderer is updated.
                    tvPlayer.trackSelector.setParameters(builder);
                    return;
                }
                return;
            }

            // Audio and subtitle choices are saved before the player is touched, so the language
            // is recorded even when no player exists.
            final CoreApplication application = CoreApplication.instance;

            boolean sound = trackData.type == TrackDataModel.Type.AUDIO;
            TrackGroup trackGroup = trackData.trackGroup;

            if (application.currentItem != null)
            {
                if (trackGroup != null)
                {
                    if (application.currentItem.hasChannel())
                    {
                        String languageName = LangUtils.getLanguageName(trackGroup, null);
                        application.settings.setChannelLanguage(application.currentItem.getItemId(), languageName, sound);
                    }
                    else if (application.currentItem.hasVodItem())
                    {
                        PCSettings settings = application.settings;
                        long vodItemId = application.currentItem.vodItem.refId;
                        String languageName = LangUtils.getLanguageName(trackGroup, null);
                        // Example: a subtitle choice for VOD item 42 is stored under
                        // vodItemSubtLanguage_42, and an audio choice under vodItemLanguage_42.
                        String key = (sound ? "vodItemLanguage" : "vodItemSubtLanguage") + "_" + vodItemId;
                        settings.storage.put(languageName, key);
                    }
                    else
                    {
                        Log.w("TVBoxCore", "Which type is this?!");
                    }
                }
                else if (!sound)
                {
                    // Reached only by subtitle items without a track group, the choice of no
                    // subtitles; the literal "---" is saved. An audio item without a group saves
                    // nothing.
                    if (application.currentItem.hasChannel())
                    {
                        application.settings.setChannelLanguage(application.currentItem.getItemId(), "---", sound);
                    }
                    else if (application.currentItem.hasVodItem())
                    {
                        application.settings.setChannelLanguage(application.currentItem.vodItem.refId, "---", sound);
                    }
                    else
                    {
                        Log.w("TVBoxCore", "Which type is this?!");
                    }
                }
            }

            TVBoxPlayer tvPlayer = application.player;

            if (tvPlayer == null || tvPlayer.exoPlayer == null)
            {
                return;
            }

            MappingTrackSelector trackSelector = tvPlayer.trackSelector;

            if (trackSelector == null)
            {
                return;
            }

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

            if (mappedTrackInfo == null)
            {
                return;
            }

            int numRenderers = mappedTrackInfo.getRendererCount();
            // Audio items map to audio renderers and every other item that reaches here maps to
            // text renderers.
            int renderersType = sound ? C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_TEXT;

            // Only the first renderer of the wanted type with at least one group is handled; the
            // break at the end of each path stops the loop there.
            for (int i = 0; i < numRenderers; i++)
            {
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);

                if (trackGroupArray.length < 1)
                {
                    continue;
                }

                int rendererType = tvPlayer.exoPlayer.getRendererType(i);
                if (renderersType != rendererType)
                {
                    continue;
                }

                if (trackGroup == null)
                {
                    // Only subtitles can be switched off
                    if (!sound)
                    {
                        // Disabling the renderer turns subtitles off without removing any
                        // override; a later subtitle choice enables it again below.
                        DefaultTrackSelector selector = tvPlayer.trackSelector;
                        DefaultTrackSelector.Parameters.Builder builder = selector.buildUponParameters();
                        builder.setRendererDisabled(i, true);
                        selector.setParameters(builder);
                    }
                    break;
                }

                // Every equal group in the array gets its own pass, and each pass clears earlier
                // overrides of this type, so the last match is the one that remains.
                for (int j = 0; j < trackGroupArray.length; j++)
                {
                    if (trackGroup.equals(trackGroupArray.get(j)))
                    {
                        DefaultTrackSelector selector = tvPlayer.trackSelector;
                        DefaultTrackSelector.Parameters.Builder builder = selector.buildUponParameters();
                        builder.clearOverridesOfType(renderersType);
                        // The override always picks track 0 of the group, whatever trackIndex the
                        // model holds, and enabling the renderer undoes an earlier choice to turn
                        // subtitles off.
                        TrackSelectionOverride override = new TrackSelectionOverride(trackGroup, 0);
                        builder.addOverride(override);
                        builder.setRendererDisabled(i, false);
                        selector.setParameters(builder);
                    }
                }
                break;
            }
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus)
        {
            TextView view = titleView;
            if (hasFocus)
            {
                // Bold is applied on top of the current typeface; when focus is lost, a NORMAL
                // typeface is derived from it to drop the bold style.
                view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
            }
            else
            {
                view.setTypeface(android.graphics.Typeface.create(view.getTypeface(), android.graphics.Typeface.NORMAL), android.graphics.Typeface.NORMAL);
            }
        }

        public final void bind(TrackDataModel trackModel)
        {
            model = trackModel;

            View itemView = this.itemView;
            Context context = itemView.getContext();

            // The first character is upper-cased with the default locale, so a label such as
            // "english" shows as "English"; a null or empty label shows as empty text.
            String language = trackModel.getLabel(context);
            if (TextUtils.isEmpty(language))
            {
                language = "";
            }
            else
            {
                language = language.substring(0, 1).toUpperCase(Locale.getDefault()) + language.substring(1);
            }

            titleView.setText(language);
            // The selected flag is shown through the view's activated state.
            itemView.setActivated(model.selected);

            int category = model.flags;

            ImageView icon = iconView;
            // Only one icon is shown, and the bits are tested in the order 2, 4, 8, 1. Flags of 6
            // therefore show the bit-2 icon and ignore bit 4; with none of these bits set the icon
            // is hidden.
            if ((category & 2) > 0)
            {
                icon.setImageResource(R.drawable.ic_visually_impaired);
                icon.setVisibility(View.VISIBLE);
            }
            else if ((category & 4) > 0)
            {
                icon.setImageResource(R.drawable.ic_surround_sound);
                icon.setVisibility(View.VISIBLE);
            }
            else if ((category & 8) > 0)
            {
                icon.setImageResource(R.drawable.ic_dolby_logo);
                icon.setVisibility(View.VISIBLE);
            }
            else if ((category & 1) > 0)
            {
                icon.setImageResource(R.drawable.ic_hard_of_hearing);
                icon.setVisibility(View.VISIBLE);
            }
            else
            {
                icon.setVisibility(View.GONE);
            }
        }
    }
}
