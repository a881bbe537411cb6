/*
 * Shows four age-restriction choices in a RecyclerView, marks the one that matches the profile's
 * age with a checkmark, and writes a representative age back to the profile when a choice is
 * tapped. The constructor finds the grid, builds the divider and adapter and registers itself as a
 * lifecycle observer. onResume attaches the adapter, divider and click listener and fills the
 * list, and onPause detaches them again. A tap runs onMenuClick, which sets the age and redraws
 * the list with the tapped choice checked.
 */
package com.torteria.tvbox.core.profiles.mobile;

import app.util.BuilderUtils;

import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import java.util.ArrayList;

import mv.medianet.app.android.R;

public class CoreAgeSelectionController implements MenuItemAdapter.OnMenuClickListener, DefaultLifecycleObserver {

    /**
     * Kept so that onDestroy can unregister this observer from the same lifecycle it was added to.
     */
    public final Lifecycle lifecycle;

    public final ProfileDataModel profile;

    public RecyclerView ageGrid = null;
    public MenuItemAdapter adapter = null;
    public RecyclerItemDivider divider = null;

    public CoreAgeSelectionController(Lifecycle lifecycle, View parent, ProfileDataModel profile)
    {
        this.lifecycle = lifecycle;
        this.profile = profile;

        // May be null when the layout has no such id; onResume and onPause then skip all grid
        // wiring.
        ageGrid = parent.findViewById(R.id.profileAgeSelectionGrid);

        divider = new RecyclerItemDivider(
                RecyclerView.VERTICAL,
                0,
                ResourcesCompat.getDrawable(parent.getContext().getResources(), R.drawable.settings_grid_item_divider, null));

        // Created once here and reused across every resume and pause pair.
        adapter = new MenuItemAdapter(false);

        // Added observers are brought up to the lifecycle's current state, so onResume still runs
        // if the owner is already resumed.
        lifecycle.addObserver(this);
    }

    @Override
    public final void onResume(LifecycleOwner owner)
    {
        if (ageGrid != null)
        {
            // The adapter and divider are attached on each resume and removed in onPause; without
            // that removal, every resume would add one more divider decoration.
            ageGrid.setAdapter(adapter);
            if (divider != null)
                ageGrid.addItemDecoration(divider);
            adapter.menuClickListener = this;

            if (profile != null)
            {
                // Ages map to bands as follows: -1, 0 or 18 and over allow all; 1 to 6 are
                // infants; 7 to 13 are children; 14 to 17 are teenagers. For example, age 10 fails
                // the first test and age < 7, then passes age < 14, so children is checked. A
                // negative age other than -1 falls into infants.
                if (profile.age == -1 || profile.age == 0 || profile.age >= 18)
                    populateAgeChoices(R.string.age_choice_allow_all);
                else if (profile.age < 7)
                    populateAgeChoices(R.string.age_choice_infants);
                else if (profile.age < 14)
                    populateAgeChoices(R.string.age_choice_children);
                else if (profile.age < 18)
                    populateAgeChoices(R.string.age_choice_teenagers);
            }
        }
    }
    /**
     * selected is a string resource id compared with each item's title, so at most one of the four
     * items gets the checkmark, and an id that matches none leaves all of them unchecked. Items
     * are always added in the order infants, children, teenagers, allow all.
     */
    public final void populateAgeChoices(int selected)
    {
        final ArrayList<MenuItemDataModel> items = new ArrayList<>();
        MenuItemDataModel.Builder builder;

        builder = new MenuItemDataModel.Builder();
        builder.titleRes = R.string.age_choice_infants;
        builder.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;
        builder.contentDescriptionResId = R.string.content_description_age_choice_infants;
        if (selected == R.string.age_choice_infants)
            builder.iconResId = R.drawable.ic_checkmark;
        // Adds the finished item to items and returns the builder that the next item is filled
        // into.
        builder = BuilderUtils.addMenuItemAndNewBuilder(builder, items);

        builder.titleRes = R.string.age_choice_children;
        builder.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;
        builder.contentDescriptionResId = R.string.content_description_age_choice_children;
        if (selected == R.string.age_choice_children)
            builder.iconResId = R.drawable.ic_checkmark;
        builder = BuilderUtils.addMenuItemAndNewBuilder(builder, items);

        builder.titleRes = R.string.age_choice_teenagers;
        builder.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;
        builder.contentDescriptionResId = R.string.content_description_age_choice_teens;
        if (selected == R.string.age_choice_teenagers)
            builder.iconResId = R.drawable.ic_checkmark;
        builder = BuilderUtils.addMenuItemAndNewBuilder(builder, items);

        builder.titleRes = R.string.age_choice_allow_all;
        builder.viewType = MenuItemDataModel.ViewTypes.MOBILE_SETTINGS;
        builder.contentDescriptionResId = R.string.content_description_age_choice_unrestricted;
        if (selected == R.string.age_choice_allow_all)
            builder.iconResId = R.drawable.ic_checkmark;
        // The last item uses addMenuItem, since no further builder is needed.
        BuilderUtils.addMenuItem(builder, items);

        // The whole list is replaced on each call.
        adapter.submitList(items);
    }
    @Override
    public final void onDestroy(LifecycleOwner owner)
    {
        if (lifecycle != null)
            lifecycle.removeObserver(this);
        divider = null;
    }
    @Override
    public final void onPause(LifecycleOwner owner)
    {
        if (ageGrid != null)
        {
            ageGrid.setAdapter(null);
            if (divider != null)
                ageGrid.removeItemDecoration(divider);
            adapter.menuClickListener = null;
        }
    }

    @Override
    public final void onMenuClick(MenuItemDataModel menuItem)
    {
        int id = menuItem.titleRes;

        // Each choice stores the top age of its band, so onResume maps it back to the same choice:
        // 6 gives infants, 13 gives children, 17 gives teenagers and 0 gives allow all.
        if (id == R.string.age_choice_infants)
            profile.setAge(6);
        else if (id == R.string.age_choice_children)
            profile.setAge(13);
        else if (id == R.string.age_choice_teenagers)
            profile.setAge(17);
        else if (id == R.string.age_choice_allow_all)
            profile.setAge(0);

        // The list is redrawn from the tapped title rather than from the age; a title that matches
        // no branch leaves the age unchanged and shows no checkmark.
        populateAgeChoices(id);
    }
}
