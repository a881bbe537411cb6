/*
 * Abstract profile picker for choosing a profile to modify; subclasses supply what adding a
 * profile does. For a non-master active profile, onViewSetup skips the list and picks a
 * ProfileDataModel built from the active profile. For a master profile, it shows the add container
 * and, on TV, narrows the grid to make room for it. setProfiles builds a new object for each
 * entry, on non-TV adds a create-new entry when none of them matches the predicate, then sizes the
 * grid and submits the list.
 */
package com.torteria.tvbox.core.profiles.modification;

import app.player.ui.ModelTrackPredicate;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.profiles.BaseProfileSelectionFragment;
import com.torteria.tvbox.core.profiles.ProfileAdapter;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.android.R;

public abstract class CoreProfileModificationSelectionFragment extends BaseProfileSelectionFragment
        implements View.OnFocusChangeListener, View.OnClickListener
{
    @Override
    public final void onViewSetup()
    {
        CoreApplication app = CoreApplication.instance;
        if (!app.profileManager.getActiveProfile().isMaster)
        {
            // Returns straight after the pick, so the add container and the grid layout are never
            // set up in this case.
            onProfileClicked(new ProfileDataModel(app.profileManager.getActiveProfile()));
            return;
        }

        if (profileAddContainer != null)
        {
            profileAddContainer.setVisibility(View.VISIBLE);
            profileAddContainer.setOnClickListener(this);
        }

        if (CoreUtils.isTvDevice())
        {
            profileTitle.setVisibility(View.VISIBLE);
            companyLogo.setVisibility(View.GONE);
            profileAddContainer.setOnFocusChangeListener(this);
            // On TV, one item background plus two horizontal margins are taken from the usable
            // width and reserved as a grid margin on the trailing side, left in RTL and right
            // otherwise. For example, a 200 background with 20 margins removes 240.
            availableWidth -= itemBackgroundSize + gridHorizontalMargin + gridHorizontalMargin;
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) profileGridView.getLayoutParams();
            if (CoreUtils.isRtl())
                params.leftMargin = itemBackgroundSize + gridHorizontalMargin + gridHorizontalMargin;
            else
                params.rightMargin = itemBackgroundSize + gridHorizontalMargin + gridHorizontalMargin;
            profileGridView.setLayoutParams(params);
        }
        else
            profileTitle.setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        profileAdapter = new ProfileAdapter(!CoreUtils.isTvDevice());
    }

    @Override
    public final void setProfiles(List profiles)
    {
        // Null or empty input leaves the current list untouched.
        if (profiles == null || profiles.isEmpty())
            return;

        // Each entry is wrapped in a new ProfileDataModel built from it, so the adapter gets
        // objects distinct from the caller's.
        List<ProfileDataModel> p = new ArrayList<>(profiles.size());
        for (ProfileDataModel pdm : (List<ProfileDataModel>) profiles)
            p.add(new ProfileDataModel(pdm));

        if (CoreUtils.isTvDevice())
            updateGridWidth(p.size());

        if (profileAdapter != null)
        {
            // The create-new entry is added only off TV and only when no profile satisfies the
            // predicate.
            if (!CoreUtils.isTvDevice() && p.stream().noneMatch(new ModelTrackPredicate(2)))
            {
                final String name = getString(R.string.profile_create_new);
                p.add(new ProfileDataModel(
                        1047261,
                        false,
                        new AvatarDataModel(),
                        0,
                        name,
                        null,
                        false, 0L,
                        0,
                        false));
            }
            // The span is computed from the final count, which includes any create-new entry.
            updateGridSpan(p.size());
            profileAdapter.submitList(p);
        }
    }

    @Override
    public final void onClick(View view)
    {
        if (view == profileAddContainer)
            onAddProfileClick();
    }
    public abstract void onAddProfileClick();

    @Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        // The add container and the selected grid item swap the selected look: when the container
        // gains focus the item is unselected, and when it loses focus the item is selected again.
        profileAddContainer.setSelected(hasFocus);
        if (selectedViewHolder == null)
            return;
        View itemView = selectedViewHolder.itemView;
        if (hasFocus)
            itemView.setSelected(false);
        else
            itemView.setSelected(true);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Removes the click and focus listeners that onViewSetup set on the add container.
        if (profileAddContainer != null)
        {
            profileAddContainer.setOnClickListener(null);
            profileAddContainer.setOnFocusChangeListener(null);
        }
    }
}
