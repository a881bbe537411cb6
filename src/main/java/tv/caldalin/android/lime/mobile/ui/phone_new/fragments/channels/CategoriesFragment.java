/*
 * Shows the channel subject categories that ChannelSubjectLoader loads and lets the user toggle
 * them on and off. Each tap flips the tapped item's selection, redraws the list and posts the
 * resulting set of selected ids on the shared bus as a SelectedCategoryChannelEvent, so listeners
 * can filter channels by it. Fragments opened from here replace the inner frame of the tablet
 * activity's parent container.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.content.Loader;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.SelectedCategoryChannelEvent;
import tv.caldalin.android.lime.mobile.loaders.async.ChannelSubjectLoader;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseCategoriesFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

public class CategoriesFragment extends BaseCategoriesFragment {

    public static BaseFragment newInstance() {
        return new CategoriesFragment();
    }

    public CategoriesFragment(){
        super(IFrame.NO_ACTIONS);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdLayout = R.layout.fragment_tablet_menu_categories;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // checkFilterId sees the item before its selection flips and checkNoSelection sees it
        // after, so keep this order when changing the toggle.
        ChannelSubjectDomain channelSubjectDomain = (ChannelSubjectDomain) mAdapter.getItem(position);
        checkFilterId(channelSubjectDomain);
        channelSubjectDomain.setSelected(!channelSubjectDomain.isSelected());
        checkNoSelection();
        // Without this refresh the rows keep showing the old selection state.
        mAdapter.notifyDataSetChanged();
        // The ids are read after the toggle and checkNoSelection, so the event carries the final
        // selection, not the one before the tap.
        sendEventByContentFragment(mAdapter.getSelectedItemIds());
    }

    @Override
    protected void initViews(int token, List<ChannelSubjectDomain> data) {
        super.initViews(token, data);
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        mContextCaster.castTablet().replaceParentContainerInnerFrame(fragment);
    }

    @Override
    public Loader<List<ChannelSubjectDomain>> onCreateLoader(int id, Bundle args) {
        return new ChannelSubjectLoader(mContext);
    }

    /**
     * Every tap posts a new event, even when the selected set ends up unchanged.
     */
    private void sendEventByContentFragment(long[] selectedItemIds) {
        SelectedCategoryChannelEvent event = new SelectedCategoryChannelEvent(selectedItemIds);
        BusProvider.getInstanceBus().post(event);
    }
}
