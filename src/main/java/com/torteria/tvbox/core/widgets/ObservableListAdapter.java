package com.torteria.tvbox.core.widgets;

import androidx.annotation.NonNull;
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
    public final void onCurrentListChanged(@NonNull final List<T> previousItems, @NonNull final List<T> newItems)
    {
        final VerticallyCenteredGrid observedGrid = this.observedGrid;
        if (observedGrid != null)
        {
            // rowCount is updated even for an empty list. updateHeight runs only for
            // non-empty lists. newItems must be non-null while a grid is attached.
            observedGrid.rowCount = newItems.size();
            if (!newItems.isEmpty())
                observedGrid.updateHeight(newItems.size());
        }
    }
}
