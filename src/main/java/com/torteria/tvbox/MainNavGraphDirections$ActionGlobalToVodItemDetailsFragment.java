package com.torteria.tvbox;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavDirections;

import com.torteria.tvbox.models.VodItemDataModel;

import java.io.Serializable;
import java.util.HashMap;

import mv.medianet.app.android.R;

/**
 * Navigation action to the VOD item details destination. vodItem is required.
 */
public class MainNavGraphDirections$ActionGlobalToVodItemDetailsFragment implements NavDirections {
    public final HashMap arguments = new HashMap();

    /**
     * A null item is rejected, so vodItem is in arguments from construction on unless it is
     * removed through the public map.
     */
    public MainNavGraphDirections$ActionGlobalToVodItemDetailsFragment(VodItemDataModel vodItemDataModel) {
        if (vodItemDataModel != null) {
            this.arguments.put("vodItem", vodItemDataModel);
            return;
        }
        throw new IllegalArgumentException("Argument \"vodItem\" is marked as non-null but was passed a null value.");
    }

    @Override
    public final Bundle getArguments() {
        Bundle bundle = new Bundle();
        // There is no default here: without the key, the bundle carries no vodItem at all.
        if (this.arguments.containsKey("vodItem")) {
            VodItemDataModel vodItemDataModel = (VodItemDataModel) this.arguments.get("vodItem");
            // The check is on the declared class. A null value would also be stored through
            // putParcelable.
            if (Parcelable.class.isAssignableFrom(VodItemDataModel.class) || vodItemDataModel == null) {
                bundle.putParcelable("vodItem", (Parcelable) Parcelable.class.cast(vodItemDataModel));
            } else if (Serializable.class.isAssignableFrom(VodItemDataModel.class)) {
                bundle.putSerializable("vodItem", (Serializable) Serializable.class.cast(vodItemDataModel));
            } else {
                throw new UnsupportedOperationException(VodItemDataModel.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        return bundle;
    }

    @Override
    public final int getActionId() {
        return R.id.action_global_to_vodItemDetailsFragment;
    }

    public final VodItemDataModel getVodItem() {
        return (VodItemDataModel) this.arguments.get("vodItem");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MainNavGraphDirections$ActionGlobalToVodItemDetailsFragment mainNavGraphDirections$ActionGlobalToVodItemDetailsFragment = (MainNavGraphDirections$ActionGlobalToVodItemDetailsFragment) obj;
        if (this.arguments.containsKey("vodItem") != mainNavGraphDirections$ActionGlobalToVodItemDetailsFragment.arguments.containsKey("vodItem")) {
            return false;
        }
        if (getVodItem() == null ? mainNavGraphDirections$ActionGlobalToVodItemDetailsFragment.getVodItem() != null : !getVodItem().equals(mainNavGraphDirections$ActionGlobalToVodItemDetailsFragment.getVodItem())) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: a null vodItem gives (0 + 31) * 31 = 961, plus the action id.
        int hashCode = ((getVodItem() != null ? getVodItem().hashCode() : 0) + 31) * 31;
        return hashCode + R.id.action_global_to_vodItemDetailsFragment;
    }

    @Override
    public final String toString() {
        return "ActionGlobalToVodItemDetailsFragment(actionId=" + R.id.action_global_to_vodItemDetailsFragment + "){vodItem=" + getVodItem() + "}";
    }
}
