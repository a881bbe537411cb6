package com.torteria.tvbox.launcher.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.media3.common.util.Util;
import androidx.navigation.Navigation;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.settings.language.BaseLanguageFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

/**
 * The language page of one of the three language settings, named by the destination's
 * labelResource: the app language, or the first or the second track language. The current one is
 * checked; a pick is kept and the page goes back.
 */
public class LanguageFragment extends BaseLanguageFragment
{
    public int labelResource = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        labelResource = requireArguments().getInt("labelResource");
        layoutId = R.layout.ref_layout_base_language;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        languageList = settingsGrid;
        ((TextView) view.findViewById(R.id.settingsLabel)).setText(labelResource);
        return view;
    }

    @Override
    public final List buildMenuItems()
    {
        // The app language is the interface's; a track language is the one stored ("und" when none)
        final String current = (labelResource == R.string.language_app) ? LangUtils.currentLanguage(getContext())
                : CoreApplication.instance.settings.getAudioLanguage(labelResource == R.string.language_primary);
        final List<MenuItemDataModel> items = new ArrayList<>();
        for (String language : getResources().getStringArray(R.array.language_codes))
        {
            final MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
            builder.text = LangUtils.getLanguageDisplayName(getContext(), language);
            builder.iconResId = language.equals(current) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty;
            builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
            items.add(new MenuItemDataModel(builder));
        }
        return items;
    }

    @Override
    public final void onMenuItemClick(MenuItemDataModel menuItem)
    {
        // The rows stand in the order of the codes
        final String language = getResources().getStringArray(R.array.language_codes)[adapter.getCurrentList().indexOf(menuItem)];
        Navigation.findNavController(getView()).popBackStack();
        if (labelResource == R.string.language_app)
        {
            // The app's locale takes the two-letter code, as its resources and the language names do
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(Util.normalizeLanguageCode(language)));
        }
        else
        {
            CoreApplication.instance.settings.setAudioLanguage(labelResource == R.string.language_primary, language);
        }
    }
}
