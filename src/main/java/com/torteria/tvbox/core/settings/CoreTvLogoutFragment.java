/*
 * Offers two logout choices as a two-row menu under a title label: leaving the active profile, or
 * shutting down the client. Any click first navigates out of this screen and then acts on the
 * chosen row.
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
import androidx.navigation.Navigation;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

public class CoreTvLogoutFragment extends CoreBaseSettingsFragment {
    /**
     * Found in the layout set in onCreate; null if that layout has no settingsLabel view.
     */
    public TextView titleLabel = null;

    @CallSuper
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the language screen layout. It must be assigned before the base onCreateView
        // inflates layoutId.
        layoutId = R.layout.ref_layout_base_language;
    }

    @Nullable
    @CallSuper
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        titleLabel = view.findViewById (R.id.settingsLabel);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume ();

        if (titleLabel != null) {
            // Set after super.onResume, which has already submitted the two rows.
            titleLabel.setText (R.string.choose_logout_title);
        }
    }

    @NonNull
    @Override
    public final List buildMenuItems() {
        final List<MenuItemDataModel> items = new ArrayList<>();

        final MenuItemDataModel.ViewTypes vType;
        if (CoreUtils.isTvDevice()) {
            vType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
        } else {
            vType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;
        }

        MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
        builder.titleRes = R.string.choose_logout_profile;
        builder.iconResId = R.drawable.ref_icon_settings_profiles;
        builder.viewType = vType;
        // Only the profile row gets the toggled flag, and only on non-TV devices.
        builder.iconToggled = !CoreUtils.isTvDevice();
        items.add(new MenuItemDataModel(builder));
        builder = new MenuItemDataModel.Builder();
        builder.titleRes = R.string.choose_logout_system;
        builder.iconResId = R.drawable.ref_icon_settings_logout;
        builder.viewType = vType;
        items.add(new MenuItemDataModel(builder));
        return items;
    }

    @CallSuper
    @Override
    public void onMenuItemClick(@NonNull MenuItemDataModel item) {
        // Navigation runs before the action, so the screen is left for either choice. It is also
        // left for any other title, which then changes nothing else.
        Navigation.findNavController(getView()).navigate(R.id.action_settings_logout_pop_out, null, null);

        final int titleId = item.titleRes;

        if (titleId == R.string.choose_logout_profile) {
            // Passing null clears the active profile.
            CoreApplication.instance.profileManager.setActiveProfile(null);
        }
        else if (titleId == R.string.choose_logout_system) {
            // The system choice shuts down the whole client rather than only the profile.
            CoreApplication.instance.shutdownClient();
        }
    }
}
