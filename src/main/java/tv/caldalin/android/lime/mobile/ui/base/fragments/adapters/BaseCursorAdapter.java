/*
 * Adds two things to CursorAdapter: an inflater that subclasses use to build rows, and a
 * selected-row index they can read while binding.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * A list adapter over a cursor that remembers the selected row.
 */
public abstract class BaseCursorAdapter extends CursorAdapter {

    protected final LayoutInflater mInflater;
    /**
     * -1 means no row is selected. Setting the index does not refresh the list, so the caller must
     * notify the adapter itself.
     */
    protected int mSelectedItemPosition = -1;

    public BaseCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        mInflater = LayoutInflater.from(context);
    }

    public void setSelectedItemPosition(int position) {
        mSelectedItemPosition = position;
    }
}
