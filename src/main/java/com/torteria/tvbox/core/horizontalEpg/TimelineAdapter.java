/*
 * Turns a list of TimelineDataModel entries into the time-label cells of a horizontal
 * programme-guide timeline. ListAdapter compares submitted lists through DiffItemCallback, and
 * each item's start time also serves as its stable id. Binding sizes the label to the item's width
 * and prints the start as a time of day. Recycling clears the text so a reused cell never shows a
 * stale time.
 */
package com.torteria.tvbox.core.horizontalEpg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.models.DiffItemCallback;

import java.util.Date;

import mv.medianet.app.android.R;

import app.util2.EncoderHelper;

public class TimelineAdapter extends ListAdapter<TimelineDataModel, TimelineAdapter.TimelineViewHolder> {
    /**
     * Holds the label view and the item last bound to it; model is null when the bound position
     * had no item.
     */
    public class TimelineViewHolder extends RecyclerView.ViewHolder {
        public final TextView timeView;

        public TimelineDataModel model;

        public TimelineViewHolder(@NonNull View itemView) {
            super(itemView);
            this.timeView = itemView.findViewById(R.id.timelineItemTime);
        }
    }

    public TimelineAdapter() {
        super(new DiffItemCallback<>());
    }

    @Override
    public final long getItemId(int position) {
        // A position outside the current list yields NO_ID instead of an exception, because
        // getItem throws IndexOutOfBoundsException for such a position.
        TimelineDataModel item = null;
        try {
            item = getItem(position);
        } catch (IndexOutOfBoundsException ignored) {
        }
        return (item == null) ? RecyclerView.NO_ID : item.getStableId();
    }

    @NonNull
    @Override
    public final TimelineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = EncoderHelper.inflateView(parent, R.layout.adapter_item_hori_epg_timeline, parent, false);
        return new TimelineViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull TimelineViewHolder holder, int position) {
        TimelineDataModel item = null;
        try {
            item = getItem(position);
        } catch (IndexOutOfBoundsException ignored) {
        }

        holder.model = item;
        TextView timeView = holder.timeView;

        // A missing item leaves the label empty and its width untouched.
        if (item == null) {
            if (timeView != null) {
                timeView.setText(null);
            }
        } else {
            if (timeView != null) {
                ViewGroup.LayoutParams layoutParams = timeView.getLayoutParams();
                // The item's width is written straight into the layout params, so it is in pixels
                // and sets how far apart consecutive labels sit.
                layoutParams.width = item.width;
                timeView.setLayoutParams(layoutParams);
            }
            if (timeView != null) {
                TimelineDataModel data = holder.model;
                // The stable id is the start time in epoch milliseconds, so it is wrapped in a
                // Date and formatted as a time of day.
                final String formattedTime = DateUtils.formatTimeOfDay(new Date(data.getStableId()), false);
                timeView.setText(formattedTime);
            }
        }
    }

    @Override
    public final void onViewRecycled(@NonNull TimelineViewHolder holder) {
        TextView timeView = holder.timeView;
        if (timeView != null) {
            timeView.setText(null);
        }
    }
}
