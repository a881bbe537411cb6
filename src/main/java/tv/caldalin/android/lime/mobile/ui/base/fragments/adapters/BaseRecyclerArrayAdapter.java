/*
 * Keeps its own copy of the items, taken at construction or in setList, and reports every change
 * to the RecyclerView. Appends and prepends send range notices; replacing the list or switching
 * mode sends a full refresh. Subclasses supply the view holders and can pick a row layout from
 * mCurMode.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list, laid out for a phone or a tablet row.
 */
public abstract class BaseRecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public enum AdapterMode {
        PHONE,
        TABLET
    }

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected final Resources mRes;
    protected final int mResource;
    protected List<T> mItems;
    protected AdapterMode mCurMode = AdapterMode.PHONE;

    public BaseRecyclerArrayAdapter(Context context, int resource, List<T> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mRes = context.getResources();
        mResource = resource;
        // Copies the list, so later changes to the caller's list do not reach the adapter. A null
        // list gives an empty adapter.
        mItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /**
     * @return the item at the position, or null outside the list
     */
    public T getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    public void addAll(List<T> items) {
        // Read before the append. With 3 items and 2 added, rows 3 and 4 are announced as
        // inserted.
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void addAllInBeginning(List<T> items) {
        mItems.addAll(0, items);
        notifyItemRangeInserted(0, items.size());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller that changes it must notify the
     * adapter.
     */
    public List<T> getItems() {
        return mItems;
    }

    public void setList(List<T> items) {
        mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public AdapterMode getCurMode() {
        return mCurMode;
    }

    public void setCurMode(AdapterMode mode) {
        mCurMode = mode;
        notifyDataSetChanged();
    }
}
