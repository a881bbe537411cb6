/*
 * Lists a single Licences row in the settings menu. A click on any row calls the subclass's
 * openLicenceBody with that row's title and R.raw.tv_licences, so every licence page shows that
 * one raw file.
 */
package com.torteria.tvbox.core.settings.about;

import com.torteria.tvbox.core.settings.CoreBaseSettingsFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

/**
 * Settings: the licences of the libraries the app uses; one opens its text.
 */
public abstract class CoreLicencesFragment extends CoreBaseSettingsFragment
{
	public abstract void openLicenceBody(int labelResource, int rawFile);

	@Override
	public List buildMenuItems()
	{
		final List<MenuItemDataModel> items = new ArrayList<>();
		final MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
		builder.titleRes = R.string.settings_action_licences;
		builder.showArrow = true;
		builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
		items.add(new MenuItemDataModel(builder));
		return items;
	}

	@Override
	public void onMenuItemClick(MenuItemDataModel item)
	{
		// The clicked row's title becomes the label of the opened page.
		openLicenceBody(item.titleRes, R.raw.tv_licences);
	}
}
