/*
 * Wraps one Media3 TrackGroup as a list item for the player option pages, classifying it as video,
 * audio, subtitles or unknown from its formats' MIME types and packing a few format traits into
 * flags. A null group stands for the subtitles-off entry. The copy constructors derive entries for
 * one format in the group (trackIndex) or for automatic selection (auto), which getLabel turns
 * into display text.
 */
package com.torteria.tvbox.player.models;

import android.content.Context;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackGroup;

import com.torteria.tvbox.common.DataModel;
import com.torteria.tvbox.player.utils.LangUtils;

import java.util.Objects;

import mv.medianet.app.android.R;

public class TrackDataModel implements DataModel {

    public enum Type {
        VIDEO, AUDIO, SUBTITLES, UNKNOWN
    }

    public long id = 2147483647;
    public Type type = Type.UNKNOWN;
    public int flags = 0;
    public TrackGroup trackGroup = null;
    public boolean selected = false;

    public int trackIndex = -1;
    public boolean auto = false;

    public TrackDataModel(TrackGroup trackGroup, long Track) {
        this.trackGroup = trackGroup;

        this.id = Track;
        this.selected = false;
        this.flags = 0;

        // With no group to inspect, the entry is marked as subtitles with no flags, and getLabel
        // will return the subs_off string.
        if (trackGroup == null) {
            this.type = Type.SUBTITLES;
            return;
        }

        this.type = Type.UNKNOWN;

        // The first format with a recognized text, audio or video MIME type decides the type and
        // flags, and the loop returns at once; other formats are skipped, and if none is
        // recognized the type stays UNKNOWN.
        for (int i=0; i < trackGroup.length; i++) {
            Format format = trackGroup.getFormat(i);
            if (format == null) continue;

            String sampleMimeType = format.sampleMimeType;
            if (MimeTypes.isText(sampleMimeType)
                    || MimeTypes.APPLICATION_CEA608.equals(sampleMimeType)
                    || MimeTypes.APPLICATION_CEA708.equals(sampleMimeType)
                    || MimeTypes.APPLICATION_SUBRIP.equals(sampleMimeType)
                    || MimeTypes.APPLICATION_TTML.equals(sampleMimeType)
                    || MimeTypes.APPLICATION_TX3G.equals(sampleMimeType)
                    || MimeTypes.APPLICATION_MP4VTT.equals(sampleMimeType)
                    || MimeTypes.APPLICATION_MP4CEA608.equals(sampleMimeType)
                    || MimeTypes.APPLICATION_RAWCC.equals(sampleMimeType)
                    || MimeTypes.APPLICATION_VOBSUB.equals(sampleMimeType)
                    || MimeTypes.APPLICATION_PGS.equals(sampleMimeType)
                    || MimeTypes.APPLICATION_DVBSUBS.equals(sampleMimeType)) {
                // subtitles

                this.type = Type.SUBTITLES;

                // Either role bit in the format's roleFlags sets flag bit 1; having both set still
                // gives just 1.
                if ((format.roleFlags & 0x400) > 0) this.flags |= 1;
                if ((format.roleFlags & 0x800) > 0) this.flags |= 1;

                return;
            }
            else if (MimeTypes.isAudio(sampleMimeType)) {
                // audio

                this.type = Type.AUDIO;
                // Bit 8 marks the AC-3, E-AC-3 and DTS families, bit 4 marks more than two
                // channels, and bit 2 marks a role bit. For example, a six-channel E-AC-3 format
                // with no role flags gives flags 12.
                if (MimeTypes.AUDIO_AC3.equals(sampleMimeType)
                        || MimeTypes.AUDIO_E_AC3.equals(sampleMimeType)
                        || MimeTypes.AUDIO_E_AC3_JOC.equals(sampleMimeType)
                        || MimeTypes.AUDIO_DTS.equals(sampleMimeType)
                        || MimeTypes.AUDIO_DTS_HD.equals(sampleMimeType))
                    this.flags |= 8;
                if (format.channelCount != Format.NO_VALUE && format.channelCount > 2) this.flags |= 4;
                if ((format.roleFlags & 0x200) > 0) this.flags |= 2;

                return;
            }
            else if (MimeTypes.isVideo(sampleMimeType)) {
                // video

                this.type = Type.VIDEO;
                return;
            }
        }

    }

    public TrackDataModel(TrackDataModel model) {
        this.id = model.id;
        this.trackGroup = model.trackGroup;
        this.type = model.type;
        this.selected = model.selected;
        this.flags = model.flags;

        this.auto = model.auto;
        this.trackIndex = model.trackIndex;
    }

    /**
     * Same as the copy constructor, but it replaces trackIndex and auto while keeping id, group,
     * type, selection and flags.
     */
    public TrackDataModel(TrackDataModel model, int trackIndex, boolean auto) {
        this.id = model.id;
        this.trackGroup = model.trackGroup;
        this.type = model.type;
        this.selected = model.selected;
        this.flags = model.flags;

        this.auto = auto;
        this.trackIndex = trackIndex;
    }

    public final String getLabel(Context Context) {
        if (type == Type.VIDEO) {
            if (auto) return "Auto";

            // An index outside the group cannot be read, so it is reported as Unknown instead of
            // reaching getFormat.
            if ((trackIndex == -1) || (trackIndex >= trackGroup.length))
                return "Unknown";

            // The label goes by the largest threshold the height reaches. For example, 1088 gives
            // "Full HD, 1080p" and 700 gives "SD, 576p"; anything under 360, including
            // Format.NO_VALUE, gives "240p".
            int height = trackGroup.getFormat(trackIndex).height;
            if (height >= 2160) return "4k, 2160p";
            if (height >= 1080) return "Full HD, 1080p";
            if (height >= 720) return "HD, 720p";
            if (height >= 576) return "SD, 576p";
            if (height >= 480) return "SD, 480p";
            if (height >= 360) return "360p";

            return "240p";
        }

        if (trackGroup != null)
            return LangUtils.getLanguageName(trackGroup, Context);

        return Context.getString(R.string.subs_off);
    }

    @Override
    public final long getId() {
        return id;
    }

    public final Type getType() {
        return type;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) return false;

        if (!(obj instanceof TrackDataModel)) return false;

        TrackDataModel model = (TrackDataModel) obj;

        // Equality ignores type and flags, so two entries that differ only in flags compare equal;
        // hashCode uses the same five fields to stay consistent.
        if (id != model.id) return false;
        if (!Objects.equals(trackGroup, model.trackGroup)) return false;
        if (selected != model.selected) return false;

        if (trackIndex != model.trackIndex) return false;
        if (auto != model.auto) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(id, trackGroup, selected, trackIndex, auto);
    }

}
