/*
 * Builds the top-level settings menu, whose rows depend on whether a profile is active.
 * buildMenuItems returns null, so the base class's resume step supplies no real rows. The rows
 * come instead from buildTopMenu, which observes the profile manager's hasActiveProfile value from
 * onResume until onPause. Each change of that value rebuilds the whole list, using the
 * device-specific view type and font chosen in onCreate. Notification dialog results only clear
 * the stored PIN dialog reference.
 */
package com.torteria.tvbox.core.settings;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.PinToEditProfileDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

public class CoreTopSettingsFragment extends CoreBaseSettingsFragment implements
        NotificationDialog.ResultListener {
    /**
     * Dismissed and cleared in onPause so that no dialog outlives the resumed state; both dialog
     * callbacks also clear it.
     */
    public PinToEditProfileDialog pinDialog = null;

    /**
     * These defaults hold until onCreate picks the TV or mobile values.
     */
    public MenuItemDataModel.ViewTypes itemViewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
    public MenuItemDataModel.Font itemFont = MenuItemDataModel.Font.DEFAULT;

    /**
     * A single final instance, so that removeObserver in onPause removes exactly the observer
     * added in onResume; a fresh method reference each time would not match.
     */
    public final Observer<Boolean> stateObserver = this::buildTopMenu;

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate and before onCreateView, where the base class inflates
        // layoutId.
        layoutId = R.layout.ref_layout_top_settings;

        itemViewType = CoreUtils.isTvDevice() ? MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT :
                MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;

        itemFont = CoreUtils.isTvDevice() ? MenuItemDataModel.Font.ROBOTO_REGULAR : MenuItemDataModel.Font.MONTSERRAT_REGULAR;
    }

    @CallSuper
    @Override
    public final void onResume() {
        super.onResume ();

        // observeForever is not bound to a lifecycle, so the matching removeObserver in onPause is
        // required. LiveData delivers the current value on registration if one is set, and that
        // call builds the first menu.
        CoreApplication.instance.profileManager.hasActiveProfile.observeForever (stateObserver);
    }

    @CallSuper
    @Override
    public final void onPause() {
        super.onPause ();

        CoreApplication.instance.profileManager.hasActiveProfile.removeObserver(stateObserver);

        if (pinDialog != null) {
            pinDialog.dismiss();
            pinDialog = null;
        }
    }

    @Override
    public final List buildMenuItems() {
        // The base onResume passes this null to the adapter's submitList; the real rows arrive
        // through buildTopMenu.
        return null;
    }

    public void buildTopMenu(Boolean userInProfile) {
        final List<MenuItemDataModel> items = new ArrayList<>();

        // Every conditional block below tests this one flag, so a single observed change flips all
        // the profile-dependent rows at once.
        final boolean userLoggedIn = userInProfile;

        // Logged-in order: profile, additional, language, guide, about, logout profile, logout system.
        // With no user in a profile, only About is shown.
        if (userLoggedIn) {
            MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.settings_action_profile;
            builder.iconResId = R.drawable.ref_icon_settings_profiles;
            builder.showArrow = true;
            builder.font = itemFont;
            builder.contentDescriptionResId = R.string.content_description_settings_profiles_icon;
            builder.viewType = itemViewType;
            items.add(new MenuItemDataModel(builder));
        }

        if (userLoggedIn) {
            MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.settings_action_additional;
            builder.iconResId = R.drawable.ref_icon_settings_additional;
            builder.showArrow = true;
            builder.font = itemFont;
            builder.contentDescriptionResId = R.string.content_description_settings_additional_icon;
            builder.viewType = itemViewType;
            items.add(new MenuItemDataModel(builder));
            builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.settings_action_language;
            builder.iconResId = R.drawable.ref_icon_settings_languages;
            builder.showArrow = true;
            builder.font = itemFont;
            builder.contentDescriptionResId = R.string.content_description_settings_languages_icon;
            builder.viewType = itemViewType;
            items.add(new MenuItemDataModel(builder));
            builder = new MenuItemDataModel.Builder();
            // The guide row has no content description and reuses the additional-settings icon.
            builder.titleRes = R.string.settings_action_epg_grid;
            builder.iconResId = R.drawable.ref_icon_settings_additional;
            builder.showArrow = true;
            builder.font = itemFont;
            builder.viewType = itemViewType;
            items.add(new MenuItemDataModel(builder));
        }

        MenuItemDataModel.Builder aboutBuilder = new MenuItemDataModel.Builder();
        aboutBuilder.titleRes = R.string.settings_action_about;
        aboutBuilder.iconResId = R.drawable.ref_icon_settings_about;
        aboutBuilder.showArrow = true;
        aboutBuilder.font = itemFont;
        aboutBuilder.contentDescriptionResId = R.string.content_description_settings_about_icon;
        aboutBuilder.viewType = itemViewType;
        items.add(new MenuItemDataModel(aboutBuilder));

        if (userLoggedIn) {
            MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.choose_logout_profile;
            builder.iconResId = R.drawable.ref_icon_settings_profiles;
            builder.showArrow = true;
            builder.font = itemFont;
            builder.viewType = itemViewType;
            items.add(new MenuItemDataModel(builder));
            builder = new MenuItemDataModel.Builder();
            builder.titleRes = R.string.choose_logout_system;
            builder.iconResId = R.drawable.ref_icon_settings_logout;
            builder.showArrow = true;
            builder.font = itemFont;
            builder.viewType = itemViewType;
            items.add(new MenuItemDataModel(builder));
        }

        // The list goes straight to the adapter. Clicks on these rows reach the base
        // onMenuItemClick, which this class leaves as the base's empty body.
        adapter.submitList(items, refreshCallback);
    }

    @Override
    public void onConfirm() {
        // Both dialog outcomes only drop the reference, so onPause does not dismiss a dialog that
        // has already closed.
        pinDialog = null;
    }

    @Override
    public void onDismiss() {
        pinDialog = null;
    }
}
