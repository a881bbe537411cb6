/*
 * Loads channel categories through the base list loader and puts a built-in "all channels" row in
 * front of them. initViews builds that list, passes it to the content filters manager and then to
 * the adapter, and makes sure at least one row is selected. checkFilterId and checkNoSelection
 * keep "all" and the real categories from being selected together, and only flip the items'
 * selected flags. getSelectedItemIds turns those flags into the ids of the selection.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.sdk.sdp.objects.ChannelSubject;

/**
 * The channel categories (R.id.lvCategories), headed by "all channels" (id ALL_ID); several
 * categories may be chosen at once, and choosing none chooses all. The choice starts from the
 * one kept in the content filters.
 */
public abstract class BaseCategoriesFragment extends BaseListLoaderFragment<List<ChannelSubjectDomain>>
        implements AdapterView.OnItemClickListener {

    /**
     * The "all channels" row uses id 0, so any category whose id is 0 would count as "all" in
     * checkFilterId and getSelectedItemIds.
     */
    public static final long ALL_ID = 0;

    protected CategoriesAdapter mAdapter;

    public BaseCategoriesFragment(IFrame frame) {
        super(frame);
    }

    /**
     * Opens a screen beside the categories.
     */
    public abstract void insertFragment(BaseFragment fragment);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the loader is restarted, because initViews writes into
        // mAdapter.
        mAdapter = new CategoriesAdapter();
        ListView list = getView().findViewById(R.id.lvCategories);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        // restartLoader drops any earlier result and loads again each time the activity is
        // created.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    protected void initViews(int token, List<ChannelSubjectDomain> data) {
        // A fresh list is built on each load, and "all channels" is always at index 0, which
        // checkNoSelection relies on. A null result leaves just that one row.
        List<ChannelSubjectDomain> items = new ArrayList<>();
        ChannelSubject all = new ChannelSubject();
        all.setId(ALL_ID);
        all.setName(getString(R.string.mobile10_all_channels));
        items.add(new ChannelSubjectDomain(all));
        if (data != null) {
            items.addAll(data);
        }
        // The filters manager gets the same item objects the adapter shows, before the default
        // selection below is applied.
        BaseApp.getInstance().getContentFiltersManager().setSelectedCategories(items);
        mAdapter.setItems(items);
        // If nothing is selected after the filters manager has had the list, the "all" row becomes
        // selected.
        checkNoSelection();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Choosing "all channels" clears the categories chosen, and choosing a category clears "all
     * channels".
     */
    protected void checkFilterId(ChannelSubjectDomain chosen) {
        // For example, choosing the category with id 7 deselects only the "all" row, while
        // choosing "all" deselects every other row. The chosen item itself is never changed here,
        // so the caller sets its own state.
        boolean isAll = chosen.subject.getId() == ALL_ID;
        for (ChannelSubjectDomain item : mAdapter.items) {
            if (item != chosen && (isAll || item.subject.getId() == ALL_ID)) {
                item.setSelected(false);
            }
        }
    }

    /**
     * With nothing chosen, "all channels" is.
     */
    protected void checkNoSelection() {
        for (ChannelSubjectDomain item : mAdapter.items) {
            if (item.isSelected()) {
                return;
            }
        }
        // The items list starts empty, so this guard covers a call made before initViews has set
        // any items.
        if (!mAdapter.items.isEmpty()) {
            mAdapter.items.get(0).setSelected(true);
        }
    }

    /**
     * The category list: each row checked when chosen.
     */
    public class CategoriesAdapter extends BaseAdapter {

        private List<ChannelSubjectDomain> items = new ArrayList<>();

        /**
         * Keeps the caller's list rather than a copy, so selection changes made through the
         * adapter change those same objects.
         */
        void setItems(List<ChannelSubjectDomain> items) {
            this.items = items;
        }

        /**
         * For example, if "all" (0) is unselected and 3 and 7 are selected, the result is [3, 7].
         * If only "all" is selected, the result is [0]. Ids come out in list order.
         */
        public long[] getSelectedItemIds() {
            List<Long> ids = new ArrayList<>();
            for (ChannelSubjectDomain item : items) {
                if (item.isSelected()) {
                    ids.add(item.subject.getId());
                }
            }
            long[] result = new long[ids.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = ids.get(i);
            }
            return result;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).subject.getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so the root of the row layout must be a
            // CheckedTextView or this cast fails.
            CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.list_item_mobile10_category, parent, false));
            row.setText(items.get(position).subject.getName());
            row.setChecked(items.get(position).isSelected());
            return row;
        }
    }
}
