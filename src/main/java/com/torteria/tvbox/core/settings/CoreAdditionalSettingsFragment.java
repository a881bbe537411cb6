/*
 * Shows the additional settings as a list of toggle rows and flips the matching stored boolean
 * when a row is clicked. buildMenuItems reads the current values from the shared application
 * settings and their storage. On TV it encodes each value as a checkbox icon, and on mobile as a
 * switch state. onMenuItemClick writes the inverted value back and submits a freshly built list,
 * so the rows redraw with the new state. The base fragment supplies the grid and the adapter, and
 * runs the first build when the fragment resumes.
 */
package com.torteria.tvbox.core.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.helper.PCSettingsStorage;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

public class CoreAdditionalSettingsFragment extends CoreBaseSettingsFragment {
    /**
     * Heading view taken from the inflated layout, or null if that layout has no settingsLabel
     * view; its text is set on each resume.
     */
    public TextView titleLabel = null;

    @NonNull
    @CallSuper
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout and binds settingsGrid, so the label lookup has to
        // come after this call for the view to exist.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        titleLabel = view.findViewById (R.id.settingsLabel);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The section title is applied after super.onResume, which has already attached the
        // adapter and submitted the rows.
        if (titleLabel != null) {
            titleLabel.setText (R.string.settings_action_additional);
        }
    }

    @NonNull
    @Override
    public final List buildMenuItems() {
        List<MenuItemDataModel> menuItems = new ArrayList<>();
        // The device type chooses the row view type. It also decides whether rows carry an icon
        // resource or a toggled flag, and whether the data-saver row appears.
        final boolean isTV = CoreUtils.isTvDevice();
        final MenuItemDataModel.ViewTypes vType;
        if (isTV) {
            vType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
        } else {
            vType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS_SWITCH;
        }

        //if true icon ic_checkbox_checked amd false icon ic_checkbox_empty
        PCSettings settings = CoreApplication.instance.settings;
        PCSettingsStorage storage = settings.storage;

        // Each setting becomes one of two checkbox drawables; for example, a stored
        // restoreLastChan of true gives ic_checkbox_checked. The three keys read straight from
        // storage default to false, so an unset key shows an empty box.
        int idRestoreLastChan = storage.getBoolean("restoreLastChan", false) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
        int idWarnBadBandwidth = settings.isWarnBadBandwidth () ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
        int idInvertForZap = settings.isInvertChannelZapping () ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
        int idShowStreamStats = storage.getBoolean("showStreamStats", false) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
        int idDataSaverMode = storage.getBoolean("dataSaverMode", false) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;

        // On TV the state is shown through iconResId and there are five rows, in this on-screen
        // order, with data saver last.
        if (isTV) {
            MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.additional_settings_last_channel;
            builder.iconResId = idRestoreLastChan;
            builder.viewType = vType;
            menuItems.add(new MenuItemDataModel(builder));
            builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.additional_settings_bandwidth;
            builder.iconResId = idWarnBadBandwidth;
            builder.viewType = vType;
            menuItems.add(new MenuItemDataModel(builder));
            builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.additional_settings_invert_zap;
            builder.iconResId = idInvertForZap;
            builder.viewType = vType;
            menuItems.add(new MenuItemDataModel(builder));
            builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.additional_settings_enable_stats;
            builder.iconResId = idShowStreamStats;
            builder.viewType = vType;
            menuItems.add(new MenuItemDataModel(builder));
            builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.additional_settings_data_saver;
            builder.iconResId = idDataSaverMode;
            builder.viewType = vType;
            menuItems.add(new MenuItemDataModel(builder));
        } else {
            // On mobile the state travels in iconToggled instead of an icon, and only four rows
            // are built, with no data-saver row. The icon ids computed above are unused here.
            MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.additional_settings_last_channel;
            builder.iconToggled = storage.getBoolean("restoreLastChan", false);
            builder.viewType = vType;
            menuItems.add(new MenuItemDataModel(builder));
            builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.additional_settings_bandwidth;
            builder.iconToggled = settings.isWarnBadBandwidth();
            builder.viewType = vType;
            menuItems.add(new MenuItemDataModel(builder));
            builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.additional_settings_invert_zap;
            builder.iconToggled = settings.isInvertChannelZapping();
            builder.viewType = vType;
            menuItems.add(new MenuItemDataModel(builder));
            builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.additional_settings_enable_stats;
            builder.iconToggled = storage.getBoolean("showStreamStats", false);
            builder.viewType = vType;
            menuItems.add(new MenuItemDataModel(builder));
        }

        return menuItems;
    }

    @Override
    public final void onMenuItemClick(@NonNull MenuItemDataModel item) {
        PCSettings settings = CoreApplication.instance.settings;

        // Rows are told apart by their title string resource. The titleRes values set in
        // buildMenuItems and the branches below must match. A click on any other title changes
        // nothing but still rebuilds the list.
        final int titleId = item.titleRes;

        if (titleId == R.string.additional_settings_last_channel) {
            // The new value is the inverse of the stored one and is written only when it differs
            // from what storage holds. It uses the same key that buildMenuItems reads.
            boolean enabled = !settings.storage.getBoolean("restoreLastChan", false);
            PCSettingsStorage storage = settings.storage;
            if (enabled != storage.getBoolean("restoreLastChan", false)) {
                storage.put(enabled, "restoreLastChan");
            }
        } else if (titleId == R.string.additional_settings_bandwidth) {
            // This value is read through the settings accessor but written straight to the
            // warnBadBandwidth storage key.
            boolean enabled = !settings.isWarnBadBandwidth();
            if (enabled != settings.isWarnBadBandwidth()) {
                settings.storage.put(enabled, "warnBadBandwidth");
            }
        } else if (titleId == R.string.additional_settings_invert_zap) {
            // The same pattern applies here: it is read through isInvertChannelZapping and written
            // to the invertForChanZapping key.
            boolean enabled = !settings.isInvertChannelZapping();
            if (enabled != settings.isInvertChannelZapping()) {
                settings.storage.put(enabled, "invertForChanZapping");
            }
        } else if (titleId == R.string.additional_settings_enable_stats) {
            boolean enabled = !settings.storage.getBoolean("showStreamStats", false);
            PCSettingsStorage storage = settings.storage;
            if (enabled != storage.getBoolean("showStreamStats", false)) {
                storage.put(enabled, "showStreamStats");
            }
        } else if (titleId == R.string.additional_settings_data_saver) {
            // This branch is reachable only from the TV list, the only one that contains the
            // data-saver row.
            boolean enabled = !settings.storage.getBoolean("dataSaverMode", false);
            PCSettingsStorage storage = settings.storage;
            if (enabled != storage.getBoolean("dataSaverMode", false)) {
                storage.put(enabled, "dataSaverMode");
            }
        }

        // Rebuilding from storage, instead of patching the clicked item, keeps every row in line
        // with the saved values. refreshCallback then returns focus to the grid.
        adapter.submitList(buildMenuItems(), refreshCallback);
    }
}
