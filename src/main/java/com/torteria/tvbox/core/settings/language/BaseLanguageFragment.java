package com.torteria.tvbox.core.settings.language;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.settings.CoreBaseSettingsFragment;

/**
 * A list of languages to choose from (app, first or second track language).
 */
public abstract class BaseLanguageFragment extends CoreBaseSettingsFragment
{
	public RecyclerView languageList = null;
}
