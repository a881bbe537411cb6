package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment;

/**
 * A settings screen listing values, the current one checked; picking one applies it. A screen
 * with no current value lists its values only.
 */
public abstract class BaseSettingsChoiceFragment extends BaseListFragment<String> {

    public BaseSettingsChoiceFragment(int titleResId) {
        this(IFrame.TABLET_CONTENT, titleResId);
    }

    public BaseSettingsChoiceFragment(IFrame frame, int titleResId) {
        super(frame);
        mResIdTitle = titleResId;
        mResIdLayout = R.layout.fragment_settings_choice;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mResIdLayout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoadingBlock();
        loadChoices();
    }

    /**
     * Reads the values and hands them to showChoices.
     */
    protected abstract void loadChoices();

    /**
     * @return the position of the current value, or -1 when there is none to check
     */
    protected int getChosen() {
        return -1;
    }

    protected void onChosen(int position) {
    }

    protected void showChoices(List<String> choices) {
        if (!isAdded()) {
            return;
        }
        if (choices.isEmpty()) {
            showMessageBlock();
            return;
        }
        int chosen = getChosen();
        setListAdapter(new ArrayAdapter<>(mContext, chosen < 0 ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_single_choice, choices));
        if (chosen >= 0) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            getListView().setItemChecked(chosen, true);
        }
        setOnItemClickListener((parent, view, position, id) -> onChosen(position));
    }
}
