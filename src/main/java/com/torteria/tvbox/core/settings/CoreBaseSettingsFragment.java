package com.torteria.tvbox.core.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.MenuItemDataModel;

import java.util.List;

import mv.medianet.app.android.R;

/**
 * Shared base for the settings pages. The grid and adapter are attached only between onResume and
 * onPause, and subclasses provide the rows through buildMenuItems().
 */
public abstract class CoreBaseSettingsFragment extends Fragment implements MenuItemAdapter.OnMenuClickListener {
    public RecyclerView settingsGrid = null;
    public MenuItemAdapter adapter = null;
    public RecyclerItemDivider divider = null;

    // Called when a submitted menu list has been applied
    public final Runnable refreshCallback = () -> {
        if (settingsGrid != null) {
            settingsGrid.requestFocus();
        }
    };

    /**
     * Subclasses change this in onCreate, which runs before onCreateView inflates it.
     */
    public int layoutId = R.layout.fragment_settings;

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new MenuItemAdapter(CoreUtils.isTvDevice());
        adapter.setHasStableIds(true);

        // The divider is created only on mobile, so it stays null on TV and is never added there.
        if (!CoreUtils.isTvDevice()) {
            final Drawable d = ResourcesCompat.getDrawable (getResources(), R.drawable.settings_grid_item_divider, null);
            divider = new RecyclerItemDivider (RecyclerView.VERTICAL, 0, d);
        }
    }

    @Nullable
    @CallSuper
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate (layoutId, container, false);

        settingsGrid = view.findViewById (R.id.settingsGrid);

        return view;
    }

    @CallSuper
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        adapter = null;
        divider = null;
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        if (settingsGrid != null) {     // because settingsGrid may be null!
            if (divider != null) {
                // This is added on every resume and removed in onPause, so resuming again does not
                // stack the same decoration twice.
                settingsGrid.addItemDecoration (divider);
            }

            // The click listener is set here and cleared in onPause, so clicks only reach the
            // fragment while it is resumed.
            settingsGrid.setAdapter (adapter);
            adapter.menuClickListener = this;
            adapter.submitList(buildMenuItems(), refreshCallback);
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();

        if (settingsGrid != null) {     // because settingsGrid may be null!
            if (divider != null) {
                settingsGrid.removeItemDecoration (divider);
            }

            // Detaching and clearing the list means nothing from this page stays bound while it is
            // paused.
            settingsGrid.setAdapter (null);
            adapter.submitList(null);
            adapter.menuClickListener = null;
        }
    }

    public abstract List buildMenuItems();

    @CallSuper
    public void onMenuItemClick(@NonNull MenuItemDataModel item) {
    }

    @Override
    public final void onMenuClick(@NonNull MenuItemDataModel item) {
        onMenuItemClick(item);
    }
}
