package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.ESettingsItem;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment;

/**
 * The settings menu: the ESettingsItem entries of the variant and the device's mode; picking one
 * opens its screen.
 */
public abstract class BaseSettingsListFragment extends BaseListFragment<ESettingsItem> {

    private ESettingsItem[] mItems;

    public BaseSettingsListFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.settings_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mResIdLayout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public void initViews() {
        mItems = ESettingsItem.getSettingsByVariant(BaseBuildConfigConstants.APP_VARIANT, BaseApp.getInstance().getAppMode());
        List<String> names = new ArrayList<>();
        for (ESettingsItem item : mItems) {
            names.add(getString(item.getName()));
        }
        setListAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
        setOnItemClickListener((parent, view, position, id) -> replaceContainerFragment(mItems[position]));
    }

    public abstract void insertFragment(BaseFragment fragment);

    protected abstract void replaceContainerFragment(ESettingsItem settingsItem);
}
