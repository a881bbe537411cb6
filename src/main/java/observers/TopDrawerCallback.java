package observers;

import androidx.lifecycle.Observer;

import com.torteria.tvbox.launcher.topdrawer.TopDrawer;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.ArrayList;

import mv.medianet.app.android.R;

/**
 * Observer of the TV menu (TopDrawer). kind 0 follows whether a profile is active: with one the
 * menu gets its entries, without one it is emptied. Other kinds do nothing.
 */
public final class TopDrawerCallback implements Observer
{
	/** The menu entries in their order */
	public static final int[] MENU = {R.string.main_menu_home, R.string.main_menu_tv, R.string.main_menu_vod, R.string.main_menu_sport,
		R.string.main_menu_educlub, R.string.main_menu_npvr, R.string.main_menu_search, R.string.main_menu_products,
		R.string.main_menu_webview, R.string.main_menu_settings};

	public final TopDrawer drawer;
	public final int kind;

	public TopDrawerCallback(TopDrawer drawer, int kind)
	{
		this.drawer = drawer;
		this.kind = kind;
	}

	@Override
	public void onChanged(Object value)
	{
		if (kind != 0) return;
		final ArrayList<MenuItemDataModel> items = new ArrayList<>();
		if (Boolean.TRUE.equals(value))
		{
			for (int title : MENU)
			{
				final MenuItemDataModel.Builder builder = new MenuItemDataModel.Builder();
				builder.titleRes = title;
				builder.viewType = MenuItemDataModel.ViewTypes.DEFAULT_BUTTON_TRANSPARENT;
				items.add(new MenuItemDataModel(builder));
			}
		}
		drawer.menuItems = items;
		drawer.menuAdapter.submitList(items);
		drawer.updateMenuSelection(R.string.main_menu_home);
	}
}
