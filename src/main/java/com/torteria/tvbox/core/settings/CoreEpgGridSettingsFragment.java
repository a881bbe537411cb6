/*
 * Lets the user pick one of three program-guide layouts (column, horizontal or mosaic), each shown
 * as a checkbox row. The choice is stored as two booleans, horizontalEpg and mosaicEpg. Column is
 * the state in which both are false. Each click writes those flags through the settings setters
 * and rebuilds the list from storage.
 */
package com.torteria.tvbox.core.settings;

import androidx.annotation.NonNull;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.helper.PCSettingsStorage;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

public class CoreEpgGridSettingsFragment extends CoreBaseSettingsFragment {
    @NonNull
    @Override
    public final List buildMenuItems() {
        List<MenuItemDataModel> menuItems = new ArrayList<>();
        PCSettings settings = CoreApplication.instance.settings;
        PCSettingsStorage storage = settings.storage;
        boolean horizontalEPG = storage.getBoolean("horizontalEpg", false);
        boolean mosaicEPG = storage.getBoolean("mosaicEpg", false);

        // Column has no flag of its own and is checked only when both stored flags are false. For
        // example, horizontal=false and mosaic=false give a checked column row and two empty ones.
        int idColumn = !horizontalEPG && !mosaicEPG ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
        int idHorizontal = horizontalEPG ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
        int idMosaic = mosaicEPG ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;

        MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
        builder.titleRes = R.string.additional_settings_column_epg;
        builder.iconResId = idColumn;
        // All three rows use the TV button view type whatever the device, unlike the other
        // settings screens.
        builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
        menuItems.add(new MenuItemDataModel(builder));
        builder = new MenuItemDataModel.Builder();
        builder.titleRes = R.string.additional_settings_horizontal_epg;
        builder.iconResId = idHorizontal;
        builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
        menuItems.add(new MenuItemDataModel(builder));
        builder = new MenuItemDataModel.Builder();
        builder.titleRes = R.string.additional_settings_mosaic_epg;
        builder.iconResId = idMosaic;
        builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
        menuItems.add(new MenuItemDataModel(builder));

        return menuItems;
    }

    @Override
    public final void onMenuItemClick(@NonNull MenuItemDataModel item) {
        PCSettings settings = CoreApplication.instance.settings;

        final int titleId = item.titleRes;

        // Each branch clears the other layout's flag. Clicking an already-selected horizontal or
        // mosaic row inverts its flag back to false, which falls back to column. Clicking column
        // always sets both flags to false.
        if (titleId == R.string.additional_settings_column_epg) {
            settings.setHorizontalEpg(false);
            settings.setMosaicEpg(false);
        } else if (titleId == R.string.additional_settings_horizontal_epg) {
            settings.setHorizontalEpg(!settings.storage.getBoolean("horizontalEpg", false));
            settings.setMosaicEpg(false);
        } else if (titleId == R.string.additional_settings_mosaic_epg) {
            settings.setMosaicEpg(!settings.storage.getBoolean("mosaicEpg", false));
            settings.setHorizontalEpg(false);
        }

        // The rebuilt list reflects the new flags, and refreshCallback puts focus back on the
        // grid.
        adapter.submitList(buildMenuItems(), refreshCallback);
    }
}
