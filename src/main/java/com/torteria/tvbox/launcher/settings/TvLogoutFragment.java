package com.torteria.tvbox.launcher.settings;

import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.settings.CoreTvLogoutFragment;
import com.torteria.tvbox.models.MenuItemDataModel;

public class TvLogoutFragment extends CoreTvLogoutFragment
{
    @Override
    public final void onMenuItemClick(MenuItemDataModel menuItem)
    {
        super.onMenuItemClick(menuItem);

        // Runs after the base handling. On TV devices, getActivity() is then finished if present.
        if (CoreUtils.isTvDevice() && getActivity() != null) getActivity().finish();
    }
}
