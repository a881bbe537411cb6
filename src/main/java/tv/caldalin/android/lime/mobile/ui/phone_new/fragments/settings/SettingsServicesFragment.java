/*
 * Reads the services already stored on the device through the content resolver and shows their
 * names, making no server request. The read runs on the calling thread at each load.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsChoiceFragment;

/**
 * The account's services as stored by the last load.
 */
public class SettingsServicesFragment extends BaseSettingsChoiceFragment {

    public SettingsServicesFragment() {
        super(R.string.settings_act_services);
    }

    public static BaseFragment newInstance() {
        return new SettingsServicesFragment();
    }

    @Override
    protected void loadChoices() {
        List<String> names = new ArrayList<>();
        // An empty store gives an empty list.
        for (ServiceDomain service : ServiceDomain.load(mContext.getContentResolver())) {
            names.add(service.service.getName());
        }
        showChoices(names);
    }
}
