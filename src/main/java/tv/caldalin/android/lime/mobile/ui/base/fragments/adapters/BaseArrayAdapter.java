package tv.caldalin.android.lime.mobile.ui.base.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

/**
 * An ArrayAdapter whose rows are inflated by the subclass with mInflater.
 */
public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    protected final LayoutInflater mInflater;

    public BaseArrayAdapter(Context context, int resource, T[] items) {
        super(context, resource, items);
        mInflater = LayoutInflater.from(context);
    }
}
