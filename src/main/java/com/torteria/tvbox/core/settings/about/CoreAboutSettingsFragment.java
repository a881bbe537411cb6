package com.torteria.tvbox.core.settings.about;

import com.torteria.tvbox.core.settings.CoreBaseSettingsFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

/**
 * Settings: About (software version, licences). The privacy row that AboutSettingsFragment handles is not
 * listed: nothing in the program says what that page shows.
 */
public abstract class CoreAboutSettingsFragment extends CoreBaseSettingsFragment
{
	@Override
	public List buildMenuItems()
	{
		final List<MenuItemDataModel> items = new ArrayList<>();
		for (int title : new int[]{R.string.settings_action_software_version, R.string.settings_action_licences})
		{
			final MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
			builder.titleRes = title;
			builder.showArrow = true;
			builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
			items.add(new MenuItemDataModel(builder));
		}
		return items;
	}
}
