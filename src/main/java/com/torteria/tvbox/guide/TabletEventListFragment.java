/*
 * Tablet event list that, on each resume, hides the player view group, shows a header and wires
 * its close button; onPause unwires it. A close click first runs the base handling, then, when
 * playerFragment is set, calls that fragment's onClick with its epgButton. Clicking an event opens
 * tablet event details through a navigation graph action. handleEpgAction ignores GO_TO_DETAILS,
 * hands other actions to the base and then calls trackCurrentItem when an item is playing.
 */
package com.torteria.tvbox.guide;

import com.torteria.tvbox.MainNavGraphDirections;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Group;
import androidx.navigation.Navigation;

import com.torteria.tvbox.MainNavGraphDirections.ActionPlayerToTabletEpgDetailsFragment;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.PlayerFragment;

import mv.medianet.app.android.R;

public class TabletEventListFragment extends EventListFragment {

    public View headerView = null;
    public View headerCloseButton = null;

    public Group playerViewGroup = null;

    public PlayerFragment playerFragment = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, parent, savedInstanceState);

        headerView = root.findViewById(R.id.epgContentHeader);
        headerCloseButton = root.findViewById(R.id.epgContentHeaderClose);

        playerViewGroup = root.findViewById(R.id.eventListPlayerViewGroup);

        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();

        if(playerViewGroup != null) {
            // Each time onResume runs, the player views are hidden and the header is shown.
            playerViewGroup.setVisibility(View.GONE);
        }

        if(headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }

        if(headerCloseButton != null) {
            // Paired with onPause, which clears this listener.
            headerCloseButton.setOnClickListener(this);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        if(headerCloseButton != null) {
            headerCloseButton.setOnClickListener(null);
        }
    }

    @Override
    public final void onActionClick(EpgCacDataModel item) {
        if(item == null) {
            return;
        }

        // selectedEventId is given the item's start time here, not its id.
        selectedEventId = item.startTime;

        MainNavGraphDirections.ActionPlayerToTabletEpgDetailsFragment action = new MainNavGraphDirections.ActionPlayerToTabletEpgDetailsFragment(item);
        Navigation.findNavController(getView()).navigate(action);
    }

    @Override
    public final void onClick(View v) {
        // Base handling runs first, for every view.
        super.onClick(v);

        if(v == headerCloseButton && playerFragment != null) {
            playerFragment.onClick(playerFragment.epgButton);
        }
    }

    @Override
    public final void handleEpgAction(EpgCacDataModel item, EpgCacDataModel.ClickAction action) {
        // GO_TO_DETAILS is dropped here; details open through onActionClick instead.
        if(action == EpgCacDataModel.ClickAction.GO_TO_DETAILS) {
            return;
        }

        super.handleEpgAction(item, action);

        // Pass the currently played item on again after the action
        PlayableItemDataModel currentItem = CoreApplication.instance.currentItem;
        if(currentItem != null) {
            CoreApplication.instance.trackCurrentItem();
        }
    }
}
