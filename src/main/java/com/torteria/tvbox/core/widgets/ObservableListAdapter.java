package com.torteria.tvbox.core.widgets;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.models.DiffItemCallback;

import java.util.List;

/**
 * ListAdapter that reports its item count to an attached VerticallyCenteredGrid.
 */
public abstract class ObservableListAdapter<T, VH extends RecyclerView.ViewHolder> extends ListAdapter<T, VH>
{
    public VerticallyCenteredGrid observedGrid = null;

    public ObservableListAdapter(final DiffItemCallback diff)
    {
        super(diff);
    }

    @Override
    public final void s(final List<T> newItems)
    {
        final VerticallyCenteredGrid observedGrid = this.observedGrid;
        if (observedGrid != null)
        {
            // itemCount is updated even for an empty list. onItemCountChanged runs only for
            // non-empty lists. newItems must be non-null while a grid is attached.
            observedGrid.itemCount = newItems.size();
            if (!newItems.isEmpty())
                observedGrid.onItemCountChanged(newItems.size());
        }
    }
}
