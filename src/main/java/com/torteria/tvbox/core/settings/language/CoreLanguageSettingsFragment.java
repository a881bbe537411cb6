/*
 * Builds the language settings menu: three rows, for the app language and the primary and
 * secondary track languages, each with an arrow and the transparent button style.
 */
package com.torteria.tvbox.core.settings.language;

import com.torteria.tvbox.core.settings.CoreBaseSettingsFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

/**
 * Settings: languages of the app, of the first and of the second audio and subtitle track.
 */
public abstract class CoreLanguageSettingsFragment extends CoreBaseSettingsFragment
{
	@Override
	public List buildMenuItems()
	{
		final List<MenuItemDataModel> items = new ArrayList<>();
		// The menu shows the rows in the order of this array, so reordering it reorders the menu.
		for (int title : new int[]{R.string.language_app, R.string.language_primary, R.string.language_secondary})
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
