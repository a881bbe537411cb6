/*
 * Channel model extended with the laid-out event list and total pixel width produced by
 * CoreMiveFenFragment. Equality covers both fields, so DiffUtil sees layout changes. The nested
 * callback matches rows by channel id and sends a Bundle payload holding only the changed events
 * or width.
 */
package com.torteria.tvbox.core.horizontalEpg;

import android.os.Bundle;

import androidx.recyclerview.widget.DiffUtil;

import com.torteria.tvbox.models.ChannelDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MiveFenChannelDataModel
        extends ChannelDataModel
{
    /**
     * Holds MiveFenDataModel items, including padding events. getChangePayload casts it to
     * ArrayList, so it must be an ArrayList.
     */
    public List events;
    public int totalGridWidth;

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof MiveFenChannelDataModel)) return false;

        MiveFenChannelDataModel other = (MiveFenChannelDataModel) obj;

        // Base-class equality plus the events list and the width; two copies of one channel with
        // different layouts are unequal.
        return super.equals(obj)
            && Objects.equals(events, other.events)
            && totalGridWidth == other.totalGridWidth;
    }

    @Override
    public final int hashCode()
    {
        return Objects.hash(super.hashCode(), events, totalGridWidth);
    }

    public MiveFenChannelDataModel(ChannelDataModel other)
    { super(other); }

    public static class CoreMiveFenChannelDataModelCallback extends DiffUtil.ItemCallback<MiveFenChannelDataModel>
    {
        @Override
        public final boolean areContentsTheSame(MiveFenChannelDataModel oldItem, MiveFenChannelDataModel newItem)
        { return Objects.equals(oldItem, newItem); }

        @Override
        public final boolean areItemsTheSame(MiveFenChannelDataModel oldItem, MiveFenChannelDataModel newItem)
        { return oldItem.id == newItem.id; }

        @Override
        public final Object getChangePayload(MiveFenChannelDataModel oldItem, MiveFenChannelDataModel newItem)
        {
            // When neither field differs, for example when only base channel fields changed, the
            // new item itself is returned instead of an empty Bundle.
            Bundle diff = new Bundle();

            if (!Objects.equals(oldItem.events, newItem.events))
                diff.putParcelableArrayList("events", (ArrayList<MiveFenDataModel>) newItem.events);

            if (oldItem.totalGridWidth != newItem.totalGridWidth)
                diff.putInt("total_grid_width", newItem.totalGridWidth);

            if (diff.isEmpty()) return newItem;
            return diff;
        }
    }
}
