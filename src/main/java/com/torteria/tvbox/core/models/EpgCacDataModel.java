/*
 * Extends an EPG item, which is passed to the superclass constructor, with display data: image
 * URLs, numbering, secondary start and end times, offsets, a recording flag, two click actions,
 * progress and styling values. Equality and hashing combine the superclass result with a fixed
 * subset of these fields, so items that differ only in the other fields compare equal.
 */
package com.torteria.tvbox.core.models;

import android.text.TextUtils;

import com.torteria.tvbox.models.EpgDataModel;

import java.util.Objects;

public class EpgCacDataModel extends EpgDataModel {

    /**
     * primaryAction and secondaryAction hold these values, and both take part in equality.
     */
    public enum ClickAction {
        PLAY_FROM_START,
        PLAY_LIVE,
        CONTINUE_BOOKMARK,
        GO_TO_DETAILS,
        NONE,
    }

    public String imageUrl;
    public String logoUrl;
    public String thumbnailUrl;
    public String posterUrl;
    public int channelNumber;
    public String title;
    public int seasonNumber;
    public int episodeNumber;
    public String startTime2;
    public String endTime2;
    public String subtitle;
    public int startOffset;
    public int endOffset;
    public boolean recording;
    public ClickAction primaryAction;
    public ClickAction secondaryAction;

    /**
     * Not part of equals or hashCode, so a change in progress alone leaves two items equal.
     */
    public float progressFraction;

    /* Set along with the fields above (EpgUtils.toEpgCacList) */
    public int statusTextRes;
    public String badge;
    public String durationText;
    public int progressColor;
    public int progressBackgroundColor;
    public boolean active;

    public EpgCacDataModel(EpgDataModel epgItem) {
        super(epgItem);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass never equals an instance of this
        // class, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EpgCacDataModel item = (EpgCacDataModel) o;

        // Images, season and episode numbers, progress and the styling fields are left out.
        // TextUtils.equals and Objects.equals both treat two nulls as equal.
        return startOffset == item.startOffset
                && endOffset == item.endOffset
                && recording == item.recording
                && TextUtils.equals(title, item.title)
                && channelNumber == item.channelNumber
                && Objects.equals(startTime2, item.startTime2)
                && Objects.equals(endTime2, item.endTime2)
                && Objects.equals(subtitle, item.subtitle)
                && primaryAction == item.primaryAction
                && secondaryAction == item.secondaryAction;
    }

    @Override
    public final int hashCode() {
        // Hashes the same fields that equals compares, so equal items always produce equal hashes.
        return Objects.hash(
                super.hashCode(),
                title,
                channelNumber,
                startTime2,
                endTime2,
                subtitle,
                startOffset,
                endOffset,
                recording,
                primaryAction,
                secondaryAction
        );
    }

}
