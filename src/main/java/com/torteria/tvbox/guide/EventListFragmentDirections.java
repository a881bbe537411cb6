/*
 * Describes the navigation from the event list to the event details screen, carrying a single
 * event under the key "epgItem". The constructor rejects null and stores the item in a map.
 * getArguments later turns that map into a Bundle and picks parcelable or serializable storage
 * according to the EpgDataModel class. equals, hashCode and toString are built from the stored
 * item and the action id.
 */
package com.torteria.tvbox.guide;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.models.EpgDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.android.R;

public class EventListFragmentDirections {

  public static class ActionEventListFragmentToEventDetailsFragment implements NavDirections {
    public final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public ActionEventListFragmentToEventDetailsFragment(EpgCacDataModel epgItem) {
      if (epgItem == null) {
        throw new IllegalArgumentException("Argument \"epgItem\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("epgItem", epgItem);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("epgItem")) {
        EpgDataModel epgItem = (EpgDataModel) arguments.get("epgItem");
        // The check is made on the declared EpgDataModel class, not on the runtime instance, and a
        // null item is also written with putParcelable.
        if (Parcelable.class.isAssignableFrom(EpgDataModel.class) || epgItem == null) {
          __result.putParcelable("epgItem", Parcelable.class.cast(epgItem));
        } else if (Serializable.class.isAssignableFrom(EpgDataModel.class)) {
          __result.putSerializable("epgItem", Serializable.class.cast(epgItem));
        } else {
          // Fails only when the Bundle is built, which is when the navigation is performed.
          throw new UnsupportedOperationException(EpgDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    public final EpgDataModel getEpgItem() {
      return (EpgDataModel) arguments.get("epgItem");
    }

    @Override
    public final int getActionId() {
      return R.id.action_eventListFragment_to_eventDetailsFragment;
    }

    @Override
    public final boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionEventListFragmentToEventDetailsFragment that = (ActionEventListFragmentToEventDetailsFragment) object;
      if (arguments.containsKey("epgItem") != that.arguments.containsKey("epgItem")) {
        return false;
      }
      // Null-safe comparison: two actions are equal when both items are null or the items are
      // equal.
      if (getEpgItem() != null ? !getEpgItem().equals(that.getEpgItem()) : that.getEpgItem() != null) {
        return false;
      }
      return true;
    }

    @Override
    public final int hashCode() {
      int result = 1;
      // Combines the item's hash, or 0 for null, with the action id using the usual multiplier 31.
      result = 31 * result + (getEpgItem() != null ? getEpgItem().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public final String toString() {
      return "ActionEventListFragmentToEventDetailsFragment(actionId=" + getActionId() + "){"
          + "epgItem=" + getEpgItem()
          + "}";
    }
  }
}
