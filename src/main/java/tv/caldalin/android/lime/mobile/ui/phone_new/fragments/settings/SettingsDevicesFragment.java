/*
 * The list of devices is filled asynchronously: loadChoices starts a DeviceManager request, and
 * the list appears only when its callback calls showChoices. One line is shown per device
 * returned, or an empty list on error.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DeviceManager;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsChoiceFragment;
import tv.caldalin.android.sdk.sdp.objects.Device;

/**
 * The devices of the account's group, read from the server.
 */
public class SettingsDevicesFragment extends BaseSettingsChoiceFragment {

    public SettingsDevicesFragment() {
        super(R.string.settings_act_devices);
    }

    public static BaseFragment newInstance() {
        return new SettingsDevicesFragment();
    }

    @Override
    protected void loadChoices() {
        // A new DeviceManager is made for each load.
        new DeviceManager().loadDevices(new DeviceManager.ICallback<List<Device>>() {
            @Override
            public void onSuccess(List<Device> devices) {
                List<String> names = new ArrayList<>();
                for (Device device : devices) {
                    // Each line reads as the terminal name followed by the uid in brackets, e.g.
                    // "Kitchen (A1)".
                    names.add(device.getTerminalName() + " (" + device.getUid() + ")");
                }
                showChoices(names);
            }

            @Override
            public void onError(Throwable error) {
                // A failed request shows an empty list without any message.
                showChoices(new ArrayList<>());
            }
        });
    }
}
