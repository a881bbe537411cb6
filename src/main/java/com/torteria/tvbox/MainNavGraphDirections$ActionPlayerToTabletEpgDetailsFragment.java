package com.torteria.tvbox;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.models.EpgDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.android.R;

/**
 * Navigation action from the player to the tablet EPG details destination. epgItem is required.
 */
public class MainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment implements NavDirections {
    public final HashMap arguments = new HashMap();

    /**
     * The value is stored as EpgCacDataModel but read back as EpgDataModel, so it must be an
     * EpgDataModel, or getArguments and getEpgItem throw ClassCastException.
     */
    public MainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment(EpgCacDataModel epgCacDataModel) {
        if (epgCacDataModel != null) {
            this.arguments.put("epgItem", epgCacDataModel);
            return;
        }
        throw new IllegalArgumentException("Argument \"epgItem\" is marked as non-null but was passed a null value.");
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        // There is no default: without the key, the bundle has no epgItem.
        if (this.arguments.containsKey("epgItem")) {
            EpgDataModel epgDataModel = (EpgDataModel) this.arguments.get("epgItem");
            // The Parcelable test is on EpgDataModel itself, not on the runtime subclass.
            if (Parcelable.class.isAssignableFrom(EpgDataModel.class) || epgDataModel == null) {
                bundle.putParcelable("epgItem", (Parcelable) Parcelable.class.cast(epgDataModel));
            } else if (Serializable.class.isAssignableFrom(EpgDataModel.class)) {
                bundle.putSerializable("epgItem", (Serializable) Serializable.class.cast(epgDataModel));
            } else {
                throw new UnsupportedOperationException(EpgDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        return bundle;
    }

    @Override
    public final int getActionId() {
        return R.id.action_player_to_tabletEpgDetailsFragment;
    }

    public final EpgDataModel getEpgItem() {
        return (EpgDataModel) this.arguments.get("epgItem");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment mainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment = (MainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment) obj;
        if (this.arguments.containsKey("epgItem") != mainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment.arguments.containsKey("epgItem")) {
            return false;
        }
        if (getEpgItem() == null ? mainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment.getEpgItem() != null : !getEpgItem().equals(mainNavGraphDirections$ActionPlayerToTabletEpgDetailsFragment.getEpgItem())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: a null epgItem gives (0 + 31) * 31 = 961, plus the action id.
        int hashCode = ((getEpgItem() != null ? getEpgItem().hashCode() : 0) + 31) * 31;
        return hashCode + R.id.action_player_to_tabletEpgDetailsFragment;
    }

    @Override
    public final String toString() {
        return "ActionPlayerToTabletEpgDetailsFragment(actionId=" + R.id.action_player_to_tabletEpgDetailsFragment + "){epgItem=" + getEpgItem() + "}";
    }
}
