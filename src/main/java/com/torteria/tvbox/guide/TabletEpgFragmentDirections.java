/*
 * Navigation directions from the tablet EPG to an event's details, carrying one non-null epgItem
 * in a map keyed by argument name. The constructor stores the item. getArguments writes it into
 * the destination Bundle as a Parcelable or a Serializable, chosen by what EpgDataModel
 * implements. equals, hashCode and toString compare, hash or print that same stored item.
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

public class TabletEpgFragmentDirections {

  public static class ActionTabletEpgFragmentToEpgEventDetails implements NavDirections {
    public final HashMap arguments = new HashMap();

    public ActionTabletEpgFragmentToEpgEventDetails(EpgCacDataModel epgItem) {
      // A null item is rejected at once, so after construction the map holds a non-null epgItem.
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
        // The choice rests on the declared class EpgDataModel, not on the item's runtime class; a
        // null item would take the putParcelable branch, which stores null under the key.
        if (Parcelable.class.isAssignableFrom(EpgDataModel.class) || epgItem == null) {
          __result.putParcelable("epgItem", Parcelable.class.cast(epgItem));
        } else if (Serializable.class.isAssignableFrom(EpgDataModel.class)) {
          __result.putSerializable("epgItem", Serializable.class.cast(epgItem));
        } else {
          // Reached only when EpgDataModel implements neither interface, so the Bundle has no way
          // to carry it.
          throw new UnsupportedOperationException(EpgDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public final int getActionId() {
      return R.id.action_tabletEpgFragment_to_epgEventDetails;
    }

    @SuppressWarnings("unchecked")
    public final EpgDataModel getEpgItem() {
      return (EpgDataModel) arguments.get("epgItem");
    }

    @Override
    public final boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionTabletEpgFragmentToEpgEventDetails that = (ActionTabletEpgFragmentToEpgEventDetails) object;
      if (arguments.containsKey("epgItem") != that.arguments.containsKey("epgItem")) {
        return false;
      }
      // Items are compared with EpgDataModel's equals, and two null items count as equal.
      if (getEpgItem() != null ? !getEpgItem().equals(that.getEpgItem()) : that.getEpgItem() != null) {
        return false;
      }
      return true;
    }

    @Override
    public final int hashCode() {
      int result = 1;
      // Combines the item's hash with the action id: for an item hash h the result is 31 * (31 +
      // h) + actionId, and a null item counts as h = 0.
      result = 31 * result + (getEpgItem() != null ? getEpgItem().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public final String toString() {
      return "ActionTabletEpgFragmentToEpgEventDetails(actionId=" + getActionId() + "){"
          + "epgItem=" + getEpgItem()
          + "}";
    }
  }
}
