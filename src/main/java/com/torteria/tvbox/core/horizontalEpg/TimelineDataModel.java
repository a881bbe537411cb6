/*
 * Immutable value for one timeline slot: its start time in epoch milliseconds, which is also its
 * stable id, and its width in pixels.
 */
package com.torteria.tvbox.core.horizontalEpg;

import com.torteria.tvbox.common.DataModel;

import java.util.Objects;

public class TimelineDataModel implements DataModel {
    public final long startTime;

    public final int width;

    public TimelineDataModel(int width, long startTime) {
        this.startTime = startTime;
        this.width = width;
    }

    @Override
    public final long getStableId() {
        return startTime;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimelineDataModel)) return false;
        TimelineDataModel viewModel = (TimelineDataModel) o;
        // Width counts too, so two slots with the same start but different widths share an id yet
        // are not equal; hashCode uses the same two fields.
        return startTime == viewModel.startTime && width == viewModel.width;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(startTime, width);
    }
}
