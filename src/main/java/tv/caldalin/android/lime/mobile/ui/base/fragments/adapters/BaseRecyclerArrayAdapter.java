package tv.caldalin.android.lime.mobile.ui.base.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items, each shown in the item layout (mResource).
 */
public abstract class BaseRecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final LayoutInflater mInflater;
    protected final int mResource;
    private List<T> mList = new ArrayList<>();

    public BaseRecyclerArrayAdapter(Context context, int resource, List<T> data) {
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        if (data != null) {
            mList = data;
        }
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * @return the item at the position, or null for a position outside the list
     */
    public T getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    public void setList(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void setContent(List<T> list) {
        setList(list);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
